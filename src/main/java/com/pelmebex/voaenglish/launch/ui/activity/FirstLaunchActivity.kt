/*
 * Hosts the first-launch screen, handing view work to mvpView and permission evaluation to
 * presenter. onCreate fills permissionsREAD with the two external-storage permissions before
 * calling mvpView.initView, so the array is set before any view code runs. Clicks on tv_OK and
 * tv_no, and back presses while no cancel dialog is showing, go to mvpView's processOk or
 * processCancel. Permission results for REQUEST_CODE_LAUNCH are judged by presenter and lead
 * either to another permission check or to the permanent-denial prompt, with tryNums limiting how
 * many times that happens.
 */
package com.pelmebex.voaenglish.launch.ui.activity

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View

import com.pelmebex.common.ui.activity.MvpBaseActivity
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ActivityFirstLaunchBinding
import com.pelmebex.voaenglish.launch.frame.presenter.FirstLaunchPresenter
import com.pelmebex.voaenglish.launch.frame.view.FirstLaunchView
import com.qmuiteam.qmui.widget.dialog.QMUIDialog

class FirstLaunchActivity : MvpBaseActivity<FirstLaunchView, FirstLaunchPresenter, ActivityFirstLaunchBinding>(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_first_launch
    }
    /**
     * lateinit, so reading it before onCreate assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var permissionsREAD:Array<String>
    var REQUEST_CODE_LAUNCH=10011
    var tryNums=0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 23) {
            permissionsREAD = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            permissionsREAD = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        mvpView.initView()
    }
    override fun onClick(v: View?) {
        // v!! throws if a null view is passed, and ids other than the two buttons are ignored.
        when(v!!.id){
            R.id.tv_OK->{
                mvpView.processOk()
            }
            R.id.tv_no->{
                mvpView.processCancel()
            }
        }
    }
    var cancelDialog: QMUIDialog?=null
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_LAUNCH){
            // The presenter runs before the cap check, so it sees every result, including those
            // that then return early.
            var results=presenter.onRequestPermissionsResult(this@FirstLaunchActivity, requestCode, permissions, grantResults)
            // Post-increment compares the old count: results one to four (old values 0 to 3) go
            // on, and from the fifth result (old value 4) the method returns without prompting.
            if (tryNums++>3){
                return
            }
            // Only a false results[0] together with a true results[1] leads to
            // showPermissionPerpetual, and both other combinations check permissions again.
            if (results[0]) {
                mvpView.checkPermissions()
            }else if (results[1]) {
                mvpView.showPermissionPerpetual(requestCode)
            }else{
                mvpView.checkPermissions()
            }
        }
    }

    override fun onBackPressed() {
        // A showing cancelDialog is dismissed instead, so that back press does not also reach
        // processCancel.
        if (cancelDialog!=null&&cancelDialog!!.isShowing) {
            cancelDialog!!.cancel()
        }else{
            mvpView.processCancel()
        }
    }

    var dialog: Dialog?=null

    companion object {
        /**
         * Starts the screen with an explicit intent that carries no extras.
         */
        fun newInstance(context: Context) {
            val intent = Intent()
            intent.setClass(context, FirstLaunchActivity::class.java)
            context.startActivity(intent)
        }
    }
}
