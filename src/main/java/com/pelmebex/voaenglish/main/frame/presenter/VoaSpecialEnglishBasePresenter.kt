/*
 * Loads the publisher tab list for the slow-speed VOA app and hands it to the view. checkTabList
 * sends a request and parses the JSON reply into a TabListBean. A non-empty result replaces the
 * copy cached in the local database. A failed request, missing data or an empty list makes it fall
 * back to getDefaultTabList instead. That method reads the cached copy and, failing that, a
 * built-in one-entry list. filterData separately narrows any list to the tabs the user subscribes
 * to.
 */
package com.pelmebex.voaenglish.main.frame.presenter

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import com.google.android.gms.common.util.CollectionUtils
import com.google.gson.Gson
import com.pelmebex.common.base.BasePresenter
import com.pelmebex.voaenglish.main.entity.TabListBean
import com.pelmebex.voaenglish.main.frame.view.IVoaSpecialEnglishView
import com.pelmebex.voaenglish.manager.TabDataManager
import com.valtalia.database.utils.DbUtil
import com.valtalia.net.ApiBuild
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Event
import com.valtalia.net.logic.Logic
import com.valtalia.net.logic.callback.DataCallback
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import retrofit2.adapter.rxjava2.Result

abstract class VoaSpecialEnglishBasePresenter<V : IVoaSpecialEnglishView> : BasePresenter<V>(){

    /**
     * Holds the most recently built request event; each checkTabList call overwrites it.
     */
    var event:Event<BaseInfo<String>>? = null
    /**
     * 获取标签列表
     */
    fun checkTabList(activity: Activity,view:IVoaSpecialEnglishView){
        val params = HashMap<String,String>()
        params["app"] = "androidvoaspecial"
        params["subtags"] ="1"//加载子标签
        // Failure and success callbacks are attached first, and nothing is sent until start() runs
        // at the end of the chain.
        event = Logic.create(params)
                .action(object : Logic.Action<HashMap<String, String>, BaseInfo<String>> {
                    override fun action(data: HashMap<String, String>?, callback: DataCallback<BaseInfo<String>>): Disposable {
                        return ApiRequest.serviceWB(VoaApi::class.java,
                                ApiBuild.Api<VoaApi, Observable<Result<BaseInfo<String>>>, BaseInfo<String>> { api ->
                                    api.appPublisherInfo(data)
                                }).subscribe(activity,callback)
                    }
                }).event()
                .setFailureCallback{state,message->
                    view.onGetTabList(getDefaultTabList(activity))
                }
                .setSuccessCallback {res->
                    if(res!=null && res.data!=null){
                        // The reply's data field is itself a JSON string, so it is parsed a second
                        // time into the tab list.
                        var tabListBean = Gson().fromJson(res.data, TabListBean::class.java)
                        // An empty or null list is not cached, so a bad reply never overwrites a
                        // good cached list.
                        if(tabListBean==null || tabListBean.isEmpty()){
                            view.onGetTabList(getDefaultTabList(activity))
                        }else{
                            // Deleting before inserting leaves the cache holding only the latest
                            // list.
                            DbUtil.delTabListBean(activity)
                            DbUtil.insertTabListBean(activity,Gson().toJson(tabListBean))
                            view.onGetTabList(tabListBean)
                        }
                    }else{
                        view.onGetTabList(getDefaultTabList(activity))
                    }
                }.start()

    }


        /**
         * 客户端过滤
         */
        fun filterData(data: TabListBean):TabListBean{
            var filterTabs = TabListBean()
            // Keeps the input order, adding only tabs whose name is subscribed.
            for (item in data) {
                if(TabDataManager.getInstance().isSubscribe(item.name)){
                    filterTabs.add(item)
                }
            }
            // With no subscribed tabs the whole input is returned. For example, three tabs with
            // none subscribed yield all three, so the result is empty only for empty input.
            if(CollectionUtils.isEmpty(filterTabs)){
                filterTabs = data
            }
            return filterTabs
        }

    private fun getDefaultTabList(context: Context):TabListBean{
        // This is the JSON string stored by the last successful checkTabList.
        var tabs =DbUtil.getTabListBean(context)
        var tabListBean :TabListBean? = null
        if(!TextUtils.isEmpty(tabs)){
            // Unreadable cached JSON is logged and ignored, which leads to the built-in list
            // below.
            try {
                tabListBean= Gson().fromJson(tabs, TabListBean::class.java)
            }catch (e:Exception){
                e.printStackTrace()
            }

        }
        if(tabListBean!=null){
            return tabListBean
        }
        // Built-in single-entry list, used when the cache is empty or could not be parsed.
        return Gson().fromJson("[\n" +
                "    {\n" +
                "        \"publisherName\":\"VOA慢速\",\n" +
                "        \"description\":\"每日最新BBC英语听力\",\n" +
                "        \"name\":\"voaspecial\",\n" +
                "        \"icon\":\"http://files.example/c540cd5d3358f706d534.png\"\n" +
                "    }\n" +
                "]",TabListBean::class.java)
    }
}
