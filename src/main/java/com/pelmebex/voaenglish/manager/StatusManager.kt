/*
 * Fetches the app's audit status from the server and keeps it in auditStatus on a single shared
 * instance. getAuditStatus sends a fixed app parameter and, on success, reads an integer "status"
 * from the response's JSON data into auditStatus; until then the value stays S_ON.
 */
package com.pelmebex.voaenglish.manager

import android.content.Context
import com.valtalia.net.ApiBuild
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Logic
import com.valtalia.net.logic.callback.FailureCallback
import com.valtalia.net.logic.callback.SuccessCallback
import io.reactivex.Observable
import org.json.JSONObject
import retrofit2.adapter.rxjava2.Result

class StatusManager private constructor() {
    /**
     * Named values for auditStatus; the parsed status is stored as received, so integers other
     * than these two are not rejected.
     */
    val S_OFF = 0
    val S_ON = 1
    /**
     * Starts as S_ON, so anything reading it before a response, or after a failed or unparsable
     * one, sees 1.
     */
    var auditStatus = S_ON

    fun getAuditStatus(context: Context) {
        val param = HashMap<String, String>()
        param["app"] = "voaspecialandroid"
        Logic.create(param)
            .action(Logic.Action<HashMap<String, String>, BaseInfo<String>> { t, callback ->
                return@Action ApiRequest.serviceWB(
                    VoaApi::class.java,
                    object : ApiBuild.Api<VoaApi, Observable<Result<BaseInfo<String>>>, BaseInfo<String>> {
                        override fun request(service: VoaApi): Observable<Result<BaseInfo<String>>> {
                            return service.getAuditStatus(t)
                        }
                    }
                ).subscribe(context, callback)
            }).event().setFailureCallback(FailureCallback { _, _ -> })
            .setSuccessCallback(object : SuccessCallback<BaseInfo<String>> {
                // Null info or data leaves auditStatus unchanged; a JSON error, such as a missing
                // status key, is printed and also leaves it unchanged.
                override fun onSuccess(info: BaseInfo<String>?) {
                    if (info != null) {
                        val data = info.data
                        if (data != null) {
                            try {
                                val jsonObject = JSONObject(data)
                                auditStatus = jsonObject.getInt("status")
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }).start()
    }

    /**
     * Single instance, created on the first access to instance.
     */
    private object StatusManagerHolder {
        val HOLDER = StatusManager()
    }

    companion object {
        val instance: StatusManager
            get() = StatusManagerHolder.HOLDER
    }
}
