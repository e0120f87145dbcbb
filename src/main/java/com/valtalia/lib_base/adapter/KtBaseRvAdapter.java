/*
 * Keeps the items in one list and hands it out by reference: getItemList and getItems return the
 * same live list, so changes made through them skip the adapter's notify calls. Subclasses still
 * supply the item count and the views.
 */
package com.valtalia.lib_base.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of items. setItemList leaves notifying to the caller;
 * addItems and removeItem notify themselves.
 */
public abstract class KtBaseRvAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    private List<T> itemList = new ArrayList<>();

    public KtBaseRvAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public Context getMContext() {
        return mContext;
    }

    public void setMContext(Context mContext) {
        this.mContext = mContext;
    }

    public List<T> getItemList() {
        return itemList;
    }

    public void setItemList(List<T> itemList) {
        // Stores the caller's list itself, not a copy; a null list makes later getItem and
        // addItems throw.
        this.itemList = itemList;
    }

    public List<T> getItems() {
        return itemList;
    }

    public T getItem(int position) {
        return itemList.get(position);
    }

    public void addItems(List<T> items) {
        int start = itemList.size();
        itemList.addAll(items);
        // The range starts at the old size, e.g. 3 items plus 2 new ones gives an insert at 3 of
        // length 2.
        notifyItemRangeInserted(start, items.size());
    }

    public void removeItem(T item) {
        // indexOf uses equals, so the first equal item is removed; an item that is absent changes
        // nothing.
        int position = itemList.indexOf(item);
        if (position >= 0) {
            itemList.remove(position);
            notifyItemRemoved(position);
        }
    }
}
