/*
 * Shows a lecture PDF in LectureActivity, downloading it first when there is no usable local copy.
 * initView stores the URL and title, chooses between the cached file and a download, and registers
 * with Aria so that task events reach running, onTaskFail and onTaskComplete through the proxy.
 * Those callbacks act only on events whose URL equals lectureUrl, and lecturePath is both where
 * Aria writes and where showPdf reads.
 */
package com.pelmebex.voaenglish.audio.frame.view

import android.content.DialogInterface
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.arialyy.aria.core.Aria
import com.arialyy.aria.core.task.DownloadTask
import com.arialyy.aria.util.NetUtils
import com.pelmebex.common.ui.widget.BaseMvpView
import com.pelmebex.common.utils.AlertDialogUtils
import com.pelmebex.common.utils.PixelsUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.audio.ui.activity.LectureActivity
import com.pelmebex.voaenglish.util.MangoUtils
import com.pelmebex.voaenglish.util.Util
import com.valtalia.base.utils.AlertUtil
import com.valtalia.base.utils.FileUtils
import java.io.File

class LectureView(val mActivity: LectureActivity) : BaseMvpView {

    override fun initView() {

    }

    var taskId: Long = 0

    var lectureUrl = ""
    var title = ""

    var lecturePath = ""


    /**
     * lectureUrl is set here, and the callbacks compare each event against it, so this must run
     * before events can be matched.
     */
    fun initView(lectureUrl: String, title: String) {
        this.lectureUrl = lectureUrl
        this.title = title
        downloadFile(lectureUrl, title)
        mActivity.binding.pdfDownloadProgressBar.run {
            strokeWidth = PixelsUtil.dp2px(10f)
        }
        //register
        try {
            // Registering lets Aria deliver this object's task events through the proxy; if it
            // fails, the error is only logged.
            Aria.download(this).register()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        try {
            // Undoes the register call in initView, so a destroyed view stops receiving task
            // events.
            Aria.download(this).unRegister()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    fun downloadFile(lectureUrl: String, title: String) {
        lecturePath = getPdfPath(lectureUrl, title)
        // A file counts as already downloaded only when it is longer than 10 bytes; a 5-byte
        // leftover, for example, goes down the download path instead.
        if (FileUtils.isFileExists(lecturePath) && File(lecturePath).length() > 10) {
            mActivity.binding.shareBtn.visibility = View.VISIBLE
            showPdf(lecturePath)
        } else
            try {
                when {
                    // The branches are tried in order: with no network an error is shown, on Wi-Fi
                    // the download starts at once, with a stored mobile-data agreement it also
                    // starts, and otherwise a dialog asks the user.
                    !NetUtils.isConnected(mActivity) -> {
                        AlertUtil.showFailedToast(mActivity, "下载失败，请检查网络")
                        showError()
                    }
                    NetUtils.isWifi(mActivity) -> {
                        showProgress()
                        startDownload(lecturePath, lectureUrl)
                    }
                    "true" == SharedPreferencesHelper.getInstance(mActivity).getValue("Agree4GDownload") -> {
                        showProgress()
                        startDownload(lecturePath, lectureUrl)
                    }
                    else -> AlertDialogUtils.show4GTipDialog(mActivity,
                            DialogInterface.OnClickListener { dialogInterface, i ->
                                showProgress()
                                startDownload(lecturePath, lectureUrl)
                                // Storing "true" makes the preference branch above match next
                                // time, so the dialog appears only until the user agrees once.
                                SharedPreferencesHelper.getInstance(mActivity).setValue("Agree4GDownload", "true")
                                dialogInterface.dismiss()
                            },
                            DialogInterface.OnClickListener { dialogInterface, i ->
                                showError()
                                dialogInterface.dismiss()
                            })
                }
            } catch (e: NullPointerException) {
                // Only a NullPointerException from the branches above lands here; it shows a toast
                // and leaves the views as they are.
                AlertUtil.showFailedToast(mActivity, "下载失败，请重试")
            }

    }

    private fun startDownload(lecturePath: String, lectureUrl: String) {
        if (!NetUtils.isConnected(mActivity)) {
            AlertUtil.showFailedToast(mActivity, "下载失败，请检查网络")
            showError()
            return
        }
        if (!TextUtils.isEmpty(lectureUrl)) {
            // If Aria already has a task for this URL and a task is running, that download carries
            // on and reports through running(); otherwise every task is removed and a new one is
            // created.
            if (Aria.download(this).taskExists(lectureUrl)) {
                if (Aria.download(this).dRunningTask != null) {
                    return
                }
                Aria.download(this).removeAllTask(false)
            }
            // Resets the bar and label to 0%, so a retry does not show the previous percentage.
            setProgress(0f)
            try {
                taskId = Aria.download(this).load(lectureUrl).setFilePath(lecturePath).create()
            } catch (e: Exception) {
                e.printStackTrace()
                showError()
            }

        }
    }

    /**
     * 获取 pdf 路径
     */
    private fun getPdfPath(lectureUrl: String, name: String): String {
        // The directory is keyed on the MD5 of the URL, so lectures that share a title but have
        // different URLs get separate files; the title only names the file, as in "Unit 3.pdf".
        val pdfRootPath = Util.getPdfRootPath(mActivity, MangoUtils.md5(lectureUrl))
        FileUtils.createOrExistsDir(pdfRootPath)
        return pdfRootPath + name + ".pdf"
    }

    private fun showPdf(filePath: String) {
        mActivity.binding.pdfDownloadProgressBar.visibility = View.GONE
        mActivity.binding.progressLl.visibility = View.GONE
        mActivity.binding.errorLl.visibility = View.GONE
        mActivity.binding.pdfView.fromFile(File(filePath)).swipeHorizontal(false).spacing(PixelsUtil.dp2px(2f)).load()
    }

    private fun showError() {
        mActivity.binding.pdfDownloadProgressBar.visibility = View.GONE
        mActivity.binding.progressLl.visibility = View.GONE
        mActivity.binding.errorLl.visibility = View.VISIBLE
    }

    private fun setProgress(progress: Float) {
        mActivity.binding.pdfDownloadProgressBar.percentage = progress;
        // toInt truncates, so 37.9 is shown as "37%".
        mActivity.binding.progressTv.text = "${progress.toInt()}%"
    }

    private fun showProgress() {
        mActivity.binding.pdfDownloadProgressBar.visibility = View.VISIBLE
        mActivity.binding.progressLl.visibility = View.VISIBLE
        mActivity.binding.errorLl.visibility = View.GONE
    }

    fun running(task: DownloadTask?) {
        // Events for other URLs are ignored, so only the current lecture moves the bar.
        if (task != null && task.entity?.url == lectureUrl) {
            setProgress(task.percent.toFloat())
        }
    }

    fun onTaskFail(task: DownloadTask?) {
        if (task != null && task.entity?.url == lectureUrl) {
            AlertUtil.showFailedToast(mActivity, "下载失败")
            showError()
        }
    }

    fun onTaskComplete(task: DownloadTask?) {
        setProgress(100f)
        if (task != null && task.entity?.url == lectureUrl) {
            mActivity.binding.shareBtn.visibility = View.VISIBLE
            // Shows the file at the task's own path, which for this URL is the lecturePath given
            // to create().
            showPdf(task.filePath)
        }
    }


}
