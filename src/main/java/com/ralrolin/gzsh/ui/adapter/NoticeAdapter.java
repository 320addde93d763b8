/*
 * Lists property notices in a RecyclerView and offers a toggleable delete mode for multi-select.
 * In normal mode a row tap opens the notice detail screen. For an unread notice, the tap also
 * marks it read in memory, then on a pool thread writes the read state to the database, posts the
 * new unread count on EventBus and messages the handler to redraw. In delete mode a row tap is
 * forwarded to the selector icon, which adds the notice to deleteList or removes it; callers read
 * the selection through getDeleteList. A row is greyed and badged when the notice has status 5 or
 * its valid_end string sorts before the current time string.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrolin.biz.dao.db.PropertyNoticeDao;
import com.ralrolin.biz.model.property.NoticeModel;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.activity.PropertyDetailsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 消息主页适配器
 */
public class NoticeAdapter extends RecyclerView.Adapter<NoticeAdapter.NoticeViewHolder> {

    /**
     * Used as the context for starting the detail screen.
     */
    private Activity activity;
    /**
     * Notices picked in delete mode. The list is cleared each time delete mode is switched on and
     * kept when it is switched off.
     */
    private List<NoticeModel> deleteList;
    /**
     * Shown notices. setDatas replaces this reference, while addDatas and addDatasTop add into
     * whatever list is current, so a list passed to setDatas must be modifiable before those are
     * called.
     */
    private List<NoticeModel> notices;

