/*
 * Shows the current user's property notices in a pull-to-refresh list. It reads notices cached in
 * the local database first and asks the server for notices by date when that cache is empty or the
 * user pulls to refresh. Database work runs on ThreadPoolUtil threads, and the results come back
 * to uiHandler as message 100 (cached list read), 101 (fetched notices saved, with the unread
 * count) or 102 (after a deletion). Each message updates the adapter and the empty view. The
 * date_time of the first fetched notice after sorting is kept in preferences per phone and becomes
 * the date of the next request. The toolbar delete action switches the adapter's delete mode; the
 * delete button removes the checked notices and posts the new unread count over EventBus.
 */
package com.ralrolin.gzsh.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralrolin.biz.api.NoticeApi;
import com.ralrolin.biz.dao.db.PropertyNoticeDao;
import com.ralrolin.biz.model.property.NoticeModel;
import com.ralrolin.biz.model.property.NoticeModelResult;
import com.ralrolin.core.utils.PreferenceStore;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.R;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.adapter.NoticeAdapter;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.util.NoticeDateComparator;
import com.ralrolin.gzsh.util.ViewUtil;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import de.greenrobot.event.EventBus;

import java.util.Collections;
import java.util.List;

/**
 * Open:物业通知
 */
public class PropertyActivity extends BaseFragmentActivity {

