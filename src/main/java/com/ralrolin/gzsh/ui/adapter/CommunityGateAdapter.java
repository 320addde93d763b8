/*
 * Shows CommunityGates entries in GateItemView rows and marks the row whose index equals
 * selectedPos. setPos moves the mark and redraws the list. No range check is applied, so a value
 * outside the list marks no row.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralrolin.biz.model.community.CommunityGates;
import com.ralrolin.gzsh.ui.viewholder.GateItemView;

import java.util.ArrayList;
import java.util.List;

public class CommunityGateAdapter extends BaseAdapter {
    private Context context;
    private List<CommunityGates> data;
    /**
     * Starts at 0, so the first gate is marked until setPos is called.
     */
    private int selectedPos;

    public CommunityGateAdapter(Context context) {
        data = new ArrayList<>();
        this.context = context;
    }

    public List<CommunityGates> getData() {
        return data;
    }

    public void setData(List<CommunityGates> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CommunityGates getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GateItemView itemView;
        // Recycled GateItemView cells are reused and rebound, so each bind must reset the mark
        // through the boolean passed below.
        if (convertView == null || !(convertView instanceof GateItemView)) {
            itemView = new GateItemView(context);
        } else {
            itemView = (GateItemView) convertView;
        }
        itemView.setData(getItem(position), (selectedPos == position));
        return itemView;
    }

    public int getPos() {
        return selectedPos;
    }

    public void setPos(int pos) {
        selectedPos = pos;
        notifyDataSetChanged();
    }
}
