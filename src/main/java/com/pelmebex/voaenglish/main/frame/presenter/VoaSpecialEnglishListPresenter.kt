/*
 * Loads pages of VoaInfo items for a two-level tab list and hands them to the attached view.
 * getData picks a path from isFirstTab. The first-tab path sends a signed request keyed by the tab
 * name and decodes a body that is base64 of deflated data. The second-tab path pages by skip and
 * tagId and parses plain JSON. Both paths share one mutable request map, so keys written by one
 * stay for the next request. Offline, a first page falls back to JSON cached through DbUtil, and
 * the favorite tab is served from FavoriteManager.
 */
package com.pelmebex.voaenglish.main.frame.presenter

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.arialyy.aria.util.NetUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelmebex.common.base.BasePresenter
import com.pelmebex.voaenglish.main.entity.SecondaryTabListBeanItem
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.frame.view.VoaSpecialEnglishListView
import com.pelmebex.voaenglish.manager.FavoriteManager
import com.valtalia.database.utils.DbUtil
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
import com.valtalia.net.util.MangoUtils
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.adapter.rxjava2.Result

class VoaSpecialEnglishListPresenter : BasePresenter<VoaSpecialEnglishListView>() {
    /**
     * Paging cursor for the first tab, where -1 means no page is loaded yet. Here only
     * cleanIndicatePoint writes it and only isFirstData reads it; getFirstTabData uses its own
     * parameter of the same name.
     */
    var maxId = -1
    var tabData: TabListBeanItem? = null
    var tabSecondaryData: SecondaryTabListBeanItem? = null
    /**
     * Selects which loader getData calls and which counter isFirstData checks.
     */
    var isFirstTab = true
    /**
     * Query parameters reused by every request; entries are overwritten or removed one by one, and
     * the map is never cleared as a whole.
     */
    var map = hashMapOf<String, String>()
    /**
     * Handle of the request most recently started, so that cancel can stop it together with
     * eventUser.
     */
    var event: Event<BaseInfo<String>>? = null
    var eventUser: Event<BaseInfo<String>>? = null
    /**
     * Offset for the second tab, advanced by limit after each non-empty page: 0, 10, 20 and so on.
     */
    var skip = 0
    val limit = "10"
    var position = 0
    /**
     * Returns both tabs to their first page, so the next load counts as fresh for isFirstData.
     */
    fun cleanIndicatePoint() {
        maxId = -1
        skip = 0
    }

    init {
        map["limit"] = limit
        map["platform"] = "android"
    }

    /**
     * Answers for whichever tab is active: maxId == -1 for the first tab, skip == 0 for the
     * second.
     */
    fun isFirstData(): Boolean {
        return if (isFirstTab) {
            maxId == -1
        } else {
            skip == 0
        }
    }

    fun getSecondTabData(context: Context) {
        // A missing tab or secondary tab sends an empty string instead of dropping the key.
        map["publisher"] = tabData?.name ?: ""
        map["limit"] = limit
        map["syncText"] = "1"
        map["skip"] = skip.toString()
        map["tagId"] = tabSecondaryData?.tagId ?: ""
        if (NetUtils.isConnected(context)) {
            event = Logic.create(map)
                    .action(object : Logic.Action<HashMap<String, String>, BaseInfo<String>> {
                        override fun action(data: HashMap<String, String>, callback: DataCallback<BaseInfo<String>>): Disposable {
                            return ApiRequest.serviceWB(VoaApi::class.java, object : ApiBuild.Api<VoaApi, Observable<Result<BaseInfo<String>>>, BaseInfo<String>> {
                                override fun request(api: VoaApi): Observable<Result<BaseInfo<String>>> {
                                    return api.getVoaInfoList(data)
                                }

                            }).subscribe(context, callback)

                        }

                    }).event().setFailureCallback(object : FailureCallback {
                        override fun onFailure(state: Int, message: String?) {
                            view?.showMessage(message!!)
                        }

                    }).setSuccessCallback(object : SuccessCallback<BaseInfo<String>> {
                        override fun onSuccess(info: BaseInfo<String>?) {

                            // A null info or null data does nothing, not even finishLoad; an empty
                            // string ends loading instead.
                            info?.data?.run {
                                if (!TextUtils.isEmpty(this)) {
                                    val voaList = Gson().fromJson(this, Array<VoaInfo>::class.java)?.toMutableList()
                                    view?.setData(voaList, tabSecondaryData?.tagId ?: "")
                                    // skip moves only after a non-empty page, so a failed or empty
                                    // request retries the same offset.
                                    skip += limit.toInt()
                                } else {
                                    view?.finishLoad()
                                }
                            }
                        }

                    }).start()
        } else {
            // Only a first page can come from the cache; a later page gets null plus the
            // no-network message.
            if (isFirstData()) {
                getDbData(context, tabSecondaryData?.tagId ?: "")
            } else {
                view?.setData(null, "")
                view?.showMessage("暂时无法连接网络，请检查网络设置")
            }
        }
    }

