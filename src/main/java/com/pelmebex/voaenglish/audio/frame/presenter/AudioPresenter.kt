/*
 * Drives the audio lesson screen. It turns line-delimited JSON chapter text into chapter items
 * with millisecond timings and language visibility flags, runs a word lookup and a PDF export over
 * the network, and checks runtime permissions. Results go back through the attached view, and
 * every call to it first checks that a view is present. The two network requests are kept in event
 * and eventPdf so that cancel() can stop them. Set title and text before getPdf, since both are
 * sent and title also names the saved file. The companion getListChapter repeats the parsing
 * without a view or stored state.
 */
package com.pelmebex.voaenglish.audio.frame.presenter

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import androidx.core.app.ActivityCompat
import com.google.gson.Gson
import com.pelmebex.common.utils.AndroidQUtil
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.audio.frame.model.AudioEnglishChapterInfo
import com.pelmebex.voaenglish.audio.frame.view.AudioView
import com.pelmebex.voaenglish.audio.ui.activity.AudioActivity
import com.valtalia.base.utils.AlertUtil
import com.valtalia.net.ApiBuild
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Event
import com.valtalia.net.logic.Logic
import com.valtalia.net.logic.callback.DataCallback
import com.valtalia.net.logic.callback.FailureCallback
import com.valtalia.net.logic.callback.SuccessCallback
import com.valtalia.net.model.VoaInfo
import com.valtalia.net.util.NetworkUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.adapter.rxjava2.Result
import java.io.File
import java.util.Locale
import java.util.UUID

class AudioPresenter() : BaseAudioPresenter<AudioView>() {
    /**
     * Holds the most recent lookup started by translate, replaced on each call, so that cancel()
     * can stop it.
     */
    var event: Event<BaseInfo<String>>? = null
    /**
     * Holds the most recent export started by getPdf, replaced on each call, so that cancel() can
     * stop it.
     */
    var eventPdf: Event<BaseInfo<String>>? = null

    var isRecover: Boolean = false
    var recoverPosition: Int = 0

    var voaInfo: VoaInfo? = null
    /**
     * Replaced as a whole by getData with the newest parsed chapters, the same list the view
     * receives.
     */
    var mListChapter = ArrayList<AudioEnglishChapterInfo>()

    /**
     * An empty title reads as a new random UUID on every read, so repeated reads of an empty title
     * differ; a non-empty value is returned as stored.
     */
    var title : String = "原文"
        get() {
            if (TextUtils.isEmpty(field)){
                return UUID.randomUUID().toString()
            }
            return field
        }

    /**
     * Sent as the document content by getPdf.
     */
    var text: String = ""


    /**
     * Parses text into chapters, stores them in mListChapter and passes them to the view. Null or
     * empty text returns at once and leaves the existing chapters untouched.
     */
    fun getData(context: AudioActivity, text: String?) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        // Each "\r\n"-separated line must be one JSON object describing a single chapter; blank
        // lines (a trailing "\r\n" leaves one) are skipped.
        var list = text!!.split("\r\n").filter { it.isNotBlank() }
        var result = ArrayList<AudioEnglishChapterInfo>()
        val language = SharedPreferencesHelper.getInstance(context).getValue("language")

        for ((i, info) in list.withIndex()) {
            val audioEnglishChapterInfo = context.gson.fromJson(info, AudioEnglishChapterInfo::class.java)
            // "hh:mm:ss" timestamps converted to milliseconds
            audioEnglishChapterInfo.endTime = audioEnglishChapterInfo.end.split(":")[2].toDouble() * 1000 + audioEnglishChapterInfo.end.split(":")[1].toInt() * 60 * 1000 + audioEnglishChapterInfo.end.split(":")[0].toInt() * 60 * 60 * 1000

            // The start time uses the same conversion as the end time.
            audioEnglishChapterInfo.startTime = audioEnglishChapterInfo.start.split(":")[2].toDouble() * 1000 + audioEnglishChapterInfo.start.split(":")[1].toInt() * 60 * 1000 + audioEnglishChapterInfo.start.split(":")[0].toInt() * 60 * 60 * 1000


            // Only the first chapter starts out marked as playing.
            if (i == 0) {
                audioEnglishChapterInfo.play = true
            } else {
                audioEnglishChapterInfo.play = false
            }

            // The stored language preference sets which of the Chinese and English texts are
            // shown. An empty value and the combined value show both. Any value not listed leaves
            // the flags as Gson parsed them.
            when (language) {
                "" -> {
                    audioEnglishChapterInfo.showChinese = true
                    audioEnglishChapterInfo.showEnglish = true
                }
                "中文" -> {
                    audioEnglishChapterInfo.showChinese = true
                    audioEnglishChapterInfo.showEnglish = false
                }
                "英文" -> {
                    audioEnglishChapterInfo.showChinese = false
                    audioEnglishChapterInfo.showEnglish = true
                }
                "中英文" -> {
                    audioEnglishChapterInfo.showChinese = true
                    audioEnglishChapterInfo.showEnglish = true
                }
            }
            result.add(audioEnglishChapterInfo)
        }
        mListChapter = result

