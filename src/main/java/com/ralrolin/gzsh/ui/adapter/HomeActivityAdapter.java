/*
 * Lists HomeData entries in HomeDataActivitysItemView rows and opens a tapped entry's URL in
 * CommonWebViewActivity. The list is fixed at construction with no setter, so new data needs a new
 * adapter.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralrolin.biz.model.home.HomeData;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.ui.activity.CommonWebViewActivity;
import com.ralrolin.gzsh.ui.viewholder.HomeDataActivitysItemView;

import java.util.ArrayList;
import java.util.List;

public class HomeActivityAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private Context context;
    private List<HomeData> data;

    /**
     * A null list becomes an empty one, so getCount returns 0 instead of failing. A non-null list
     * is kept by reference, not copied.
     */
    public HomeActivityAdapter(Context context, List<HomeData> data) {
        this.context = context;
        this.data = new ArrayList<>();
        if (data != null) {
            this.data = data;
        }
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public HomeData getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeDataActivitysItemView itemView;
        if (convertView == null || !(convertView instanceof HomeDataActivitysItemView)) {
            itemView = new HomeDataActivitysItemView(context);
        } else {
            itemView = (HomeDataActivitysItemView) convertView;
        }
        itemView.setData(getItem(position));
        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        // The URL is passed as a string extra under key_weburl_code, and the click position is
        // used directly as the data index.
        intent.putExtra("key_weburl_code", getItem(position).getUrl().toString());
        ActivityUtils.startActivity(context, intent);
    }
}