    fun getFirstTabData(context: Context, maxId: Int) {

        // The favorite tab is local: the first page is FavoriteManager's whole list, and any later
        // page just ends loading.
        if (VOAF == tabData?.name) {
            if (maxId == -1) {
                view?.setData(FavoriteManager.instance.infos, VOAF)
            } else {
                view?.finishLoad()
            }
            return
        }

        map["s"] = tabData?.name ?: ""
        val time = System.currentTimeMillis()

        // the token signs name, timestamp, limit and, when paging, maxId
        val order = (tabData?.name ?: "") + "-" + time + "-" + limit
        // Example: name news, time 1000 and limit 10 give news-1000-10; paging with maxId 42 gives
        // news-1000-10-42 and also sets the maxId query key, which a first page removes.
        val tokenText = if (maxId == -1) {
            map.remove("maxId")
            order
        } else {
            map["maxId"] = maxId.toString()
            order + "-" + maxId
        }

        // The digest covers the same time value that goes out as timestamp, so both must come from
        // the single currentTimeMillis call above.
        val token = MangoUtils.md5(tokenText + "TOKEN_SALT_PLACEHOLDER")
        map["timestamp"] = time.toString()
        map["token"] = token
        if (NetUtils.isConnected(context)) {
            event = Logic.create(map)
                    .action(object : Logic.Action<HashMap<String, String>, BaseInfo<String>> {
                        override fun action(data: HashMap<String, String>, callback: DataCallback<BaseInfo<String>>): Disposable {
                            return ApiRequest.serviceWB(VoaApi::class.java, object : ApiBuild.Api<VoaApi, Observable<Result<BaseInfo<String>>>, BaseInfo<String>> {
                                override fun request(api: VoaApi): Observable<Result<BaseInfo<String>>> {
                                    return api.getVoaSpecialEnglish(data)
                                }

                            }).subscribe(context, callback)

                        }

                    }).event().setFailureCallback(object : FailureCallback {
                        override fun onFailure(state: Int, message: String?) {
                            view?.showMessage(message!!)
                        }

                    }).setSuccessCallback(object : SuccessCallback<BaseInfo<String>> {
                        override fun onSuccess(info: BaseInfo<String>?) {
                            info?.data?.run {
                                // Unlike the second tab, this body must be decoded before parsing;
                                // an empty decode result ends loading.
                                val decodeText = MangoUtils.decodeWithBase64AndInflate(this)
                                if (!TextUtils.isEmpty(decodeText)) {
                                    val voaList = Gson().fromJson(decodeText, Array<VoaInfo>::class.java)?.toMutableList()
                                    view?.setData(voaList, tabData?.name ?: "")
                                } else {
                                    view?.finishLoad()
                                }
                            }
                        }

                    }).start()
        } else {
            // Uses the maxId parameter, not the field, to decide whether the cache may stand in
            // for a first page.
            if (maxId == -1) {
                getDbData(context, tabData?.name ?: "")
            } else {
                view?.setData(null, "")
                view?.showMessage("暂时无法连接网络，请检查网络设置")
            }
        }
    }

    companion object {
        val VOAF = "favorite"
        /** DbModel's keys of the cached latest issue (VoaInfo) and of the other issues (VoaInfoNormal). */
        val VOAM = "voam"
        val VOAS = "voas"
    }

    /**
     * Reads the JSON list cached under key and shows it with the no-network message. Any exception
     * while reading or parsing is printed and leaves the list empty, so the view still receives an
     * empty list.
     */
    private fun getDbData(context: Context, key: String) {
        val dbDataSource = mutableListOf<VoaInfo>()
        val gson = Gson()
        val type = object : TypeToken<MutableList<VoaInfo>>() {}.type
        try {
            dbDataSource.addAll(gson.fromJson<Collection<VoaInfo>>(DbUtil.getVoaInfoListBean(context, key), type))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        view?.setData(dbDataSource, key)
        view?.showMessage("暂时无法连接网络，请检查网络设置")
    }

    /**
     * maxId matters only to the first tab; the second tab pages with skip.
     */
    fun getData(context: Context, maxId: Int) {
        if (isFirstTab)
            getFirstTabData(context, maxId)
        else
            getSecondTabData(context)
    }

    fun cancel() {
        event?.cencel()
        eventUser?.cencel()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Acts only when favorites changed while away. It resets paging, pushes the new list and
        // clears the flag, so the same change is not pushed again on the next resume.
        if (VOAF == tabData?.name && FavoriteManager.instance.isChanged) {
            cleanIndicatePoint()
            view?.setData(FavoriteManager.instance.infos, VOAF)
            FavoriteManager.instance.isChanged = false
        }
    }
}
