/*
 * Lists visitor records in a RecyclerView, each row showing an avatar, a title and a date, with a
 * toggleable delete mode for multi-select. Outside delete mode a row tap opens the picture screen
 * with the visitor passed as an extra. Inside delete mode a row tap is forwarded to the selection
 * icon, which adds the visitor to deleteList or removes it. Callers toggle the mode with
 * setDeleteMode and read the choices through getDeleteList.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolin.biz.dao.db.model.DBVisitor;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.activity.me.PicShowActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 访客列表适配器
 */
public class VisitorAdapter extends RecyclerView.Adapter<VisitorAdapter.VisitorViewHolder> {

    private List<DBVisitor> visitors;
    private Activity activity;
    /**
     * Selected visitors. The list is emptied when delete mode is entered and left as is when it is
     * exited.
     */
    private List<DBVisitor> deleteList;

    private boolean deleteMode = false;

    public VisitorAdapter(Activity activity) {
        this.activity = activity;
        deleteList = new ArrayList<>();
        visitors = new ArrayList<>();
    }

    @Override
    public VisitorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitor, parent, false);
        return new VisitorViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(VisitorViewHolder holder, int position) {
        holder.setData(visitors.get(position));
    }

    @Override
    public int getItemCount() {
        return visitors.size();
    }

    public void setDatas(List<DBVisitor> datas) {
        // Replaces the list by reference. A null argument is ignored without a redraw.
        if (datas != null) {
            this.visitors = datas;
            notifyDataSetChanged();
        }
    }

    public void setDeleteMode() {
        // Each call flips the mode, and the full redraw shows or hides the selection icon on every
        // row.
        deleteMode = !deleteMode;
        if (deleteMode) deleteList.clear();
        notifyDataSetChanged();
    }

    public List<DBVisitor> getDeleteList() {
        return deleteList;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    class VisitorViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, dateView;
        private SimpleDraweeView avatarView;
        private ImageView selectedIcon;
        /**
         * Visitor from the latest setData. Click handlers read it at click time, so they always
         * act on the row now shown.
         */
        private DBVisitor visitor;

        public VisitorViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.tv_visitor_title);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.imgHead);
            dateView = (TextView) itemView.findViewById(R.id.tv_visitor_date);
            selectedIcon = (ImageView) itemView.findViewById(R.id.imgSelected);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteMode) {
                        // Routing through the icon keeps one place that edits deleteList and swaps
                        // the check image.
                        selectedIcon.performClick();
                    } else {
                        //查看大图
                        Intent intent = new Intent(activity, PicShowActivity.class);
                        // Passing the whole record requires DBVisitor to be Serializable or
                        // Parcelable for putExtra.
                        intent.putExtra("PARAM_MODEL", visitor);
                        ActivityUtils.startActivity(activity, intent);
                    }
                }
            });

            selectedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // contains and remove depend on DBVisitor equality. The icon changes in place
                    // without rebinding the row.
                    if (deleteList.contains(visitor)) {
                        deleteList.remove(visitor);
                        selectedIcon.setImageResource(R.drawable.icon_circle);
                    } else {
                        deleteList.add(visitor);
                        selectedIcon.setImageResource(R.drawable.icon_circle_checked);
                    }
                }
            });
        }

        public void setData(DBVisitor item) {
            visitor = item;
            if (visitor != null) {
                // SimpleDraweeView loads the avatar from the Uri parsed from the stored image
                // path.
                avatarView.setImageURI(Uri.parse(item.getImgPath()));

                // Selector visibility and check state are recomputed on every bind because holders
                // are recycled between rows.
                if (isDeleteMode()) {
                    selectedIcon.setVisibility(View.VISIBLE);
                    if (deleteList.contains(visitor)) {
                        selectedIcon.setImageResource(R.drawable.icon_circle_checked);
                    } else {
                        selectedIcon.setImageResource(R.drawable.icon_circle);
                    }
                } else {
                    selectedIcon.setVisibility(View.GONE);
                }

                titleView.setText(item.getTitle());
                dateView.setText(item.getDate());
            }
        }
    }
}
