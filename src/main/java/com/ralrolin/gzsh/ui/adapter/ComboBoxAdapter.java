/*
 * Lists DBMyHouse entries as ComboBoxItemView rows labelled by toString, with one row marked. Each
 * new row view gets this adapter as its click listener and stores its own position through
 * setData, so onClick can read which row was tapped.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.gzsh.ui.viewholder.ComboBoxItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list over houses, where the selected row is selectedIndex. A click marks the row and
 * then notifies the listener.
 */
public class ComboBoxAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<DBMyHouse> data;
    /**
     * This is the raw stored index; readers should go through getSelectedIndex, which clamps it.
     */
    private int selectedIndex = 0;
    private ComboBoxItemListener listener;

    public ComboBoxAdapter(Context context) {
        data = new ArrayList<>();
        this.context = context;
    }

    public List<DBMyHouse> getData() {
        return data;
    }

    public void setData(List<DBMyHouse> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DBMyHouse getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ComboBoxItemView itemView;
        if (convertView == null || !(convertView instanceof ComboBoxItemView)) {
            itemView = new ComboBoxItemView(context);
            // Only fresh views need the listener; a recycled ComboBoxItemView keeps the one set
            // here.
            itemView.setOnClickListener(this);
        } else {
            itemView = (ComboBoxItemView) convertView;
        }
        itemView.setData(position, getItem(position).toString(), (getSelectedIndex() == position));
        return itemView;

    }

    public int getSelectedIndex() {
        // Out-of-range values fall back to row 0: with 3 houses, both 5 and -1 read as 0, and an
        // empty list also reads 0.
        return (selectedIndex < data.size() && selectedIndex >= 0) ? selectedIndex : 0;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setOnClickListener(ComboBoxItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        ComboBoxItemView itemView = (ComboBoxItemView) v;
        // The position comes from the last setData on this view, so it matches the row as it is
        // currently bound.
        int selectedPosition = itemView.getPosition();
        setSelectedIndex(selectedPosition);
        if (listener != null) {
            listener.onListItemClick(v, selectedPosition);
        }
    }

    public interface ComboBoxItemListener {

        public void onListItemClick(View v, int position);
    }
}
