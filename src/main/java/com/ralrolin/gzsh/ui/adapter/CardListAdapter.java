/*
 * Shows CardResult rows in CardItemView cells and tracks which cards are marked in deleteList.
 * getView draws each row's mark from deleteList. onItemClick toggles a card in or out of that list
 * and updates only the tapped row's mark, with no full refresh. Callers read the marks through
 * getDeleteList or replace the list with setDeleteList.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.ralrolin.biz.model.card.CardResult;
import com.ralrolin.gzsh.ui.viewholder.CardItemView;

import java.util.ArrayList;
import java.util.List;

public class CardListAdapter extends BaseAdapter implements
        AdapterView.OnItemClickListener {
    private Context context;
    private List<CardResult> data;
    /**
     * Holds the marked cards. Membership is tested with contains, so it depends on CardResult's
     * equals.
     */
    private List<CardResult> deleteList;

    public CardListAdapter(Context context) {
        data = new ArrayList<>();
        this.context = context;
        deleteList = new ArrayList<>();
    }

    public List<CardResult> getData() {
        return data;
    }

    public void setData(List<CardResult> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CardResult getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<CardResult> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(List<CardResult> deleteList) {
        this.deleteList = deleteList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardItemView itemView;
        // A recycled view is reused only if it is a CardItemView; anything else gets a fresh cell.
        if (convertView == null || !(convertView instanceof CardItemView)) {
            itemView = new CardItemView(context);
        } else {
            itemView = (CardItemView) convertView;
        }
        itemView.setData(getItem(position), deleteList.contains(getItem(position)));
        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CardItemView itemView = (CardItemView) view;
        // The click position is one ahead of the data index, so position 1 toggles item 0.
        if (deleteList.contains(getItem(position - 1))) {
            deleteList.remove(getItem(position - 1));

        } else {
            deleteList.add(getItem(position - 1));
        }
        itemView.setImgSelected(deleteList.contains(getItem(position - 1)));
    }
}
