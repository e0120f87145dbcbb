/*
 * Loads the secondary tabs for one publisher and always gives the view a list, falling back to the
 * last cached response or to a built-in list. getData sends the publisher name through
 * getPublisherTabs. When the response parses to a non-empty list, it saves the raw JSON under
 * "getSecondaryTabsString" and then passes the list on. A failure, a null body or an empty list
 * goes to defaultTabList, which reads that same key before using the built-in tags. itemDatas and
 * tabData are not touched by this code.
 */
package com.pelmebex.voaenglish.main.frame.presenter

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.pelmebex.common.base.BasePresenter
import com.pelmebex.common.utils.SharedPreferencesHelper
import com.pelmebex.voaenglish.main.entity.SecondaryTabListBean
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.main.frame.view.MainSecondaryView
import com.valtalia.net.ApiRequest
import com.valtalia.net.BaseInfo
import com.valtalia.net.api.VoaApi
import com.valtalia.net.logic.Event
import com.valtalia.net.logic.Logic
import com.valtalia.net.logic.callback.DataCallback

class MainSecondaryPresenter : BasePresenter<MainSecondaryView>() {

    var itemDatas: SecondaryTabListBean? = null
    var tabData: TabListBeanItem? = null
    var event: Event<BaseInfo<String>>? = null
    fun getData(data: TabListBeanItem, context: Context) {

        val map = HashMap<String, String>()
        // The publisher name is the only request parameter. Inside the action, the lambda's data
        // parameter is this map, not the TabListBeanItem argument.
        map["publisher"] = data.name
        event = Logic.create(map)
                .action({ data: HashMap<String, String>?, callback: DataCallback<BaseInfo<String>> ->
                    ApiRequest.serviceWB(VoaApi::class.java, { api: VoaApi ->
                        api.getPublisherTabs(data)
                    }).subscribe(context, callback)
                })
                .event()
                .setFailureCallback({ state, message ->
                    view.onGetTabList(defaultTabList)
                })
                .setSuccessCallback({ info ->
                    if (info != null) {
                        // A null info or a null data string falls through to the fallback list at
                        // the end of the callback.
                        val data = info.getData()
                        if (data != null) {
                            val tabListBean = Gson().fromJson(data, SecondaryTabListBean::class.java)
                            if (tabListBean == null || tabListBean.isEmpty()) {
                                view.onGetTabList(defaultTabList)

                                return@setSuccessCallback
                            }
                            // The raw string is stored, not the parsed object, so defaultTabList
                            // can parse it again later. Empty lists never reach this line, so they
                            // never overwrite a good cache.
                            SharedPreferencesHelper.getInstance(context).setValue("getSecondaryTabsString", data)
                            view.onGetTabList(tabListBean)
                            return@setSuccessCallback
                        }
                    }

                    view.onGetTabList(defaultTabList)
                })
                .start()
    }

    /**
     * The getter runs again on every access, reading and parsing the cache each time.
     */
    private val defaultTabList: SecondaryTabListBean
        private get() {
            val cachedTabs = SharedPreferencesHelper.getInstance(null).getValue("getSecondaryTabsString");
            var tabListBean: SecondaryTabListBean? = null;

            if (!TextUtils.isEmpty(cachedTabs)) {
                // A cached value that fails to parse is logged and treated as no cache, which
                // leads to the built-in list.
                try {
                    tabListBean = Gson().fromJson(cachedTabs, SecondaryTabListBean::class.java)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return if (tabListBean != null) {
                tabListBean
            } else {
                // Built-in list of five tags, parsed only when the cache is empty or unreadable.
                Gson().fromJson("[\n" +
                        "  {\n" +
                        "    \"tagId\": \"60d06011a06dc908f02665be\",\n" +
                        "    \"tagName\": \"News\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"tagId\": \"60d06018f4aeaa0de5a5b590\",\n" +
                        "    \"tagName\": \"自我缇升\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"tagId\": \"60d05ff8f4aeaa0de5a5b56d\",\n" +
                        "    \"tagName\": \"心理学\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"tagId\": \"60e44ea13c029d61323beaae\",\n" +
                        "    \"tagName\": \"健康\"\n" +
                        "  },\n" +
                        "  {\n" +
                        "    \"tagId\": \"60e3084d98db5c2d235c392a\",\n" +
                        "    \"tagName\": \"科技\"\n" +
                        "  }\n" +
                        "]", SecondaryTabListBean::class.java)
            }
        }
}
