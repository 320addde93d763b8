/*
 * Shows house-right notices in a RecyclerView and lets the user either accept a pending notice or,
 * in delete mode, pick notices for removal. Each holder keeps its bound model. The selector and
 * the whole row share one toggle path, which edits the shared deleteList and flips the icon in
 * place. Accepting calls the server through the owning HouseRightNoticeActivity's executeCmd. The
 * callback then either updates the notice, refreshes the list and posts an EventBus event, or
 * shows the server message and may hand the notice to the activity for deletion.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolin.biz.api.HouseNoticeApi;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.my.HouseRightNoticeModel;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.activity.me.HouseRightNoticeActivity;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 房屋通知
 */
public class HouseNoticeAdapter extends RecyclerView.Adapter<HouseNoticeAdapter.HouseNoticeViewHolder> {
    private List<HouseRightNoticeModel> datas;

    /**
     * Typed as HouseRightNoticeActivity rather than a plain Activity because acceptNotice needs
     * its executeCmd, deleteHouseRightNotice and onUmEvent methods.
     */
    private HouseRightNoticeActivity activity;
    private boolean deleteMode = false;

    private List<HouseRightNoticeModel> deleteList;

    public HouseNoticeAdapter(HouseRightNoticeActivity activity) {
        this.activity = activity;
        deleteList = new ArrayList<>();

        this.datas = new ArrayList<>();
    }

    @Override
    public HouseNoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HouseNoticeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_house_notice, parent, false));
    }

    @Override
    public void onBindViewHolder(HouseNoticeViewHolder holder, int position) {
        holder.setData(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * A null list keeps the current rows, but the list is refreshed in either case.
     */
    public void setDatas(List<HouseRightNoticeModel> datas) {
        if (datas != null) {
            this.datas = datas;
        }
        notifyDataSetChanged();
    }

    public List<HouseRightNoticeModel> getDatas() {
        return datas;
    }

    public void setDeleteMode() {
        // With no notices the call does nothing, so the mode cannot be switched on over an empty
        // list. Entering clears earlier picks; leaving keeps them.
        if (datas.size() > 0) {
            deleteMode = !deleteMode;
            if (deleteMode) {
                deleteList.clear();
            }
            notifyDataSetChanged();
        }
    }

    public List<HouseRightNoticeModel> getDeleteList() {
        return deleteList;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }


    class HouseNoticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView contentView;
        private TextView addressView;
        private TextView statusView;
        private Button actionButton;
        private ImageView selectorView;
        private HouseRightNoticeModel model;

        public HouseNoticeViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            contentView = (TextView) itemView.findViewById(R.id.txt_content);
            addressView = (TextView) itemView.findViewById(R.id.txt_address);
            statusView = (TextView) itemView.findViewById(R.id.txt_status);
            actionButton = (Button) itemView.findViewById(R.id.btn_status);
            selectorView = (ImageView) itemView.findViewById(R.id.iv_selector);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Row taps are forwarded to the selector, so both go through the iv_selector
                    // case of onClick.
                    selectorView.performClick();
                }
            });

            // The holder itself handles the button and the selector, telling them apart by view
            // id.
            actionButton.setOnClickListener(this);
            selectorView.setOnClickListener(this);
        }

        public void setData(HouseRightNoticeModel data) {
            model = data;
            if (data != null) {
                addressView.setText(data.getData().getRoom_address());
                // Operator and content are joined with no separator and wrapped in a single font
                // tag, so Html.fromHtml renders the whole text in one colour.
                contentView.setText(Html.fromHtml("<font color = \"#828791\">" + data.getData().getOperator() + data.getData().getContent() + "</font>"));
                // Delete mode hides both the accept button and the status label, so the row shows
                // only text and the selector.
                if (deleteMode) {
                    actionButton.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);

                    selectorView.setVisibility(View.VISIBLE);
                    if (deleteList.contains(data)) {
                        selectorView.setImageResource(R.drawable.icon_circle_checked);
                    } else {
                        selectorView.setImageResource(R.drawable.icon_circle);
                    }

                } else {
                    selectorView.setVisibility(View.GONE);

                    // Status "3" shows the accept button instead of a label; "1", "2" and "4" each
                    // pick their own label text and colour.
                    if (data.getData().getStatus().equals("3")) {
                        actionButton.setVisibility(View.VISIBLE);
                        statusView.setVisibility(View.GONE);
                    } else {
                        actionButton.setVisibility(View.GONE);
                        statusView.setVisibility(View.VISIBLE);
                        if (data.getData().getStatus().equals("1")) {
                            statusView.setText(R.string.txt_notice_added);
                            // Colours are resolved through the application instance, so binding
                            // does not depend on the activity.
                            statusView.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.colorPrimary));
                        } else if (data.getData().getStatus().equals("2")) {
                            statusView.setText(R.string.txt_notice_refuse);
                            statusView.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.common_text_small_black_color));
                        } else if (data.getData().getStatus().equals("4")) {
                            statusView.setText(R.string.txt_notice_deleteed);
                            statusView.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.common_text_small_black_color));
                        }
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.btn_status:
                    acceptNotice();
                    break;

                case R.id.iv_selector:
                    // The icon is changed here directly, since toggling does not trigger a rebind.
                    if (deleteList.contains(model)) {
                        deleteList.remove(model);
                        selectorView.setImageResource(R.drawable.icon_circle);
                    } else {
                        deleteList.add(model);
                        selectorView.setImageResource(R.drawable.icon_circle_checked);
                    }
                    break;

                default:
                    break;
            }
        }

        private void acceptNotice() {
            // Without an activity, no request is sent and no event is recorded.
            if (activity != null) {
                // The reply acts on the notice tapped, even if this row is bound to another by then.
                final HouseRightNoticeModel notice = model;
                // The request carries the current user's token, the notice's invite id and the
                // fixed value "1".
                activity.executeCmd(HouseNoticeApi.dealHouseRightNotice(SessionManager.getInstance().getCurrentUser().getToken(), notice.getData().getInvite_id(), "1"), new BaseResultCallback<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult response) {
                        // On code 12001 the notice is set to status "1" in memory, so its next
                        // bind shows the added label. The whole list is then refreshed, and
                        // subscribers get a dealHouseRightNotice event.
                        if (response.getCode() == 12001) {
                            notice.getData().setStatus("1");
                            HouseNoticeAdapter.this.notifyDataSetChanged();
                            EventBus.getDefault().post(new BaseEvent("dealHouseRightNotice"));
                        } else {
                            // Any other code shows the server's message to the user.
                            if (activity != null) {
                                ToastUtil.show(activity, response.getMsg());
                            }

                            // Code 12011 also adds the notice to deleteList and asks the activity
                            // to delete it by its id.
                            if (response.getCode() == 12011) {
                                deleteList.add(notice);
                                activity.deleteHouseRightNotice(notice.getId());
                            }
                        }
                    }
                });

                // Recorded as soon as the request is issued, before any reply, so it counts taps
                // rather than completed acceptances.
                activity.onUmEvent("GZ_APP_MY_HOUSE_NOTICE_ACCPET");
            }
        }
    }
}
