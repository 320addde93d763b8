/*
 * Shows invite records as rows of alias, mobile and status text, built on the base adapter's items
 * list. addDataToHeader first drops existing items whose id appears in the new batch. It then puts
 * only the batch's invites with status 1 or 3 at the head, newest created_at first.
 * addDataToFooter drops id duplicates the same way and appends the whole batch in its own order.
 * getView gives status 1 and 3 rows their own status strings and hides status 2 rows.
 */
package com.ralrolin.gzsh.service.bis.contact;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolin.gzsh.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 邀请记录列表的adapter
 */
public class InviteContactAdapter extends BaseContactAdapter<InviteModel> {
    /**
     * Scratch list that is emptied at the start of each addDataToHeader and refilled with that
     * batch's kept invites; the second constructor uses the caller's list for it.
     */
    private ArrayList<InviteModel> pendingInvites = new ArrayList<>();

    public InviteContactAdapter(Context context) {
        super(context);
    }

    public InviteContactAdapter(Context context, ArrayList<InviteModel> data) {
        super(context);
        this.pendingInvites = data;
    }

    @Override
    public void addDataToHeader(List<InviteModel> data) {
        if (null != data) {
            if (items == null) {
                items = new ArrayList<>();
            }
            if (null != pendingInvites && pendingInvites.size() > 0) {
                pendingInvites.clear();
            }
            // Walks the batch from the end; each new item removes at most one existing item with
            // the same id, and the break is required because continuing a for-each after removing
            // from items would throw ConcurrentModificationException.
            for (int i = data.size() - 1; i >= 0; i--) {
                InviteModel item = data.get(i);
                for (InviteModel mItem : items) {
                    if (mItem.getId().equals(item.getId())) {
                        items.remove(mItem);
                        break;
                    }
                }
                // Only status 1 and 3 are kept; an item with another status still removes its old
                // copy but is not added back.
                if (item.getStatus() == 1 || item.getStatus() == 3) {
                    pendingInvites.add(item);
                }
            }
            // Comparing model2 to model1 gives descending created_at order, so the latest value
            // ends up at index 0.
            Collections.sort(pendingInvites, new Comparator<InviteModel>() {
                @Override
                public int compare(InviteModel model1, InviteModel model2) {
                    return model2.getCreated_at().compareTo(model1.getCreated_at());
                }
            });

            // The filtered invites go before the existing items, newest at the head.
            items.addAll(0, pendingInvites);
            notifyDataSetChanged();
        }
    }

    @Override
    public void addDataToFooter(List<InviteModel> data) {
        if (data != null) {
            if (items == null) {
                items = new ArrayList<InviteModel>();
            }
            for (int i = data.size() - 1; i >= 0; i--) {
                InviteModel item = data.get(i);
                for (InviteModel mItem : items) {
                    // Two null ids count as the same item here.
                    if (mItem.getId() == null ? item.getId() == null : mItem.getId().equals(item.getId())) {
                        items.remove(mItem);
                        break;
                    }
                }
            }
            // Unlike the header path, every item of the batch is appended, whatever its status.
            items.addAll(items.size(), data);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InviteViewHolder holder = null;
        if (null == convertView) {
            holder = new InviteViewHolder();
            convertView = inflater.inflate(R.layout.item_power_contact, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_power_contact_tv_name);
            holder.numberView = (TextView) convertView.findViewById(R.id.item_power_contact_tv_number);
            holder.statusView = (TextView) convertView.findViewById(R.id.item_power_contact_tv_status);
            convertView.setTag(holder);
        } else {
            holder = (InviteViewHolder) convertView.getTag();
        }
        // position indexes items directly, so it must be below getCount.
        final InviteModel model = items.get(position);
        int status = model.getStatus();
        // A status other than 1, 2 or 3 leaves a recycled row's texts and visibility as they were
        // last bound.
        switch (status) {
            case 1:
                convertView.setVisibility(View.VISIBLE);
                holder.position = position;
                holder.nameView.setText(model.getAlias());
                holder.numberView.setText(model.getMobile());
                holder.statusView.setText(context.getString(R.string.txt_oepn_status_open));
                break;
            case 2:
                // Status 2 rows stay in items and in the count but are hidden, and their texts are
                // not updated.
                convertView.setVisibility(View.GONE);
                break;
            case 3:
                convertView.setVisibility(View.VISIBLE);
                holder.position = position;
                holder.nameView.setText(model.getAlias());
                holder.numberView.setText(model.getMobile());
                holder.statusView.setText(context.getString(R.string.txt_oepn_status_waiting_open));
                break;
        }
        return convertView;
    }

    class InviteViewHolder {
        TextView nameView;
        TextView numberView;
        TextView statusView;
        /**
         * Set only for visible rows, those with status 1 or 3.
         */
        int position;
    }
}
