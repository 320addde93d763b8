/*
 * Base list adapter that keeps its rows in the items list and answers count, item and id queries
 * from it. Subclasses merge new data at the head or tail and build the row views. It also listens
 * to list scrolling. A touch scroll or fling sets the scrolling flag. Any other state clears the
 * flag and calls the onScrollIdle hook, so subclasses can check isScrolling or react when the list
 * stops.
 */
package com.ralrolin.gzsh.service.bis.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 实现了addDataToHeader和addDataToFooter的adapter基类
 */
public abstract class BaseContactAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
    protected LayoutInflater inflater;
    /**
     * Null until setData, getData or a subclass fills it; getCount, getItem and getItemId here
     * treat null as empty.
     */
    protected ArrayList<T> items;
    protected Context context;

    public BaseContactAdapter(Context context) {
        super();
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when there is no list, the list is empty or the position is negative.
        if (items != null && items.size() > 0 && position >= 0) {

            return items.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return items != null ? position : 0;
    }

    public void setData(List<T> data) {
        if (data == null) {
            items = new ArrayList<T>();
        } else {
            // Copies the given list, so later changes to the caller's list don't reach the
            // adapter; a null argument gives an empty list.
            items = new ArrayList<T>(data);
        }
        notifyDataSetChanged();
    }

    /**
     * Creates an empty list on first use so this never returns null; the list returned is the live
     * one, so changes made through it show only after notifyDataSetChanged.
     */
    public ArrayList<T> getData() {
        if (items == null) {
            items = new ArrayList<T>();
        }
        return items;
    }

    public void cleanData() {
        // Notifies only when something was actually removed, so a null or empty list causes no
        // redraw.
        if (items != null && !items.isEmpty()) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public abstract void addDataToHeader(List<T> data);

    public abstract void addDataToFooter(List<T> data);

    @Override
    public abstract View getView(int position, View convertView, ViewGroup parent);

    /**
     * Written by onScrollStateChanged and read through isScrolling.
     */
    private boolean scrolling = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // The remaining state is SCROLL_STATE_IDLE, so the else branch means the list has come to
        // rest.
        if (scrollState == OnScrollListener.SCROLL_STATE_FLING
                || scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            scrolling = true;
        } else {
            scrolling = false;
            onScrollIdle();
        }
    }

    protected void onScrollIdle() {

    }

    public boolean isScrolling() {
        return scrolling;
    }
}
