/*
 * Shows the signed-in user's house right notices in a list and lets the user delete a selection of
 * them. The screen shows one of three states: the list, an empty view or an error view.
 * loadNotices and the delete callback switch between them by setting all three views' visibility
 * together. Loaded notices go to HouseNoticeAdapter and are also saved locally on a background
 * thread. The toolbar delete action switches the adapter into delete mode and shows a delete
 * button. After confirmation that button sends the selected ids to the server and removes them
 * from the adapter on success.
 */
package com.ralrolin.gzsh.ui.activity.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralrolin.biz.api.HouseNoticeApi;
import com.ralrolin.biz.dao.db.HouseRightNoticeDao;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.my.HouseRightNoticeModel;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.adapter.HouseNoticeAdapter;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;
import com.ralrolin.gzsh.util.ViewUtil;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import java.util.List;

public class HouseRightNoticeActivity extends BaseFragmentActivity {
    private RelativeLayout contentLayout;
    private RecyclerView recyclerView;
    private HouseNoticeAdapter adapter;
    private View errorView;
    private View emptyView;
    private Button deleteButton;

    /**
     * The delete action only acts when the list has items and is the visible state, so it does
     * nothing on the empty or error view. The delete button's visibility follows isDeleteMode as
     * read after setDeleteMode.
     */
    private Toolbar.OnMenuItemClickListener menuClickListener = new Toolbar.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_delete:
                    if (adapter.getItemCount() > 0 && recyclerView.getVisibility() == View.VISIBLE) {
                        adapter.setDeleteMode();
                        deleteButton.setVisibility(adapter.isDeleteMode() ? View.VISIBLE : View.GONE);
                    }
                    break;
            }
            return true;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        onUmEvent("GZ_APP_MY_HOUSE_NOTICE");
    }

    private void initToolbar() {
        contentLayout = findView(R.id.layout_content);
        recyclerView = findView(R.id.list);
        deleteButton = findView(R.id.btn_delete);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new HouseNoticeAdapter(this);
        recyclerView.setAdapter(adapter);

        toolbar.setOnMenuItemClickListener(menuClickListener);

        // The empty and error views are created inside contentLayout and hidden at first, leaving
        // the list as the starting state.
        emptyView = ViewUtil.getNomalErrorInfoView(this, contentLayout, 2);
        errorView = ViewUtil.getNomalErrorInfoView(this, contentLayout, 3);
        emptyView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);

        recyclerView.setVisibility(View.VISIBLE);

        ((Button) errorView.getTag()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view's tag holds its retry button, which reloads the whole list.
                loadNotices();
            }
        });

        loadNotices();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                // With nothing selected a message is shown instead of the confirmation dialog.
                if (adapter.getDeleteList().size() > 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(HouseRightNoticeActivity.this);
                    dialog.setMessage(R.string.txt_notice_right_delete_title);
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Ids are joined with a trailing comma, e.g. selected ids 5 and 9 give
                            // "5,9,".
                            StringBuilder ids = new StringBuilder();
                            for (HouseRightNoticeModel model : adapter.getDeleteList()) {
                                ids.append(model.getId()).append(",");
                            }
                            deleteHouseRightNotice(ids.toString());
                        }
                    });

                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.show();
                } else {
                    showMessage(R.string.txt_delete_no_data);
                }

            }
        });

        // Hidden until the delete action puts the adapter in delete mode.
        deleteButton.setVisibility(View.GONE);
    }

    public void deleteHouseRightNotice(String id) {
        executeCmd(HouseNoticeApi.deleteHouseRightNotice(
                        SessionManager.getInstance().getCurrentUser().getToken(),
                        id),
                new BaseResultCallback<BaseResult>() {
                    @Override
                    public void onResponse(BaseResult response) {
                        // Only code 1 changes the list: the selected models are removed from the
                        // adapter data and the selection is cleared. The server message is shown
                        // whatever the code.
                        if (response.getCode() == 1) {
                            adapter.getDatas().removeAll(adapter.getDeleteList());
                            adapter.getDeleteList().clear();

                            // When the last item was deleted, setDeleteMode is called again, the
                            // delete button is hidden and the screen switches to the empty state.
                            if (adapter.getDatas().size() <= 0) {
                                adapter.setDeleteMode();

                                deleteButton.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                errorView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        showMessage(response.getMsg());
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_house_notice, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_house_notice;
    }

    private void loadNotices() {
        // Without a connection no request is made and the error view is shown. With one, the list
        // state is set before the request, so a retry clears an earlier error or empty view.
        if (NetworkUtils.isNetworkConnected(this)) {
            errorView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            executeCmd(HouseNoticeApi.getHouseRightNotice(SessionManager.getInstance().getCurrentUser().getToken()),
                    new ResponseCallback<List<HouseRightNoticeModel>>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            recyclerView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.GONE);
                            errorView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onResponse(List<HouseRightNoticeModel> response) {
                            // A null or empty list shows the empty view; a non-empty one replaces
                            // the adapter data and is cached. The list view stays visible from
                            // before the request.
                            if (response != null && response.size() > 0) {
                                adapter.setDatas(response);
                                cacheNotices(response);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                                errorView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.GONE);
                            }

                        }
                    });
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    // Stores the loaded notices locally on a background thread.
    private void cacheNotices(final List<HouseRightNoticeModel> list) {
        ThreadPoolUtil.execute(new Runnable() {
            @Override
            public void run() {
                // Each notice is saved with the current user's phone, read inside the background
                // task when it runs, and the constant 1.
                for (int i = 0; i < list.size(); i++) {
                    HouseRightNoticeDao.saveNoticeModel(list.get(i),
                            SessionManager.getInstance().getCurrentUser().getPhone(),
                            1);
                }
            }
        });
    }
}
