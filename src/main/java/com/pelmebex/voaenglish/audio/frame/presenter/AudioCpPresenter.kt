/*
 * Turns the chapter text held by AudioCpActivity into sentence records for the view, checks
 * runtime permissions, and fetches the user's privilege data from the server. getData parses one
 * JSON sentence per line and converts its start and end stamps to milliseconds. It restores each
 * sentence's saved score, builds the path of its recording file and chooses which sentence plays
 * first, then passes the list and that index to the view once. The two permission methods form a
 * pair: checkPermissions starts a request, and onRequestPermissionsResult reads its outcome.
 * getUserData stores the started request in eventUser, so cancel can stop it; every view call is
 * guarded because the view may be null.
 */
package com.pelmebex.voaenglish.audio.frame.presenter

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.text.TextUtils
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.gson.Gson
import com.pelmebex.common.utils.AppUtil
import com.pelmebex.common.utils.MediaHelper
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.audio.frame.model.AudioEnglishChapterInfo
import com.pelmebex.voaenglish.audio.frame.view.AudioCpView
import com.pelmebex.voaenglish.audio.ui.activity.AudioCpActivity
import com.pelmebex.voaenglish.util.SpeechEvaluationMgr
import com.valtalia.database.utils.DbUtil
import com.valtalia.net.ApiBuild
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Event
import com.valtalia.net.logic.Logic
import com.valtalia.net.logic.callback.DataCallback
import com.valtalia.net.logic.callback.SuccessCallback
import com.valtalia.net.util.MangoUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.adapter.rxjava2.Result
import java.util.regex.Pattern

class AudioCpPresenter : BaseAudioPresenter<AudioCpView>() {

    /**
     * Set again on each getUserData call that finds a logged-in user, so cancel only reaches the
     * most recent request.
     */
    var eventUser: Event<BaseInfo<String>>? = null

    /**
     * Regex class that matches any character other than an ASCII letter or digit; used below to
     * strip characters from recording file names.
     */
    val nonAlphanumeric = "[^a-zA-Z0-9]"

    /**
     * Returns without calling the view when the activity text is empty, so the list is never
     * cleared in that case.
     */
    fun getData(activity: AudioCpActivity) {

        val text: String?
        if (TextUtils.isEmpty(activity.getText())) {
            return
        }
        text = activity.getText()!!
        // Each CRLF-separated line must hold one JSON object for a sentence; blank lines (a
        // trailing CRLF leaves one) are skipped.
        val data = text.split("\r\n").filter { it.isNotBlank() }
        val englishs = ArrayList<AudioEnglishChapterInfo>()
        var index = 0
        var flag = true
        var indexPlay = 0
        val gson = Gson()
        val path = AudioCpView.getPath(view.mActivity)
        for (d in data) {
            val information = gson.fromJson(d, AudioEnglishChapterInfo::class.java)
            //--------计算结束时间----------
            val endParts = information.end.split(":")
            // Stamps must have three colon-separated parts with a possibly fractional seconds
            // field, e.g. "00:01:02.5" gives (2.5 + 1*60 + 0*3600) * 1000 = 62500.0 ms; fewer
            // parts throw IndexOutOfBoundsException and non-numeric parts throw
            // NumberFormatException.
            information.endTime = (endParts[2].toDouble() + endParts[1].toInt() * 60 + endParts[0].toInt() * 60 * 60) * 1000.0

            //--------计算开始时间----------
            val startParts = information.start.split(":")
            information.startTime = (startParts[2].toDouble() + startParts[1].toInt() * 60 + startParts[0].toInt() * 60 * 60) * 1000.0

            information.play = false
            information.showChinese = true
            information.showEnglish = true
            // The score key is the article title joined to the raw start stamp; -1 means no saved
            // score, which decides the first sentence to play below.
            information.recordFs = SharedPreferencesHelper.getInstance(activity)
                    .getFloat(activity.articleTitle + information.start, -1f)
            val p = Pattern.compile(nonAlphanumeric)

            // The file name is up to the first 10 characters of the English text plus the start
            // time, with every non-alphanumeric character removed. For example, "Hello, world!" at
            // "00:00:01.2" gives "Hellowor0000012" plus the extension.
            information.audioPlayPath = path + p.matcher(information.english.substring(
                    0,
                    Math.min(10, information.english.length)) + information.start)
                    .replaceAll("").trim() + "." + MediaHelper.AUDIO_FORMAT
            // The path above must be built before this swap, because it has to come from the plain
            // English text; the plain text is kept in originalEnglish only when a spanned version
            // exists.
            val spanned = SpeechEvaluationMgr.getSpannedSentence(information.english, activity.articleTitle)
            if (!TextUtils.isEmpty(spanned)) {
                information.originalEnglish = information.english
                information.english = spanned
            }
            //第一句没有练习录音以播放录音为单位
            if (flag) {
                if (information.recordFs == -1f) {
                    flag = false
                    indexPlay = index
                    information.showAudioProcess = true
                    information.playAnim = true
                    information.play = true
                    information.updateVolume = false
                    activity.stopTime = information.endTime.toLong()
                } else {
                    information.updateVolume = false
                    information.showAudioProcess = false
                }
            } else {

                information.updateVolume = false
                information.showAudioProcess = false
            }
            englishs.add(information)
            index++
        }
        // When every sentence already has a score, flag is still true, so the first sentence is
        // marked to play and indexPlay stays 0.
        if (flag && englishs.size > 0) {
            val information = englishs[0]
            information.showAudioProcess = true
            information.playAnim = true
            information.play = true
            information.updateVolume = false
            activity.stopTime = information.endTime.toLong()
        }
        if (view != null) {
            view.processChapter(englishs, indexPlay)
        }
    }

