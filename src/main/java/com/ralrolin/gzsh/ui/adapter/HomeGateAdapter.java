/*
 * Backs a gate picker in which each DBGate becomes a HomeGateItemView row that remembers its own
 * position and sends its clicks to this adapter. getSelectedIndex clamps the stored index, so
 * getView always has a valid mark while the list is non-empty. setSelectedIndex redraws every row,
 * so only one row stays marked. Outside code hears of taps through HomeGateItemListener.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralrolin.biz.dao.db.model.DBGate;
import com.ralrolin.gzsh.ui.viewholder.HomeGateItemView;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-choice list of gates, with the marked row given by selectedIndex. A tap updates the mark
 * first and then calls the listener.
 */
public class HomeGateAdapter extends BaseAdapter implements View.OnClickListener {
    private Context context;
    private List<DBGate> data;
    /**
     * Kept unclamped; a shorter list passed to setData can leave it out of range until it is read
     * through getSelectedIndex.
     */
    private int selectedIndex = 0;
    private HomeGateItemListener listener;

    public HomeGateAdapter(Context context) {
        data = new ArrayList<>();
        this.context = context;
    }

    public List<DBGate> getData() {
        return data;
    }

    public void setData(List<DBGate> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public DBGate getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HomeGateItemView itemView;
        if (convertView == null || !(convertView instanceof HomeGateItemView)) {
            itemView = new HomeGateItemView(context);
            // Set once per fresh view; recycled HomeGateItemViews already carry this listener.
            itemView.setOnClickListener(this);
        } else {
            itemView = (HomeGateItemView) convertView;
        }
        // The gate name is the row label, and the row is marked when it equals the clamped
        // selectedIndex.
        itemView.setData(position, getItem(position).getGate_name(), (getSelectedIndex() == position));
        return itemView;

    }

    public int getSelectedIndex() {
        // Example: selectedIndex 4 with 2 gates fails the size test and yields 0.
        return (selectedIndex < data.size() && selectedIndex >= 0) ? selectedIndex : 0;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public void setOnClickListener(HomeGateItemListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        HomeGateItemView itemView = (HomeGateItemView) v;
        int selectedPosition = itemView.getPosition();
        // Updating first means the listener sees getSelectedIndex already equal to the tapped
        // position.
        setSelectedIndex(selectedPosition);
        if (listener != null) {
            listener.onListItemClick(v, selectedPosition);
        }
    }

    /**
     * Receives the tapped view and its data index after the selection has moved.
     */
    public interface HomeGateItemListener {
        public void onListItemClick(View v, int position);
    }
}
