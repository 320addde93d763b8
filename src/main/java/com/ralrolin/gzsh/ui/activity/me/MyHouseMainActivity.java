/*
 * Shows the signed-in user's rooms in a pull-to-refresh list fetched with ResidentApi.getRooms,
 * with separate views for an empty result and for no network. initViews sets up the list and both
 * message views and starts the first load. Swipe refresh, the retry button and an EventBus refresh
 * event all lead into loadRooms. A non-empty result is shown at once and also copied into
 * MyHouseDao for the current phone on a pool thread.
 */
package com.ralrolin.gzsh.ui.activity.me;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralrolin.biz.api.ResidentApi;
import com.ralrolin.biz.dao.db.MyHouseDao;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.home.RoomsResult;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.adapter.MyHouseAdapter;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.util.ViewUtil;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

/**
 * 我的房屋列表
 */
public class MyHouseMainActivity extends BaseFragmentActivity {
    private RelativeLayout contentLayout;

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private View noDataView;
    private View networkErrorView;
    private MyHouseAdapter adapter;

    /**
     * Set just before the request is sent and cleared in both onError and onResponse; while it is
     * true, further loadRooms calls send nothing, so only one request is in flight.
     */
    private boolean loadingRooms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        onUmEvent("GZ_APP_MY_MYHOUSE");

        // Paired with the unregister in onDestroy, so onEventMainThread receives refresh events
        // only while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myhouse;
    }

    private void initViews() {
        contentLayout = findView(R.id.layout_content);
        recyclerView = findView(R.id.open_byphone_other_listview);
        refreshLayout = findView(R.id.swipe_refresh_widget);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        adapter = new MyHouseAdapter(this);
        recyclerView.setAdapter(adapter);

        // Each visibility update in loadRooms shows exactly one of the list, this empty view and
        // the network error view, and hides the other two.
        noDataView = ViewUtil.getNomalErrorInfoView(this, contentLayout, 4);
        networkErrorView = ViewUtil.getNomalErrorInfoView(this, contentLayout, 3);

        noDataView.setVisibility(View.GONE);
        networkErrorView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.VISIBLE);
        ((Button) networkErrorView.getTag()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view's tag holds its retry Button. The spinner is turned on here
                // because a button tap, unlike a swipe, does not show it.
                refreshLayout.setRefreshing(true);
                loadRooms();
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadRooms();
            }
        });
        loadRooms();
    }

    private void loadRooms() {
        if (NetworkUtils.isNetworkConnected(this)) {
            if (!loadingRooms) {
                networkErrorView.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                // The list is shown again before sending, so a retry from the empty or error view
                // returns to the list with its spinner.
                refreshLayout.setVisibility(View.VISIBLE);

                loadingRooms = true;
                // The token is read from the session user on each call, so a reload uses whoever
                // is signed in at that moment.
                executeCmd(ResidentApi.getRooms(SessionManager.getInstance().getCurrentUser().getToken()), new ResponseCallback<RoomsResult>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        // On failure only the flag and the spinner are reset; the current list and
                        // views stay as they were.
                        loadingRooms = false;
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onResponse(final RoomsResult response) {
                        loadingRooms = false;
                        refreshLayout.setRefreshing(false);
                        // A null response also changes nothing but the spinner and the flag.
                        if (response != null) {
                            if (response != null && response.getData().size() > 0) {
                                adapter.setDatas(response.getData());
                                // The local copy is replaced on a pool thread. Every row for the
                                // phone is deleted before each room is saved with that phone set,
                                // so the store ends up matching this response: for example, 3
                                // cached rooms and 2 returned leave 2 rows.
                                ThreadPoolUtil.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String phone = SessionManager.getInstance().getCurrentUser().getPhone();
                                        MyHouseDao.delAllMyHouse(phone);
                                        for (DBMyHouse db : response.getData()) {
                                            db.setPhone(phone);
                                            MyHouseDao.saveMyHouseModel(db);
                                        }
                                    }
                                });
                                networkErrorView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.GONE);
                                refreshLayout.setVisibility(View.VISIBLE);
                            } else {
                                networkErrorView.setVisibility(View.GONE);
                                noDataView.setVisibility(View.VISIBLE);
                                refreshLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }, false);
            }
        } else {
            // With no connection nothing is sent and only the network error view shows; its retry
            // button calls back into this method.
            refreshLayout.setVisibility(View.GONE);
            noDataView.setVisibility(View.GONE);
            networkErrorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(BaseEvent event) {
        // Only this key triggers a reload; any other BaseEvent is ignored here.
        if (event != null && event.getKey().equals("event_bus_tag_refresh_home_house")) {
            loadRooms();
        }
    }
}
