/*
 * Feeds a grid with one ImageItemView per notice picture, each loaded from that picture's URL.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralrolin.biz.model.property.NoticePicsModel;
import com.ralrolin.gzsh.ui.viewholder.ImageItemView;

import java.util.ArrayList;
import java.util.List;

public class PicGridAdapter extends BaseAdapter {

	private Context context;
	private List<NoticePicsModel> items = new ArrayList<>();

	public PicGridAdapter(Context context, List<NoticePicsModel> data){
		this.context = context;
		// A null list keeps the empty default list, so the grid shows nothing.
		if(null != data){
			items = data;
		}
	}

	public int getCount() {
		return items.size();
	}

	public NoticePicsModel getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not stable across data changes.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageItemView itemView;
		// A recycled view is reused only when it is an ImageItemView; otherwise a new one is
		// built. Either way, setData refills it with this position's URL.
		if(null != convertView
				&& convertView instanceof ImageItemView){
			itemView = (ImageItemView)convertView;
		} else {
			itemView = new ImageItemView(context);
		}
		itemView.setData(items.get(position).getUrl());
		return itemView;
	}
}
