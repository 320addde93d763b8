/*
 * Shows the signed-in user's houses in a RecyclerView and handles the four action buttons on each
 * row. The owning MyHouseMainActivity supplies resources, analytics events, request execution and
 * the context for starting screens. setDatas swaps in the list, and each view holder keeps the
 * DBMyHouse it last bound. Its click handler either opens a related screen with that house as
 * extras or, for the default button, calls the set-default API. On the success code the adapter
 * clears the default flag on every house in its list, marks the tapped one, redraws, and posts an
 * event so the home page reloads its house.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolin.biz.api.HouseNoticeApi;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.activity.me.MyHouseDelActivity;
import com.ralrolin.gzsh.ui.activity.me.MyHouseMainActivity;
import com.ralrolin.gzsh.ui.activity.me.MyHouseManagerActivity;
import com.ralrolin.gzsh.ui.activity.open.OpenByPhoneActivity;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 我的房屋地址
 */
public class MyHouseAdapter extends RecyclerView.Adapter<MyHouseAdapter.MyHouseViewHolder> {

    /**
     * Backing list that starts empty. setDatas replaces the reference instead of copying, so later
     * changes the caller makes to that list appear after the next notify.
     */
    private List<DBMyHouse> houses;
    /**
     * Host screen, used here for dimensions, analytics events, starting activities and running the
     * set-default request.
     */
    private MyHouseMainActivity activity;

    public MyHouseAdapter(MyHouseMainActivity activity) {
        this.houses = new ArrayList<>();
        this.activity = activity;
    }

