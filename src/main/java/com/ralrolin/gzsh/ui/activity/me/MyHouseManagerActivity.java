/*
 * Lists the residents registered to one room and lets the user delete several of them after
 * confirming. The room's address, id and community id arrive as intent extras and are read,
 * together with the session token, before loadHouseholds fetches the list. The toolbar delete item
 * toggles the adapter's delete mode and, with it, the delete button. The button opens a
 * confirmation dialog whose OK runs deleteSelectedResidents on the adapter's selected rows. A
 * successful deletion sets dataChanged, so finishWithResult, reached from the back key and from
 * toolbar navigation, returns RESULT_OK to the caller.
 */
package com.ralrolin.gzsh.ui.activity.me;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolin.biz.api.ResidentApi;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.my.MyHouseManageModel;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.adapter.HouseManageAdapter;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import java.util.List;

/**
 * 房屋住户管理
 */
public class MyHouseManagerActivity extends BaseFragmentActivity {
    private RecyclerView recyclerView;
    private HouseManageAdapter adapter;
    private Button deleteButton;

    private String token = "";
    private String roomId = "";
    private String communityId = "";

    private String unusedText = "";
    private String address = "";
    /**
     * Set only after the server confirms a deletion; finishWithResult reads it to decide whether
     * to report RESULT_OK.
     */
    private boolean dataChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();
        onUmEvent("GZ_APP_MY_MYHOUSE_MANAGER");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myhouse_manager;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        address = intent.getStringExtra("param_address");
        roomId = intent.getStringExtra("param_room_id");
        communityId = intent.getStringExtra("param_community_id");
        // The token is taken once here and reused for both the list request and the delete
        // request.
        token = SessionManager.getInstance().getCurrentUser().getToken();
    }

    private void initViews() {
        // Navigation goes through finishWithResult, like the back key, so a deletion is reported
        // however the user leaves.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Extras must be read before loadHouseholds below, which sends roomId, token and
        // communityId.
        readIntentExtras();

        TextView addressText = findView(R.id.tv_address);
        addressText.setText(address);
        deleteButton = findView(R.id.btn_delete);
        recyclerView = findView(R.id.listview);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setHasFixedSize(true);
        adapter = new HouseManageAdapter(this);

        recyclerView.setAdapter(adapter);

        toolbar.setOnMenuItemClickListener(menuItemClickListener);

        loadHouseholds();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog appears only when at least one row is selected, so
                // deleteSelectedResidents never runs on an empty selection. The analytics event
                // below is logged on every tap.
                if (adapter.getDeleteList().size() > 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(MyHouseManagerActivity.this);
                    dialog.setTitle(getString(R.string.txt_notice_delete_title));
                    dialog.setMessage(R.string.txt_notice_delete_content);
                    dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            deleteSelectedResidents();
                            onUmEvent("GZ_APP_MY_MYHOUSE_MANAGER_DEL_OK");
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), null);
                    dialog.show();
                }
                onUmEvent("GZ_APP_MY_MYHOUSE_MANAGER_DEL");
            }
        });
    }

    private void loadHouseholds() {
        executeCmd(ResidentApi.getHouseHoldsList(roomId, token, communityId), new ResponseCallback<List<MyHouseManageModel>>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(List<MyHouseManageModel> response) {
                        // A null or empty list leaves the adapter unchanged, and errors are
                        // ignored.
                        if (response != null && response.size() > 0) {
                            adapter.setDatas(response);
                        }
                    }
                }

        );
    }

    private void deleteSelectedResidents() {
        // Ids are joined with a trailing comma that the substring then drops: selected ids 7 and 9
        // build "7,9," and send "7,9". With nothing selected, substring(0, -1) would throw, so
        // callers must ensure there is a selection.
        StringBuilder residentIds = new StringBuilder();
        for (MyHouseManageModel item : adapter.getDeleteList()) {
            residentIds.append(item.getId() + ",");
        }

        executeCmd(ResidentApi.deleteResidentIds(roomId, token, communityId, residentIds.substring(0, residentIds.length() - 1).toString()),
                new ResponseCallback<BaseResult>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    }

                    @Override
                    public void onResponse(BaseResult response) {
                        // Code 12001 takes the success path; any other code shows the server's
                        // message and leaves the list as it was.
                        if (response.getCode() == 12001) {
                            // The deleted rows are removed from the adapter's own data, and the
                            // selection is cleared before redrawing, so the next deletion starts
                            // from an empty selection.
                            adapter.getDatas().removeAll(adapter.getDeleteList());
                            adapter.getDeleteList().clear();
                            adapter.notifyDataSetChanged();
                            // If the last row was just deleted, delete mode is turned off and the
                            // button hidden, since nothing is left to select.
                            if (adapter.getItemCount() <= 0 && adapter.isDeleteMode()) {
                                adapter.setDeleteMode();// 关闭删除模式
                                deleteButton.setVisibility(View.GONE);
                            }
                            showMessage("删除成功!");
                            dataChanged = true;
                        } else {
                            showMessage(response.getMsg());
                        }
                    }
                });
    }

    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    // Toggling is refused on an empty list; the button's visibility follows
                    // whatever isDeleteMode reports after the call.
                    if (adapter.getItemCount() > 0) {
                        adapter.setDeleteMode();// 切换删除模式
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

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled on key down and consumed, so finishWithResult runs instead of the
        // default finish.
        if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            finishWithResult();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void finishWithResult() {
        if (dataChanged) {
            setResult(RESULT_OK);
        }
        finish();
    }
}
