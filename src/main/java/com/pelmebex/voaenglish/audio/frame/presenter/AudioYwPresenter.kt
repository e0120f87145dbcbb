/*
 * Turns a chapter transcript into timed chapter objects for the view, and runs an online word
 * lookup whose result or error goes back to the view. getData parses each line, converts its
 * "start" and "end" clock strings to milliseconds, sets the language flags from the stored
 * "language" preference and then calls processChapter once with the whole list. translate logs an
 * analytics event, checks connectivity and starts a request, keeping its Event in a field so
 * cancel can stop it later.
 */
package com.pelmebex.voaenglish.audio.frame.presenter

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.audio.frame.model.AudioEnglishChapterInfo
import com.pelmebex.voaenglish.audio.frame.view.AudioYwView
import com.valtalia.base.utils.AlertUtil
import com.valtalia.net.ApiBuild
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Event
import com.valtalia.net.logic.Logic
import com.valtalia.net.logic.callback.FailureCallback
import com.valtalia.net.logic.callback.SuccessCallback
import com.valtalia.net.util.NetworkUtil
import io.reactivex.Observable
import retrofit2.adapter.rxjava2.Result

class AudioYwPresenter : BaseAudioPresenter<AudioYwView>() {

    fun getData(context: Context, text: String?) {
        if (TextUtils.isEmpty(text)) {
            return
        }
        // Each CRLF-separated line is parsed as one JSON chapter object; blank lines (a trailing
        // CRLF leaves one) are skipped.
        val array = text!!.split("\r\n").filter { it.isNotBlank() }
        var list = ArrayList<AudioEnglishChapterInfo>()
        val gson = Gson()
        val lan = SharedPreferencesHelper.getInstance(context).getValue("language")

        array.forEach {
            val bean = gson.fromJson(it, AudioEnglishChapterInfo::class.java)
            // Hours and minutes must be integers and seconds may have a fraction. For example,
            // "00:01:02.5" gives (2.5 + 1*60 + 0*3600) * 1000 = 62500.0 ms. A value with fewer
            // than three colon-separated parts throws.
            val endTime = (bean.end.split(":")[2].toDouble() + bean.end.split(":")[1].toInt() * 60 + bean.end.split(":")[0].toInt() * 60 * 60) * 1000
            bean.endTime = endTime
            val startTime = (bean.start.split(":")[2].toDouble() + bean.start.split(":")[1].toInt() * 60 + bean.start.split(":")[0].toInt() * 60 * 60) * 1000
            bean.startTime = startTime
            bean.play = false
            // A language value other than these four leaves showChinese and showEnglish as Gson
            // parsed them. An empty value shows both languages.
            when(lan){
                "中文" ->{
                    bean.showChinese = true
                    bean.showEnglish = false
                }
                "英文" ->{
                    bean.showChinese = false
                    bean.showEnglish = true
                }
                "中英文" ->{
                    bean.showChinese = true
                    bean.showEnglish = true
                }
                ""->{
                    bean.showChinese = true
                    bean.showEnglish = true
                }
            }
            list.add(bean)
        }
        // Throws if no view is attached. It is called once, even with an empty list.
        view!!.processChapter(list)
    }

    /**
     * Holds only the latest lookup. Each translate call overwrites it, so cancel stops only the
     * last one.
     */
    var event : Event<BaseInfo<String>>? = null
    public fun translate(context: Context, word: String){
        val bundle = Bundle()
        bundle.putString("value", "word_query");//查词
        FirebaseAnalytics.getInstance(context).logEvent("word_query", bundle);
        // The analytics event is logged before this check. Offline, the user sees a toast and no
        // request is made.
        if (!NetworkUtil.isConnectInternet(context)){
            AlertUtil.showDeftToast(context,"需要连网才可以查词哦～")
            return
        }
        val map: HashMap<String, String> = HashMap()
        map.put("type", "json")
        map.put("w", word)
        map.put("key", "YOUR_TRANSLATE_API_KEY")
        // The map goes to the action as its data. Both callbacks skip the view when it is null, so
        // a result that arrives after the view is gone is dropped.
        event = Logic.create(map).action(Logic.Action<HashMap<String, String>, BaseInfo<String>> { data, callback ->

            ApiRequest.serviceTranslate(VoaApi::class.java,
                    ApiBuild.Api<VoaApi, Observable<Result<BaseInfo<String>>>, BaseInfo<String>> { api -> api.translate(data) }).subscribe(context, callback)

        }).event().setFailureCallback(FailureCallback { state, message ->
            if (view != null) {
                view!!.showMessage(message!!)
            }
        }).setSuccessCallback(SuccessCallback<BaseInfo<String>> { t ->
            if (view != null) {
                view!!.processTranslate(t)
            }
        }).start()

    }

    /**
     * Does nothing if no lookup has been started.
     */
    public fun cancel(){
        if (event != null){
            event!!.cencel()
        }
    }
}