    /**
     * 检查权限
     *
     * @param activity 当前界面Activity
     * @return 是否拥有所有权限
     */
    fun checkPermissions(activity: Activity?, permissions: Array<String>, requestCode: Int): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            /*6.0以下动态权限默认授权成功*/
            return true
        }
        /*6.0以上需要检查权限*/
        val needCheckPermissionList = ArrayList<String>()
        var isPermissionPrompt = false
        // Empty names are skipped; the rationale flag turns on if any missing permission would
        // show a rationale. activity!! throws when activity is null and a non-empty permission is
        // checked.
        for (permission in permissions) {
            if (TextUtils.isEmpty(permission)) {
                continue
            }
            if (ActivityCompat.checkSelfPermission(activity!!, permission) != PackageManager.PERMISSION_GRANTED) {
                needCheckPermissionList.add(permission)
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    isPermissionPrompt = true
                }
            }
        }
        // Returns false whenever something is missing: either the view shows its own explanation
        // with the list and request code, or the system dialog opens directly and its answer
        // arrives through onRequestPermissionsResult.
        if (needCheckPermissionList.size != 0) {
            if (isPermissionPrompt) {
                /* 如果之前权限被拒绝，且没有点击"不再提示"选项*/
                if (view != null) {
                    view.showPermission(needCheckPermissionList, requestCode)
                }
            } else {
                /*首次申请权限，或者之前权限被拒绝，但是点击了"不再提示"选项*/
                ActivityCompat.requestPermissions(activity!!,
                        needCheckPermissionList.toTypedArray(), requestCode)
            }
            return false
        }
        return true
    }

    /**
     * Result slot 0 is true only if no permission was denied; slot 1 is true if any denied
     * permission no longer shows a rationale. Empty grantResults gives [true, false]. Indexes
     * permissions by grantResults, so permissions must be at least as long.
     */
    fun onRequestPermissionsResult(activity: Activity?, requestCode: Int, permissions: Array<out String>,
                                   grantResults: IntArray): BooleanArray {
        var isAllGranted = true
        var isPermissionPrompt = false
        for (index in grantResults.indices) {
            val permission = permissions[index]
            if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                isAllGranted = false
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, permission)) {
                    //被拒绝且不再提示
                    isPermissionPrompt = true
                }
            }
        }
        return booleanArrayOf(isAllGranted, isPermissionPrompt)
    }

    /**
     * Runs only for a stored user. The token is the MD5 of a fixed prefix, the open id, the
     * millisecond timestamp and a fixed suffix; that same timestamp is sent in the map.
     */
    fun getUserData(context: Context) {
        val map = HashMap<String, String>()
        val userInfo = DbUtil.getUserInfo(context)
        if (userInfo != null) {
            val value = System.currentTimeMillis()
            val str = MangoUtils.md5("API_KEY_PLACEHOLDER" + userInfo.userOpenId + value.toString() + "APP_SECRET_PLACEHOLDER")

            map["userid"] = userInfo.userOpenId
            map["timestamp"] = "$value"
            map["token"] = str
            map["app"] = AppUtil.getAppPackageName(context)
            // The action sends the map to userPrivilege; a failure message goes to
            // view.showMessage and success data goes to view.setUserData, and start launches it.
            eventUser = Logic.create(map)
                    .action(object : Logic.Action<HashMap<String, String>, BaseInfo<String>> {
                        override fun action(map: HashMap<String, String>,
                                            callback: DataCallback<BaseInfo<String>>): Disposable {
                            return ApiRequest.serviceWB(VoaApi::class.java, object : ApiBuild.Api<VoaApi, Observable<Result<BaseInfo<String>>>, BaseInfo<String>> {
                                override fun request(service: VoaApi): Observable<Result<BaseInfo<String>>> {
                                    return service.userPrivilege(map)
                                }
                            }).subscribe(context, callback)
                        }
                    }).event().setFailureCallback { type: Int, message: String -> if (view != null) view.showMessage(message) }.setSuccessCallback(object : SuccessCallback<BaseInfo<String>> {
                        override fun onSuccess(data: BaseInfo<String>) {
                            if (view != null) {
                                view.setUserData(data)
                            }
                        }
                    }).start()
        } else {
            // Without a stored user only a toast is shown; no request starts and eventUser keeps
            // its previous value.
            Toast.makeText(context, "请先登录，谢谢!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Does nothing when no request has been started yet.
     */
    fun cancel() {
        if (eventUser != null) {
            eventUser!!.cencel()
        }
    }
}