        // With no attached view, the chapters are only stored.
        if (view != null) {
            view.processChapter(result)
        }
    }

    /**
     * Looks up a single word. With no connection it shows a toast and returns, and event keeps its
     * previous value.
     */
    fun translate(context: Context, word: String) {
        if (!NetworkUtil.isConnectInternet(context)) {
            AlertUtil.showDeftToast(context, "需要连网才可以查词哦～")
            return
        }
        val map = HashMap<String, String>()
        map["type"] = "json"
        // The word is lowercased with the default locale before it is sent.
        map["w"] = word.toLowerCase(Locale.getDefault())
        map["key"] = "YOUR_API_KEY"
        // The action runs the API call and reports into callback, and start() launches it. The
        // failure and success handlers below forward the outcome to the view.
        event = Logic.create(map).action(object : Logic.Action<HashMap<String, String>, BaseInfo<String>> {
            override fun action(data: HashMap<String, String>?, callback: DataCallback<BaseInfo<String>>): Disposable {
                return ApiRequest.serviceTranslate(VoaApi::class.java, object : ApiBuild.Api<VoaApi, Observable<Result<BaseInfo<String>>>, BaseInfo<String>> {
                    override fun request(api: VoaApi): Observable<Result<BaseInfo<String>>> {
                        return api.translate(data)
                    }
                }).subscribe(context, callback)
            }
        }).event().setFailureCallback(object : FailureCallback {
            override fun onFailure(state: Int, errorMessage: String?) {
                if (view != null) {
                    view.showMessage(errorMessage!!)
                }
            }
        }).setSuccessCallback(object : SuccessCallback<BaseInfo<String>> {
            // info may be null; it is passed to the view unchanged.
            override fun onSuccess(info: BaseInfo<String>?) {
                if (view != null) {
                    view.processTranslate(info)
                }

            }
        }).start()
    }

    /**
     * Asks the server for a PDF of title and text, passing the target folder and "<title>.pdf" to
     * serviceFile. Both outcomes clear the view's loading state first.
     */
    fun getPdf(context: Context) {
        val map = HashMap<String, Any>()
        map["title"] = title
        map["content"] = text
        // This is true for any preference other than the value that hides Chinese in getData,
        // including an unset preference.
        map["shallKeepChinese"] = "英文" != SharedPreferencesHelper.getInstance(context).getValue("language")
        // From Android Q on, the file goes under the app-specific external files directory. On
        // earlier versions it goes under the shared external storage root. In both cases it sits
        // in a "voaenglish" subfolder.
        val path = if (AndroidQUtil.isAndroidQ()) {
            context.getExternalFilesDir("")?.path + File.separator + "voaenglish";
        } else {
            Environment.getExternalStorageDirectory().path + File.separator + "voaenglish"
        }

        eventPdf = Logic.create(map).action(object : Logic.Action<HashMap<String, Any>, BaseInfo<String>> {
            override fun action(data: HashMap<String, Any>?, callback: DataCallback<BaseInfo<String>>): Disposable {
                return ApiRequest.serviceFile(VoaApi::class.java, path, "$title.pdf", object : ApiBuild.Api<VoaApi, Observable<Result<BaseInfo<String>>>, BaseInfo<String>> {
                    override fun request(api: VoaApi): Observable<Result<BaseInfo<String>>> {
                        return api.getPdf(data)
                    }
                }).subscribe(context, callback)
            }
        }).event().setFailureCallback(object : FailureCallback {
            override fun onFailure(state: Int, errorMessage: String?) {
                if (view != null) {
                    view.setLoading(false)
                }
                if (view != null) {
                    view.showMessage(errorMessage!!)
                }
            }
        }).setSuccessCallback(object : SuccessCallback<BaseInfo<String>> {
            override fun onSuccess(info: BaseInfo<String>?) {
                if (view != null) {
                    view.setLoading(false)
                }
                // The dialog appears only when the response carries data; otherwise only the
                // loading state is cleared.
                if (info != null && info.data != null) {
                    if (view != null) {
                        view.showPdfDialog(info.data, title)
                    }
                }
            }
        }).start()

    }

    /**
     * Stops whichever requests have been started; a request that was never created is skipped.
     */
    fun cancel() {
        event?.cencel()
        eventPdf?.cencel()
    }


    /**
     * Check if there is any missing permissions
     */
    fun checkPermissions(activity: Activity?, permissions: Array<String>, requestCode: Int): Boolean {
        // Runtime permissions begin at API 23, so on earlier versions everything counts as
        // granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true
        }

        val needRequestPermissionList = ArrayList<String>()
        var shouldShowRationale = false

        // Blank names are skipped, and only permissions not yet granted are collected.
        for (perm in permissions) {
            if (!TextUtils.isEmpty(perm)) {
                if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(activity!!, perm)) {
                    needRequestPermissionList.add(perm)
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, perm)) {
                        shouldShowRationale = true
                    }
                }
            }
        }

        // An empty array, or one where every permission is granted, returns true without any
        // prompt.
        if (needRequestPermissionList.size == 0) {
            return true
        } else {
            // If any missing permission wants a rationale, nothing is requested. An AudioActivity
            // shows its own prompt for requestCode instead, and any other activity gets nothing.
            // In both cases the method returns false.
            if (shouldShowRationale) {
                if (activity != null && activity is AudioActivity) {
                    activity.showPermissionPerpetual(requestCode)
                }
                return false
            }

            // All missing permissions are requested in one system dialog, and the outcome arrives
            // through onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity!!, needRequestPermissionList.toTypedArray(), requestCode)
            return false
        }
    }


    /**
     * Check the permission is granted or not
     */
    fun onRequestPermissionsResult(activity: Activity?, requestCode: Int, permissions: Array<String?>, grantResults: IntArray): BooleanArray {
        // Returns [allGranted, permanentlyDenied]. For example, results [GRANTED, DENIED] with no
        // rationale for the second permission give [false, true]. Empty results give [true,
        // false].
        var isAllGranted = true
        var isPermanentlyDenied = false

        for (i in grantResults.indices) {
            val permission = permissions[i]
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                isAllGranted = false
                // A denial with no rationale left to show is treated as permanent.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission!!)) {
                    isPermanentlyDenied = true
                }
            }
        }

        return booleanArrayOf(isAllGranted, isPermanentlyDenied)
    }

    companion object {
        /**
         * Parses the same way as getData, but with its own Gson instance. It stores nothing and
         * calls no view, and empty input gives an empty list.
         */
        fun getListChapter(context: Context, text: String?): ArrayList<AudioEnglishChapterInfo> {
            if (TextUtils.isEmpty(text)) {
                return ArrayList<AudioEnglishChapterInfo>()
            }
            var list = text!!.split("\r\n").filter { it.isNotBlank() }
            var result = ArrayList<AudioEnglishChapterInfo>()
            val language = SharedPreferencesHelper.getInstance(context).getValue("language")
            var gson = Gson()
            for ((i, info) in list.withIndex()) {
                val audioEnglishChapterInfo = gson.fromJson(info, AudioEnglishChapterInfo::class.java)
                // "hh:mm:ss" timestamps converted to milliseconds
                audioEnglishChapterInfo.endTime = audioEnglishChapterInfo.end.split(":")[2].toDouble() * 1000 + audioEnglishChapterInfo.end.split(":")[1].toInt() * 60 * 1000 + audioEnglishChapterInfo.end.split(":")[0].toInt() * 60 * 60 * 1000

                audioEnglishChapterInfo.startTime = audioEnglishChapterInfo.start.split(":")[2].toDouble() * 1000 + audioEnglishChapterInfo.start.split(":")[1].toInt() * 60 * 1000 + audioEnglishChapterInfo.start.split(":")[0].toInt() * 60 * 60 * 1000


                if (i == 0) {
                    audioEnglishChapterInfo.play = true
                } else {
                    audioEnglishChapterInfo.play = false
                }

                when (language) {
                    "" -> {
                        audioEnglishChapterInfo.showChinese = true
                        audioEnglishChapterInfo.showEnglish = true
                    }
                    "中文" -> {
                        audioEnglishChapterInfo.showChinese = true
                        audioEnglishChapterInfo.showEnglish = false
                    }
                    "英文" -> {
                        audioEnglishChapterInfo.showChinese = false
                        audioEnglishChapterInfo.showEnglish = true
                    }
                    "中英文" -> {
                        audioEnglishChapterInfo.showChinese = true
                        audioEnglishChapterInfo.showEnglish = true
                    }
                }
                result.add(audioEnglishChapterInfo)
            }
            return result
        }
    }


}
