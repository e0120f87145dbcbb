/*
 * Binds one publisher row: icon, formatted subscriber count, name, description, a grid of tags and
 * a subscribe button. The button handler edits SubscribeAdapter's item list, in which rows of type
 * 1 are section headers. It flips the item's flag and moves the item between the section after the
 * first header and the one after the second, keeping each section ordered by item index. It then
 * reports the change to TabDataManager.
 */
package com.pelmebex.voaenglish.main.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.pelmebex.voaenglish.R
import com.pelmebex.voaenglish.databinding.ItemSubcribeItemBinding
import com.pelmebex.voaenglish.main.entity.SecondaryTabListBean
import com.pelmebex.voaenglish.main.entity.TabListBeanItem
import com.pelmebex.voaenglish.manager.TabDataManager
import com.valtalia.lib_base.adapter.KtDataBindingViewHolder
import java.math.RoundingMode
import java.text.DecimalFormat

/**
 * itemList and adapter are only handed on to the TabItemAdapter of the tag grid; the click handler
 * works on the adapter passed to bind.
 */
class ItemViewHolder(view: View, val itemList: MutableList<TabListBeanItem>?, val adapter: SubscribeAdapter) : KtDataBindingViewHolder(view) {
    fun bind(itemData: TabListBeanItem?, adapter: SubscribeAdapter) {
        if (null != itemData) {
            val binding = binding as ItemSubcribeItemBinding
            val context = itemView.context
            getData(binding, itemData, context)
            Glide.with(binding.subcribeIconIv).load(itemData.icon).into(binding.subcribeIconIv)
            binding.subNumTv.text = getNumTv(itemData.subscribedCount)
            binding.subscribeNameTv.text = itemData.publisherName
            binding.subscribeDesTv.text = itemData.description
            //订阅状态判定
            setSubscription(itemData.isSubcribe, binding)
            //点击按钮，改变状态，且更新数据
            binding.subcribeBtn.setOnClickListener {
                // The flag is flipped before the move; the button's new look comes from the rebind
                // that notifyDataSetChanged triggers, which calls setSubscription.
                itemData.isSubcribe = !itemData.isSubcribe
                if (itemData.isSubcribe) {
                    //订阅
                    adapter.itemList?.remove(itemData)
                    adapter.itemList?.let {
                        var titleCount = 0
                        for ((index, tabListBeanItem) in it.withIndex()) {
                            // Once the first header is passed, the item goes before the first row
                            // with a larger index or before the next header. For example, in [H1,
                            // X(1), Y(4), H2] an item with index 2 lands between X and Y.
                            if (titleCount == 1 && (itemData.index < tabListBeanItem.index || tabListBeanItem.type == 1)) {
                                adapter.itemList?.add(index, itemData)
                                adapter.notifyDataSetChanged()
                                TabDataManager.getInstance().addSubscribe(itemData.name)
                                // The loop must stop right after the insert because it iterates
                                // the same list it has just changed.
                                break
                            }
                            if (tabListBeanItem.type == 1) titleCount++
                        }
                    }
                } else {
                    //退订
                    adapter.itemList?.remove(itemData)
                    adapter.itemList?.let {
                        var titleCount = 0
                        for ((index, tabListBeanItem) in it.withIndex()) {
                            // Once two headers are passed, the item goes before the first row with
                            // a larger index, or at the end. For example, [H1, H2, B(1), C(5)]
                            // with an item of index 2 becomes [H1, H2, B, item, C].
                            if (titleCount == 2) {
                                if (itemData.index < tabListBeanItem.index) {
                                    adapter.itemList?.add(index, itemData)
                                    adapter.notifyDataSetChanged()
                                    TabDataManager.getInstance().removeSubscribe(itemData.name)
                                    break
                                } else if (index == adapter.itemList!!.size - 1) {
                                    adapter.itemList?.add(itemData)
                                    adapter.notifyDataSetChanged()
                                    TabDataManager.getInstance().removeSubscribe(itemData.name)
                                    break
                                }
                            }

                            // Headers are counted after the check above, so a header is never
                            // compared by index; if the list ends on a header, the item is
                            // appended after it.
                            if (tabListBeanItem.type == 1) {
                                titleCount++
                                if (index == adapter.itemList!!.size - 1) {
                                    adapter.itemList?.add(itemData)
                                    adapter.notifyDataSetChanged()
                                    TabDataManager.getInstance().removeSubscribe(itemData.name)
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    fun getData(binding: ItemSubcribeItemBinding, data: TabListBeanItem, context: Context) {
        val params = HashMap<String, String?>()
        params["publisher"] = data.name
        setTabsData(data.tags, binding, context, data)
    }

    /**
     * 设置标签数据
     */
    fun setTabsData(tabs: SecondaryTabListBean?, binding: ItemSubcribeItemBinding, context: Context, data: TabListBeanItem) {
        // Null or empty tags hide the tag list (a recycled row may show another publisher's tags).
        if (tabs == null || tabs.isEmpty()) {
            binding.subTabRv.setVisibility(View.GONE)
            return
        }
        // A new three-column grid and a new TabItemAdapter are set on every bind, so a recycled
        // row never keeps the previous item's adapter.
        binding.subTabRv.setLayoutManager(GridLayoutManager(context, 3))
        binding.subTabRv.setAdapter(TabItemAdapter(context, data, itemList, adapter))
        if (binding.subTabRv.adapter != null) {
            binding.subTabRv.adapter?.let {
                (it as TabItemAdapter).setItemList(tabs)
                it.notifyDataSetChanged()
            }
        }
        // Shown again because an earlier bind without tags may have hidden it.
        binding.subTabRv.setVisibility(View.VISIBLE)
    }

    private fun getNumTv(i: Int): CharSequence {
        // Counts above 9999 are shown in units of ten thousand: 12345 becomes "1.23万" and 10000
        // becomes "1万", while 9999 stays "9999".
        return if (i > 9999) {
            getNoMoreThanTwoDigits(i.toDouble() / 10000) + "万"
        } else i.toString()
    }

    /**
     * 截断缩短小数位数，最多保留两位
     */
    fun getNoMoreThanTwoDigits(number: Double): String {
        // "0.##" keeps at most two decimals and drops trailing zeros, and FLOOR cuts instead of
        // rounding, so 1.2399 gives "1.23".
        val format = DecimalFormat("0.##")
/*未保留小数的舍弃规则，RoundingMode.FLOOR表示直接舍弃。*/
        format.roundingMode = RoundingMode.FLOOR
        return format.format(number)
    }

    /**
     * Subscribed items get the gray button with the unsubscribe label and dark gray text, the
     * others the default button with white text; isSelected mirrors the flag.
     */
    private fun setSubscription(isSubcribe: Boolean, binding: ItemSubcribeItemBinding) {
        binding.subcribeBtn.isSelected = isSubcribe
        if (isSubcribe) {
            binding.subcribeBtn.setBackgroundResource(R.drawable.bg_subcribe_btn_gray)
            binding.subcribeBtn.text = "退订"
            binding.subcribeBtn.setTextColor(Color.DKGRAY)
        } else {
            binding.subcribeBtn.setBackgroundResource(R.drawable.bg_subcribe_btn)
            binding.subcribeBtn.text = "订阅"
            binding.subcribeBtn.setTextColor(Color.WHITE)
        }
    }

}