    private boolean deleteMode = false;
    /**
     * Formats the current time for the string comparison against valid_end in setData.
     */
    private SimpleDateFormat dateFormat;
    /**
     * A no-argument Handler binds to the looper of the thread that builds the adapter. The pool
     * thread sends it a message so that notifyDataSetChanged runs on that thread rather than on
     * the worker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (notices.size() < 0) {
                deleteMode = false;
                deleteList.clear();
            }
            notifyDataSetChanged();
        }
    };

    public NoticeAdapter(Activity activity) {
        this.activity = activity;
        deleteList = new ArrayList<>();
        notices = new ArrayList<>();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    }

    @Override
    public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_property, parent, false));
    }

    @Override
    public void onBindViewHolder(NoticeViewHolder holder, int position) {
        holder.setData(notices.get(position));
    }

    @Override
    public int getItemCount() {
        return notices.size();
    }

    public void setDatas(List<NoticeModel> datas) {
        // A null list is ignored and no redraw happens.
        if (datas != null) {
            this.notices = datas;
            notifyDataSetChanged();
        }
    }

    public void addDatasTop(List<NoticeModel> datas) {
        if (datas != null) {
            // Inserts the batch at index 0 in its own order. For example, current [C, D] plus [A,
            // B] gives [A, B, C, D].
            this.notices.addAll(0, datas);
            notifyDataSetChanged();
        }
    }

    public void addDatas(List<NoticeModel> datas) {
        if (datas != null) {
            // Appends the batch after the current items, then redraws everything.
            this.notices.addAll(datas);
            notifyDataSetChanged();
        }
    }

    public void setDeleteMode() {
        // Each call flips the mode. Entering clears earlier selections, and the redraw shows or
        // hides every selector icon.
        deleteMode = !deleteMode;
        if (deleteMode) deleteList.clear();
        notifyDataSetChanged();
    }

    public List<NoticeModel> getDeleteList() {
        return deleteList;
    }

    public void setDeleteList(List<NoticeModel> deleteList) {
        // Replaces the selection list by reference, so later selector taps modify the list the
        // caller passed in.
        this.deleteList = deleteList;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    public List<NoticeModel> getDatas() {
        // Returns the live list, not a copy.
        return notices;
    }

    class NoticeViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, contentView, dateView, propertyView;
        private ImageView readIcon, statusIcon, selectorIcon;
        private NoticeModel notice;
        private RelativeLayout contentLayout;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            readIcon = (ImageView) itemView.findViewById(R.id.img_read);
            statusIcon = (ImageView) itemView.findViewById(R.id.txt_status);
            contentView = (TextView) itemView.findViewById(R.id.txt_content);
            dateView = (TextView) itemView.findViewById(R.id.txt_date);
            propertyView = (TextView) itemView.findViewById(R.id.txt_property);
            selectorIcon = (ImageView) itemView.findViewById(R.id.iv_selector);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.layout_content);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In delete mode a row tap behaves like tapping the selector, so the whole row
                    // toggles selection.
                    if (deleteMode) {
                        selectorIcon.performClick();
                    } else {
                        //跳转到物业详情页面
                        Intent intent = new Intent(activity, PropertyDetailsActivity.class);
                        intent.putExtra("PARAM_MODEL", notice);
                        ActivityUtils.startActivity(activity, intent);

                        //修改阅读状态
                        if (notice.getIs_click() == 0) {
                            notice.setIs_click(1);
                            //更新数据库
                            ThreadPoolUtil.execute(new Runnable() {
                                @Override
                                public void run() {
                                    String phone = SessionManager.getInstance().getCurrentUser().getPhone();
                                    PropertyNoticeDao.readNotice(notice, phone);

                                    //通知首页未读条数
                                    int count = PropertyNoticeDao.getAllUnReadProperty(SessionManager.getInstance().getCurrentUser().getPhone());
                                    BaseEvent event = new BaseEvent();
                                    event.setKey("event_bus_tag_property_unread");
                                    event.setObj(count);
                                    EventBus.getDefault().post(event);

                                    // handleMessage ignores the message value. Any message
                                    // triggers a full redraw, which hides this row's unread dot.
                                    handler.sendEmptyMessage(1);
                                }
                            });
                        }
                    }
                }
            });

            selectorIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // contains and remove depend on NoticeModel equality. The icon is updated
                    // directly here instead of rebinding the row.
                    if (deleteList.contains(notice)) {
                        deleteList.remove(notice);
                        selectorIcon.setImageResource(R.drawable.icon_circle);
                    } else {
                        deleteList.add(notice);
                        selectorIcon.setImageResource(R.drawable.icon_circle_checked);
                    }
                }
            });
        }

        public void setData(NoticeModel item) {
            notice = item;
            // A null item stores null and leaves the row's old content on screen.
            if (notice != null) {
                if (isDeleteMode()) {
                    selectorIcon.setVisibility(View.VISIBLE);
                    if (deleteList.contains(notice)) {
                        selectorIcon.setImageResource(R.drawable.icon_circle_checked);
                    } else {
                        selectorIcon.setImageResource(R.drawable.icon_circle);
                    }
                } else {
                    selectorIcon.setVisibility(View.GONE);
                }

                titleView.setText(item.getTitle());
                contentView.setText(item.getContent());
                // Only values longer than 10 characters are cut to their first 10, which is the
                // length of the yyyy-MM-dd pattern. Shorter or empty values leave the date text
                // untouched.
                if (!TextUtils.isEmpty(item.getCreated_at()) && item.getCreated_at().length() > 10) {
                    dateView.setText(item.getCreated_at().subSequence(0, "yyyy-MM-dd".length()));
                }
                // The community name is shown with the suffix 物业 appended.
                propertyView.setText(item.getCommunity_name() + "物业");

                // The row takes the expired style when status is 5 or when the current time string
                // compares greater than valid_end. String.compareTo works character by character,
                // so this matches time order only when both strings use the same fixed-width
                // yyyy-MM-dd HH:mm:ss layout.
                if (item.getStatus() == 5 || dateFormat.format(new Date()).compareTo(item.getValid_end()) > 0) {
                    statusIcon.setVisibility(View.VISIBLE);
                    contentLayout.setBackgroundResource(R.color.color_property_bg);
                } else {
                    statusIcon.setVisibility(View.GONE);
                    contentLayout.setBackgroundResource(R.color.white);
                }

                // The unread dot shows for any is_click value other than 1.
                if (item.getIs_click() == 1) {
                    readIcon.setVisibility(View.GONE);
                } else {
                    readIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
