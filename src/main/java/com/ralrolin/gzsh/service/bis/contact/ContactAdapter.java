/*
 * Adapter for a contact list shown in ContactsActivity, grouped by the first letter stored on each
 * ContactModel. Each row shows the name and number, plus either an add button or a status text
 * chosen by the contact's status. The first row of each letter group also shows the letter as a
 * header, found by comparing getSectionForPosition with getPositionForSection. The add button
 * carries its ContactModel as a tag. When the network is up, a click passes that contact to the
 * registered InvitesListener. refreshData and updateListView change the data and redraw.
 */
package com.ralrolin.gzsh.service.bis.contact;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.activity.open.ContactsActivity;

import java.util.List;

public class ContactAdapter extends BaseAdapter implements View.OnClickListener, SectionIndexer {
    /**
     * The caller's list is held, not copied, so changes to it appear at the next redraw; null
     * counts as zero rows in getCount.
     */
    private List<ContactModel> contacts = null;
    private ContactsActivity context;
    private InvitesListener invitesListener;

    /**
     * Receives the contact whose add button was tapped; set through setInvitesListener, and while
     * it is unset clicks do nothing.
     */
    public interface InvitesListener {
        void onInvites(ContactModel contactModel);
    }

    public ContactAdapter(ContactsActivity mContext, List<ContactModel> list) {
        this.context = mContext;
        this.contacts = list;
    }

    /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     */
    public void updateListView(List<ContactModel> list) {
        this.contacts = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.contacts == null ? 0 : this.contacts.size();
    }

    /**
     * index is a position in the current list; status uses the codes getView switches on: 1 and 2
     * show the added text, 3 the waiting text, anything else the add button.
     */
    public void refreshData(int index, int status) {
        if (null != contacts) {
            ContactModel contactModel = contacts.get(index);
            if (null != contactModel) {
                contactModel.setStatus(status);
            }
            notifyDataSetChanged();
        }
    }

    public Object getItem(int position) {
        return contacts.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        ContactModel contactModel = contacts.get(position);
        // A fresh row inflates the layout once, looks up its views and keeps them in a ViewHolder
        // tag; a recycled row reuses that holder, so the click listener is attached once per row
        // view.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.item_contact, null);
            viewHolder.nameView = (TextView) view.findViewById(R.id.contact_name);
            viewHolder.catalogView = (TextView) view.findViewById(R.id.contact_catalog);
            viewHolder.numberView = (TextView) view.findViewById(R.id.contact_number);
            viewHolder.addButton = (TextView) view.findViewById(R.id.bt_contact_add);
            viewHolder.statusView = (TextView) view.findViewById(R.id.item_contact_status);
            viewHolder.addButton.setOnClickListener(this);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ContactAdapter.ViewHolder) view.getTag();
        }
        // Example: with first letters A, A, B the section for rows 0 and 1 is 'A' (65) and
        // getPositionForSection(65) returns 0, so only row 0 shows the A header; row 2 is the
        // first 'B' and shows the B header.
        int section = getSectionForPosition(position);
        // The model's position is overwritten each time its row is bound.
        contactModel.setPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.catalogView.setVisibility(View.VISIBLE);
            viewHolder.catalogView.setText(contactModel.getFistLetter());
        } else {
            viewHolder.catalogView.setVisibility(View.GONE);
        }
        viewHolder.nameView.setText(contactModel.getContactName());
        viewHolder.numberView.setText(contactModel.getNumber());
        int status = contactModel.getStatus();//-1 未添加 1、2 已添加 3 等待
        // Status -1, the model's default, and any value not listed fall to default and show the
        // add button; 1 and 2 show the same added text; 3 shows the waiting text.
        switch (status) {
            default:
                viewHolder.statusView.setVisibility(View.GONE);
                viewHolder.addButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setText(context.getString(R.string.txt_contact_status_added));
                break;
            case 2:
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setText(context.getString(R.string.txt_contact_status_added));
                break;
            case 3:
                viewHolder.addButton.setVisibility(View.GONE);
                viewHolder.statusView.setVisibility(View.VISIBLE);
                viewHolder.statusView.setText(context.getString(R.string.txt_contact_status_wait));
                break;
        }
        // The tag is set on every bind, not only at inflation, so a recycled button always points
        // at the contact now shown.
        viewHolder.addButton.setTag(contactModel);
        return view;

    }

    final static class ViewHolder {
        TextView catalogView;
        TextView nameView;
        TextView numberView;
        TextView addButton;
        TextView statusView;
    }

    @Override
    public void onClick(View v) {
        // The network check comes first, so with no connection only the toast is shown and the
        // listener is not called.
        if (!NetworkUtils.isNetworkConnected(context)) {
            ToastUtil.show(MyApplication.getInstance(), R.string.txt_network_error);
            return;
        }
        if (null != context) {
            Object tag = v.getTag();
            // Only buttons tagged in getView carry a ContactModel; other tags are ignored.
            if (null != tag && tag instanceof ContactModel) {
                ContactModel contactModel = (ContactModel) tag;
                if (null != contactModel && null != invitesListener) {
                    invitesListener.onInvites(contactModel);
                }
            }
        }
    }

    public void setInvitesListener(InvitesListener invitesListener) {
        this.invitesListener = invitesListener;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section is the char code of the stored first letter, e.g. "B" gives 66 and "#" (a
        // contact without a sort key) gives 35.
        return contacts.get(position).getFistLetter().charAt(0);
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan from the top that returns the first row whose first letter, upper-cased,
        // equals the section code, or -1 when none does.
        for (int i = 0; i < getCount(); i++) {
            String sortStr = contacts.get(i).getFistLetter();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        // No section labels are supplied; grouping is shown only through the catalog header that
        // getView draws.
        return null;
    }
}
