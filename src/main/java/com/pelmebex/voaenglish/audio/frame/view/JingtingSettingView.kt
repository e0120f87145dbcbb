/*
 * Sets up a settings screen with three choices: difficulty, speed and circulation. Each is shown
 * as text and changed through a single-choice dialog. Each label is filled from its list at the
 * presenter's stored position, and picking an item updates both the label and that position. Only
 * a difficulty change posts an event right away. The confirm button posts the overall event,
 * closes the screen and saves, while tapping the root layout just closes it.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.content.DialogInterface
import android.view.View
import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.StatusBarUtil
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.audio.ui.activity.JingtingSettingActivity
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class JingtingSettingView(val mActivity: JingtingSettingActivity): BaseMvpView  {
    override fun initView() {
        StatusBarUtil.setStatus(MvpBaseActivity.isLight,mActivity,R.color.jsv_color)
        // initData must run before the labels are set, because each label indexes its list with
        // the presenter's position.
        mActivity.presenter.initData()

        mActivity.binding.difficultySettingTv.text = mActivity.presenter.difficultyList[mActivity.presenter.difficultyPosition]
        mActivity.binding.difficultyLl.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showDialog(mActivity.presenter.difficultyPosition, mActivity.presenter.difficultyList, cb = {
                    mActivity.binding.difficultySettingTv.text = mActivity.presenter.difficultyList[it]
                    mActivity.presenter.difficultyPosition = it
                    mActivity.presenter.postDiffEvent()
                })
            }
        })

        mActivity.binding.speedTv.text = mActivity.presenter.speedList[mActivity.presenter.speedPosition]

        mActivity.binding.rootRl.setOnClickListener { mActivity.finish() }

        mActivity.binding.speedLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDialog(mActivity.presenter.speedPosition, mActivity.presenter.speedList, cb = {
                    mActivity.binding.speedTv.text = mActivity.presenter.speedList[it]
                    mActivity.presenter.speedPosition = it
                })
            }
        })

        mActivity.binding.circleTv.text = mActivity.presenter.circulationList[mActivity.presenter.circulationPosition]
        mActivity.binding.circleLl.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showDialog(mActivity.presenter.circulationPosition, mActivity.presenter.circulationList, cb = {
                    mActivity.binding.circleTv.text = mActivity.presenter.circulationList[it]
                    mActivity.presenter.circulationPosition = it
                })
            }
        })

        mActivity.binding.jsvComfirmBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mActivity.presenter.postEvent()
                mActivity.finish()
                // saveData comes after finish(), which only schedules the close, so the save still
                // runs inside this click handler.
                mActivity.presenter.saveData()
            }
        })
    }

    /**
     * Shows a checkable list with the current position checked; the tapped index goes to cb and
     * then the dialog is dismissed.
     */
    private fun showDialog(position: Int, list: Array<String>, cb: (Int) -> Unit ) {
        QMUIDialog.CheckableDialogBuilder(mActivity)
            .setCheckedIndex(position)
            .addItems(list, DialogInterface.OnClickListener {
                dialog, which ->
                run {
                    cb.invoke(which)
                    dialog.dismiss()
                }
            })

            .create().show()
    }
}