    @Override
    public MyHouseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new MyHouseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myhouse, parent, false));
    }

    @Override
    public void onBindViewHolder(MyHouseViewHolder holder, int position) {
        // setData accepts a null element, so a null entry in the list does not throw here.
        holder.setData(houses.get(position));
    }

    @Override
    public int getItemCount() {
        return houses.size();
    }

    public void setDatas(List<DBMyHouse> datas) {
        // A null argument keeps the current list but still triggers a full redraw.
        if (datas != null) this.houses = datas;
        notifyDataSetChanged();
    }

    /**
     * One row of the list. The holder is its own click listener for all four buttons, and onClick
     * dispatches on the view id.
     */
    class MyHouseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView typeText, addressText, defaultButton, managerButton, powerButton, deleteButton;
        /**
         * House from the most recent setData. Click handlers read this field at click time, so
         * after recycling they act on the row now shown.
         */
        private DBMyHouse house;

        public MyHouseViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            typeText = (TextView) itemView.findViewById(R.id.tv_type);
            addressText = (TextView) itemView.findViewById(R.id.open_byphone_other_tv_address);
            defaultButton = (TextView) itemView.findViewById(R.id.tv_set_default);
            managerButton = (TextView) itemView.findViewById(R.id.tv_manager);
            powerButton = (TextView) itemView.findViewById(R.id.tv_set_power);
            deleteButton = (TextView) itemView.findViewById(R.id.tv_delete);

            // Listeners are attached once per holder, not on every bind, because they look up the
            // current house when clicked.
            defaultButton.setOnClickListener(this);
            managerButton.setOnClickListener(this);
            powerButton.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        public void setData(DBMyHouse data) {
            house = data;
            // A null item stores null in house but leaves the previous texts, visibilities and
            // icon in place.
            if (data != null) {
                // The address line is whatever DBMyHouse.toString returns. The same string is sent
                // to the manager screen.
                addressText.setText(data.toString());

                // An is_owner value of 1 means owner: owners get the manage button and no delete
                // button. Any other value is treated as a holder, who can delete but not manage.
                if (data.getIs_owner() == 1) {
                    typeText.setText(R.string.txt_myhouse_owner);
                    managerButton.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                } else {
                    typeText.setText(R.string.txt_myhouse_holder);
                    deleteButton.setVisibility(View.VISIBLE);
                    managerButton.setVisibility(View.GONE);
                }

                // Icon size in pixels from the 15dip dimension. setCompoundDrawables draws with
                // the bounds already set on the drawable, so setBounds must be called first.
                int w = (int) activity.getResources().getDimension(R.dimen.dimen_dip_15);

                // A filled circle marks the default house and an empty circle marks the others.
                // Both use the same w by w bounds and sit to the left of the text.
                if (data.getIs_default() == 1) {
                    Drawable drawable = ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.icon_circle_checked);
                    drawable.setBounds(0, 0, w, w);
                    defaultButton.setCompoundDrawables(drawable, null, null, null);
                } else {
                    Drawable drawable = ContextCompat.getDrawable(MyApplication.getInstance(), R.drawable.icon_circle);
                    drawable.setBounds(0, 0, w, w);
                    defaultButton.setCompoundDrawables(drawable, null, null, null);
                }
            }
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.tv_set_default:
                    //设置默认
                    if (house.getIs_default() != 1) {
                        setDefaultHouse();
                        activity.onUmEvent("GZ_APP_MY_MYHOUSE_SET_DEFAULT");
                    }
                    break;
                case R.id.tv_delete:
                    //删除房产
                    Intent delIntent = new Intent(activity, MyHouseDelActivity.class);
                    // The whole house goes as an extra, which requires DBMyHouse to be
                    // Serializable or Parcelable for putExtra.
                    delIntent.putExtra("PARAM_MODEL", house);
                    ActivityUtils.startActivity(activity, delIntent);
                    break;
                case R.id.tv_manager:
                    //房屋管理
                    Intent managerIntent = new Intent(activity, MyHouseManagerActivity.class);
                    // The manager screen receives only the room id, the community id and the
                    // display address, not the model.
                    managerIntent.putExtra("param_room_id", house.getRoom_id());
                    managerIntent.putExtra("param_community_id", house.getCommunity_id());
                    managerIntent.putExtra("param_address", house.toString());
                    ActivityUtils.startActivity(activity, managerIntent);
                    break;
                case R.id.tv_set_power:
                    //有关按键开锁联系我们
                    Intent openByPhoneIntent = new Intent(activity, OpenByPhoneActivity.class);
                    openByPhoneIntent.putExtra("param_house", house);
                    ActivityUtils.startActivity(activity, openByPhoneIntent);
                    activity.onUmEvent("GZ_APP_MY_MYHOUSE_TO_CONTACT");
                    break;
            }
        }

        /**
         * 设置默认房屋
         */
        private void setDefaultHouse() {
            // Without an activity there is nothing to run the request, so the tap is dropped.
            if (activity != null) {
                // The token comes from the current session user. executeCmd runs the call and
                // hands the parsed result to this callback.
                activity.executeCmd(HouseNoticeApi.setDefaultRoom(SessionManager.getInstance().getCurrentUser().getToken(), house.getRoom_id()), new BaseResultCallback<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult response) {
                        // 12001 is the only code treated as success. Any other code shows the
                        // server's message as a toast and leaves every flag unchanged.
                        if (response.getCode() == 12001) {
                            //修改成功
                            for (DBMyHouse other : houses) {
                                // Clearing every row first leaves exactly one default in the local
                                // list. With three houses where the second was default and the
                                // third is tapped, the flags go from 0,1,0 to 0,0,1.
                                other.setIs_default(0);
                            }
                            house.setIs_default(1);
                            // A full refresh is needed because two rows change: the old default
                            // and the new one.
                            notifyDataSetChanged();

                            //通知首页刷新房屋
                            BaseEvent event = new BaseEvent("event_bus_tag_refresh_home_house");
                            // The home screen listens for this tag to reload the house it shows.
                            EventBus.getDefault().post(event);
                        } else {
                            ToastUtil.show(MyApplication.getInstance(), response.getMsg());
                        }
                    }
                });
            }
        }
    }
}
