/*
 * Drives a RecyclerView of MyHouseManageModel rows with an optional delete mode, in which each row
 * shows a selector circle. Rows are inflated from item_myhouse_manage. Each holder keeps the model
 * it was last bound to, so its click handlers add or remove that model in the shared deleteList
 * and swap the icon at once, without a list refresh. setDeleteMode flips the mode and redraws all
 * rows, and callers read the chosen models from getDeleteList.
 */
package com.ralrolin.gzsh.ui.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolin.biz.model.my.MyHouseManageModel;
import com.ralrolin.gzsh.R;

import java.util.ArrayList;
import java.util.List;

public class HouseManageAdapter extends RecyclerView.Adapter<HouseManageAdapter.HouseManageViewHolder> {

    private List<MyHouseManageModel> datas;

    private Activity activity;
    /**
     * Starts off, so rows first show no selector.
     */
    private boolean deleteMode = false;

    /**
     * Shared by every holder; holders test membership with contains, which uses the models'
     * equals.
     */
    private List<MyHouseManageModel> deleteList;

    public HouseManageAdapter(Activity activity) {
        this.activity = activity;
        this.deleteList = new ArrayList<MyHouseManageModel>();

        this.datas = new ArrayList<>();
    }

    @Override
    public HouseManageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        return new HouseManageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myhouse_manage, parent, false));
    }

    @Override
    public void onBindViewHolder(HouseManageViewHolder holder, int position) {
        holder.setData(datas.get(position));
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    public MyHouseManageModel getItem(int position) {
        return datas.get(position);
    }

    /**
     * A null list is ignored: the current rows stay and no refresh happens.
     */
    public void setDatas(List<MyHouseManageModel> datas) {
        if (datas != null) {
            this.datas = datas;
            notifyDataSetChanged();
        }
    }

    public List<MyHouseManageModel> getDatas() {
        return datas;
    }

    /**
     * Entering the mode clears earlier picks, so selection starts empty. Leaving keeps deleteList
     * as it was. Both ways rebind every row, so selectors show or hide.
     */
    public void setDeleteMode() {
        deleteMode = !deleteMode;
        if (deleteMode) {
            deleteList.clear();
        }
        notifyDataSetChanged();
    }

    public List<MyHouseManageModel> getDeleteList() {
        return deleteList;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }

    class HouseManageViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView phoneView;
        private TextView countView;
        private ImageView selectorView;

        /**
         * Updated on every bind; the click listeners created in bindViews read it when tapped.
         */
        private MyHouseManageModel model;

        public HouseManageViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            phoneView = (TextView) itemView.findViewById(R.id.tv_phone_number);
            countView = (TextView) itemView.findViewById(R.id.tv_iccard_count);
            selectorView = (ImageView) itemView.findViewById(R.id.iv_selector);

            // Tapping anywhere on the row toggles the same model as tapping the circle. The icon
            // is set here because no rebind follows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteList.contains(model)) {
                        deleteList.remove(model);
                        selectorView.setImageResource(R.drawable.icon_circle);
                    } else {
                        deleteList.add(model);
                        selectorView.setImageResource(R.drawable.icon_circle_checked);
                    }
                }
            });

            // Same toggle as the row handler, for taps that land on the circle itself.
            selectorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteList.contains(model)) {
                        deleteList.remove(model);
                        selectorView.setImageResource(R.drawable.icon_circle);
                    } else {
                        deleteList.add(model);
                        selectorView.setImageResource(R.drawable.icon_circle_checked);
                    }
                }
            });
        }

        /**
         * The holder keeps the bound item so click handlers act on the row's current model after
         * recycling. A null item leaves the previous texts in place. In delete mode the selector
         * follows deleteList membership.
         */
        public void setData(MyHouseManageModel item) {
            model = item;
            if (model != null) {
                if (deleteMode) {
                    // A recycled holder must have its icon set on every bind, since another
                    // model's state may still be showing.
                    selectorView.setImageResource(deleteList.contains(model) ? R.drawable.icon_circle_checked : R.drawable.icon_circle);
                    selectorView.setVisibility(View.VISIBLE);
                } else {
                    selectorView.setVisibility(View.GONE);
                }

                nameView.setText(item.getResident_alias());
                phoneView.setText(item.getMobile());
                // The card count is formatted into the txt_house_manage_item_count string
                // resource.
                countView.setText(activity.getString(R.string.txt_house_manage_item_count, item.getCard_count()));
            }
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            notifyDataSetChanged();
        }
    };
}