    private RelativeLayout contentLayout;
    private PreferenceStore prefs;
    private Button deleteButton;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    /**
     * Keeps loadNotices from starting a second request while one is running. It is set when a
     * request starts and cleared on error, on response and by every uiHandler message.
     */
    private boolean loading;
    private View emptyView;
    private NoticeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive refresh events; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        initToolbar();
    }

    /**
     * Besides the toolbar listener, builds the list, empty view and delete button and starts the
     * first database read. It uses the inherited toolbar and layout, so it runs after
     * super.onCreate.
     */
    private void initToolbar() {
        toolbar.setOnMenuItemClickListener(menuClickListener);

        contentLayout = (RelativeLayout) findViewById(R.id.layout_content);
        prefs = new PreferenceStore(activity, ApiConfig.appTag);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        // Stays hidden until the toolbar action turns delete mode on.
        deleteButton.setVisibility(View.GONE);
        recyclerView = (RecyclerView) findViewById(R.id.list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_widget);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NoticeAdapter(activity);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotices();
            }
        });
        // The spinner shows from the start; uiHandler stops it when the database read returns.
        refreshLayout.setRefreshing(true);

        emptyView = ViewUtil.getNomalErrorInfoView(activity, contentLayout, 5);
        emptyView.setVisibility(View.GONE);
        // If the cache turns out empty, uiHandler's message 100 goes on to the network load.
        loadLocalNotices();

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked the button does nothing and shows no dialog.
                if (adapter.getDeleteList().size() > 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
                    dialog.setMessage(R.string.txt_notice_right_delete_title);
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ThreadPoolUtil.execute(new Runnable() {
                                @Override
                                public void run() {
                                    // Each selected notice is deleted from the database under the
                                    // current user's phone before deleteSelected removes it from
                                    // the adapter on the main thread, where the list reads it, and
                                    // the list is told at once.
                                    for (NoticeModel noticeModel : adapter.getDeleteList()) {
                                        PropertyNoticeDao.delNotice(noticeModel, SessionManager.getInstance().getCurrentUser().getPhone());
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            deleteSelected();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                }
                            });
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.show();
                }
            }
        });
    }

    private void loadNotices() {
        if (!loading) {
            loading = true;

            // The key ends in the user's phone, so each user keeps their own date. Until
            // saveNotices has stored one, the default "1" is sent.
            String date = prefs.getString("GZ_SP_KEY_PROPERTY_DATE" + SessionManager.getInstance().getCurrentUser().getPhone(), "1");

            // Requests notices from the stored date with a count of "10". The token and phone both
            // come from the session's current user.
            executeCmd(NoticeApi.getNoticeListByDate(SessionManager.getInstance().getCurrentUser().getToken(), date, "10"), new ResponseCallback<NoticeModelResult>() {
                @Override
                public void onError(Request request, Exception e) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                }

                @Override
                public void onResponse(NoticeModelResult response) {
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    // Only code 1 counts as success; any other code or an error just stops the
                    // spinner and clears loading.
                    if (response.getCode() == 1) {
                        if (response.getData().size() > 0) {
                            saveNotices(response.getData());
                        } else {
                            // An empty result shows the empty view only if the list is empty too,
                            // so cached notices stay visible.
                            if (adapter.getDatas().size() <= 0) {
                                emptyView.setVisibility(View.VISIBLE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            }, false);
        }
    }

    private void loadLocalNotices() {
        getCommonDialogManager().lockLoadData_Block(getString(R.string.data_loading));
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Read on the worker thread; the list, which may be null, goes to uiHandler as
                // what 100.
                List<NoticeModel> list = PropertyNoticeDao.getAllNoticeModel(SessionManager.getInstance().getCurrentUser().getPhone());
                Message msg = new Message();
                msg.what = 100;
                msg.obj = list;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sorts the fetched list, stores each notice for the current phone and then counts unread
     * notices, all on a worker thread. The list and count reach uiHandler as what 101 with the
     * count in arg1.
     */
    private void saveNotices(final List<NoticeModel> list) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                Collections.sort(list, new NoticeDateComparator());
                for (int i = 0; i < list.size(); i++) {
                    NoticeModel noticeModel = list.get(i);
                    PropertyNoticeDao.saveNoticeModel(SessionManager.getInstance().getCurrentUser().getPhone(), noticeModel, false);
                    // Only the first notice after sorting sets the stored date, so the next
                    // loadNotices asks from that date_time.
                    if (i == 0) {
                        prefs.putString("GZ_SP_KEY_PROPERTY_DATE" + SessionManager.getInstance().getCurrentUser().getPhone(), noticeModel.getDate_time(), true);
                    }
                }
                // Counted after every save so the figure includes the notices just stored.
                int unreadCount = PropertyNoticeDao.getAllUnReadProperty(SessionManager.getInstance().getCurrentUser().getPhone());
                Message msg = new Message();
                msg.what = 101;
                msg.obj = list;
                msg.arg1 = unreadCount;
                uiHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created with no looper argument while the activity is built on the main thread, so every
     * message is handled there. Each message clears loading, the blocking dialog and the spinner
     * before the case runs.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            loading = false;
            getCommonDialogManager().unLockLoadData_Block();
            refreshLayout.setRefreshing(false);
            switch (msg.what) {
                case 100: {
                    List<NoticeModel> response = (List<NoticeModel>) msg.obj;
                    // A null list from the database leaves the adapter's data as it was.
                    if (response != null) {
                        adapter.setDatas(response);
                    }

                    // An empty cache, as on a first visit, falls through to a server fetch.
                    if (adapter.getItemCount() <= 0) {
                        loadNotices();
                    }
                    break;
                }
                case 101: {
                    // The unread count from arg1 is posted under "event_bus_tag_property_unread"
                    // for other screens.
                    BaseEvent baseEvent = new BaseEvent();
                    baseEvent.setKey("event_bus_tag_property_unread");
                    baseEvent.setObj(msg.arg1);
                    EventBus.getDefault().post(baseEvent);
                    List<NoticeModel> response = (List<NoticeModel>) msg.obj;
                    // Fetched notices are added above the ones already shown, not in place of
                    // them.
                    adapter.addDatasTop(response);
                    if (adapter.getDatas().size() <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    break;
                }
                case 102: {
                    if (adapter.getDatas().size() <= 0) {
                        // Once deletion leaves the list empty, this calls the same setDeleteMode
                        // the toolbar action uses and hides the delete button.
                        adapter.setDeleteMode();
                        deleteButton.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (recyclerView != null) {
            recyclerView.clearOnScrollListeners();
        }
    }

    private Toolbar.OnMenuItemClickListener menuClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    // Delete mode is offered only when the list has items. The button follows the
                    // adapter's mode after the call, so the same action can hide it again.
                    if (adapter.getItemCount() > 0) {
                        adapter.setDeleteMode();
                        deleteButton.setVisibility(adapter.isDeleteMode() ? View.VISIBLE : View.GONE);
                    }
                    break;
            }
            return true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_house_notice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs on the main thread after the database deletes. It takes the checked notices out of the
     * adapter's data and clears the selection. A worker thread then recounts unread notices, posts
     * the count and sends 102 so uiHandler updates the empty state.
     */
    private void deleteSelected() {
        if (adapter.isDeleteMode()) {
            if (adapter.getDeleteList().size() > 0) {
                adapter.getDatas().removeAll(adapter.getDeleteList());
                adapter.getDeleteList().clear();
                ThreadPoolUtil.execute(new Runnable() {
                    @Override
                    public void run() {
                        int unreadCount = PropertyNoticeDao.getAllUnReadProperty(SessionManager.getInstance().getCurrentUser().getPhone());
                        BaseEvent baseEvent = new BaseEvent();
                        baseEvent.setKey("event_bus_tag_property_unread");
                        baseEvent.setObj(unreadCount);
                        EventBus.getDefault().post(baseEvent);
                        uiHandler.sendEmptyMessage(102);
                    }
                });
            }
        }
    }

    /**
     * EventBus calls this on the main thread. PropertyDetailsActivity posts
     * "event_bus_tag_property_fresh" after deleting a notice, and this reloads the list from the
     * database.
     */
    public void onEventMainThread(BaseEvent baseEvent) {
        if (baseEvent != null) {
            if (baseEvent.getKey().equals("event_bus_tag_property_fresh")) {
                loadLocalNotices();
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_property;
    }
}
