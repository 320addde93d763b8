/*
 * Lists visitor records stored locally for the current user's phone and lets the user delete
 * selected ones. On creation a pool thread marks all of that phone's visitors as read and then
 * posts event_bus_tag_refresh_vistor on EventBus. Loading and deletion both run on pool threads
 * behind a blocking loading dialog. Each stores its result in the shared visitors field and then
 * signals handler, which on the main thread closes the dialog, switches between the list and the
 * empty view, and rebinds the adapter. The toolbar delete item toggles delete mode and the delete
 * button.
 */
package com.ralrolin.gzsh.ui.activity.me;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralrolin.biz.dao.db.VisitorDao;
import com.ralrolin.biz.dao.db.model.DBVisitor;
import com.ralrolin.core.utils.ThreadPoolUtil;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.adapter.VisitorAdapter;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.util.ViewUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class VisitorActivity extends BaseFragmentActivity {
    private RelativeLayout contentLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private VisitorAdapter adapter;


    /**
     * Written by the pool threads in loadVisitors and deleteSelected and read by handler; each
     * writer finishes its update before sending the message, so handler sees the new contents.
     */
    private List<DBVisitor> visitors;

    private Button deleteButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThreadPoolUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                VisitorDao.setReadAllVisitor(SessionManager.getInstance().getCurrentUser().getPhone());
                // Posted only after setReadAllVisitor returns, so the event follows the stored
                // change.
                EventBus.getDefault().post(new BaseEvent("event_bus_tag_refresh_vistor"));
            }
        });


        initToolbar();
    }

    private void initToolbar() {
        contentLayout = findView(R.id.layout_content);
        recyclerView = findView(R.id.open_byphone_other_listview);

        recyclerView = findView(R.id.list);
        deleteButton = findView(R.id.btn_delete);
        deleteButton.setVisibility(View.GONE);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);

        adapter = new VisitorAdapter(this);
        recyclerView.setAdapter(adapter);

        emptyView = ViewUtil.getNomalErrorInfoView(this, contentLayout, 6);

        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);


        toolbar.setOnMenuItemClickListener(menuItemClickListener);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing selected, a toast is shown instead of the confirmation dialog.
                if (adapter.getDeleteList().size() > 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(VisitorActivity.this);
                    dialog.setTitle(getString(R.string.txt_visitor_delete_title));
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteSelected();
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.show();
                } else {
                    showMessage(R.string.txt_delete_no_data);
                }
            }
        });
        loadVisitors();
    }

    private void deleteSelected() {
        // The blocking dialog opened here is closed in handler, which this method reaches through
        // its message.
        getCommonDialogManager().lockLoadData_Block(getString(R.string.data_loading));
        ThreadPoolUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                // Each selected record is deleted from the database, then the same records are
                // removed from visitors, so handler can rebind without reading the database again.
                for (DBVisitor visitor : adapter.getDeleteList()) {
                    VisitorDao.delDBVisitor(visitor);
                }
                visitors.removeAll(adapter.getDeleteList());
                handler.sendEmptyMessage(0);
            }
        });
    }

    private void loadVisitors() {
        getCommonDialogManager().lockLoadData_Block(getString(R.string.data_loading));
        ThreadPoolUtil.executeMore(new Runnable() {
            @Override
            public void run() {
                visitors = VisitorDao.getAllVisitorByPhone(SessionManager.getInstance().getCurrentUser().getPhone());
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Created without a Looper argument while the activity is being built on the main thread, so
     * handleMessage runs there and may touch views. It serves both loadVisitors and
     * deleteSelected, which each send message 0.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getCommonDialogManager().unLockLoadData_Block();

            // An empty result turns off delete mode if it is on, hides the button, and shows the
            // empty view in place of the list.
            if (visitors.size() <= 0) {
                if (adapter.isDeleteMode()) {
                    adapter.setDeleteMode();
                    deleteButton.setVisibility(View.GONE);
                }
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // The selection is cleared before rebinding, so rows just deleted are not deleted
            // again by the next tap on the button.
            adapter.getDeleteList().clear();
            adapter.setDatas(visitors);
        }
    };

    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    // Delete mode is toggled only while the list is visible and non-empty, so it
                    // cannot be entered over the empty view.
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_house_notice, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_visitor;
    }

}
