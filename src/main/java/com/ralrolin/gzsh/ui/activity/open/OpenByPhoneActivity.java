/*
 * Shows who has been invited to open a house's door by phone and lets the user invite someone else
 * by phone number and name. onCreate reads the house and the current user's token, then loads the
 * invited list through ResidentApi; each successful load clears the inputs, fills the adapter and
 * swaps between the list and hint texts, and for an owner (is_owner == 1) chains a household call
 * whose counts fill the owner info text. The invite button is enabled only while the phone input
 * has text; a click checks the network and phone format before submitting, and response code 12001
 * reloads the list. The contacts and house-manager screens both use request code 1, and an OK
 * result from either reloads the list.
 */
package com.ralrolin.gzsh.ui.activity.open;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrolin.biz.api.ResidentApi;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.my.MyHouseManageModel;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.PhoneValidator;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.service.bis.contact.InviteContactAdapter;
import com.ralrolin.gzsh.service.bis.contact.InviteModel;
import com.ralrolin.gzsh.ui.activity.me.MyHouseManagerActivity;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.commonView.CommonEXEditText;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import java.io.Serializable;
import java.util.List;

public class OpenByPhoneActivity extends BaseFragmentActivity implements View.OnClickListener {
    private DBMyHouse house;
    private TextView addressView;
    private ListView listView;
    private TextView inviteButton;
    private EditText nameEdit;
    private EditText phoneEdit;
    private InviteContactAdapter adapter;
    /**
     * Holds the last invited-list response; it is null before the first load and is passed to
     * ContactsActivity cast to Serializable, so the list object itself must be serializable.
     */
    private List<InviteModel> houseTreatedList;
    private String token;
    private String roomId;
    private String communityId;
    private TextView ownerInfoView;
    private View hostLayout;
    private CommonEXEditText phoneInput;
    private View lineView;
    private TextView canOpenUsersView;
    /**
     * Assigned only in the household callback, where the counts are also read.
     */
    private List<MyHouseManageModel> households;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
        executeCmdGetHouseTreatedList();
        onUmEvent("GZ_APP_OPEN_DOOR_OTHER_WAY_CONTACT");
    }

    private void readIntentExtras() {
        house = (DBMyHouse) getIntent().getSerializableExtra("param_house");
        // Requires a logged-in current user; the token is sent with every request.
        token = SessionManager.getInstance().getCurrentUser().getToken();
        // With no house, roomId and communityId stay null and are sent as null.
        if (house != null) {
            communityId = house.getCommunity_id();
            roomId = house.getRoom_id();
        }
    }

    private void initViews() {
        addressView = findView(R.id.open_byphone_other_tv_address);
        hostLayout = findView(R.id.layout_host);
        // Hidden by default; only an owner's house makes it visible below.
        hostLayout.setVisibility(View.GONE);
        addressView.setText(SessionManager.getInstance().getAddress(house));
        phoneInput = findView(R.id.open_byphone_other_edt_id_edt_phone);
        // The input's right drawable opens ContactsActivity with the current invited list, token,
        // room and community under request code 1.
        phoneInput.setDrawableRightListener(new CommonEXEditText.DrawableRightClickListener() {
            @Override
            public void onDrawableRightClick(View view) {
                Intent intent = new Intent(OpenByPhoneActivity.this, ContactsActivity.class);
                intent.putExtra("HOUSETREATEDLIST", (Serializable) houseTreatedList);
                intent.putExtra("TOKEN", token);
                intent.putExtra("ROOMID", roomId);
                intent.putExtra("COMMUNITYID", communityId);
                ActivityUtils.startActivityForResultSafely(OpenByPhoneActivity.this, intent, 1);
            }
        });
        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher clears the enabled state whenever the input becomes empty, including
                // after a load calls setText("").
                if (s.length() > 0) {
                    inviteButton.setEnabled(true);
                } else {
                    inviteButton.setEnabled(false);
                }
            }
        });
        listView = findView(R.id.open_byphone_other_listview);
        adapter = new InviteContactAdapter(this);
        listView.setAdapter(adapter);
        // The watcher above reads inviteButton only when the text changes, so this field must be
        // set before the first edit.
        inviteButton = findView(R.id.tv_open_by_phone_for_other);
        inviteButton.setOnClickListener(this);
        inviteButton.setEnabled(false);
        // Same id as phoneInput, so both fields refer to one view.
        phoneEdit = findView(R.id.open_byphone_other_edt_id_edt_phone);
        nameEdit = findView(R.id.open_byphone_other_edt_id_edt_name);
        canOpenUsersView = findView(R.id.tv_can_open_users);
        lineView = findView(R.id.view_line_cross);
        if (house != null) {
            addressView.setText(SessionManager.getInstance().getAddress(house));
            ownerInfoView = findView(R.id.tv_can_open_house_isowner);
            // Starts with zero counts; the household call replaces them for owners.
            ownerInfoView.setText(Html.fromHtml(getString(R.string.txt_contact_house_owner_info, 0, 0)));
            // Only owners get the host layout and a clickable owner text that opens
            // MyHouseManagerActivity with address, room and community under request code 1.
            if (1 == house.getIs_owner()) {
                hostLayout.setVisibility(View.VISIBLE);
                ownerInfoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(OpenByPhoneActivity.this, MyHouseManagerActivity.class);
                        intent.putExtra("param_address", SessionManager.getInstance().getAddress(house));
                        intent.putExtra("param_room_id", roomId);
                        intent.putExtra("param_community_id", communityId);
                        ActivityUtils.startActivityForResultSafely(OpenByPhoneActivity.this, intent, 1);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both child screens share request code 1, so an OK result from either triggers a reload.
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    executeCmdGetHouseTreatedList();
                }
                break;
        }
    }

    public void executeCmdGetHouseTreatedList() {
        executeCmd(ResidentApi.getHouseTreatedList(roomId, token), new ResponseCallback<List<InviteModel>>() {
            @Override
            public void onError(Request request, Exception error) {
                // A failed load shows the hint texts in place of the list.
                setResultVisible(false);
            }

            @Override
            public void onResponse(List<InviteModel> response) {
                // Clearing the phone input also disables the invite button through the watcher.
                phoneInput.setText("");
                nameEdit.setText("");
                houseTreatedList = response;
                if (houseTreatedList != null && houseTreatedList.size() > 0) {
                    if (adapter != null) {
                        adapter.addDataToHeader(houseTreatedList);
                    }
                    setResultVisible(true);
                } else {
                    setResultVisible(false);
                }

                // 获取房屋住户信息
                if (1 == house.getIs_owner()) {
                    executeCmdGetHouseHoldsList();
                }
            }
        });
    }

    /**
     * Shows the invited list when there are results, otherwise the hint texts.
     */
    private void setResultVisible(boolean hasResult) {
        if (!hasResult) {
            listView.setVisibility(View.GONE);
            canOpenUsersView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            findView(R.id.tv_can_open_house_showinfo_title).setVisibility(View.VISIBLE);
            findView(R.id.tv_can_open_house_showinfo_c1).setVisibility(View.VISIBLE);
            findView(R.id.tv_can_open_house_showinfo_c2).setVisibility(View.VISIBLE);
            findView(R.id.tv_can_open_house_showinfo_c3).setVisibility(View.VISIBLE);
            findView(R.id.tv_can_open_house_showinfo_c4).setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
            canOpenUsersView.setVisibility(View.VISIBLE);
            findView(R.id.tv_can_open_house_showinfo_title).setVisibility(View.GONE);
            findView(R.id.tv_can_open_house_showinfo_c1).setVisibility(View.GONE);
            findView(R.id.tv_can_open_house_showinfo_c2).setVisibility(View.GONE);
            findView(R.id.tv_can_open_house_showinfo_c3).setVisibility(View.GONE);
            findView(R.id.tv_can_open_house_showinfo_c4).setVisibility(View.GONE);
        }
    }


    public void executeCmdGetHouseHoldsList() {
        executeCmd(ResidentApi.getHouseHoldsList(roomId, token, communityId), new ResponseCallback<List<MyHouseManageModel>>() {
            @Override
            public void onError(Request request, Exception error) {
                // the invited list, if it loaded, stays shown
                setResultVisible(houseTreatedList != null && houseTreatedList.size() > 0);
            }

            @Override
            public void onResponse(List<MyHouseManageModel> response) {
                households = response;
                // An empty list still updates the text, showing size 0 and card count 0.
                if (households != null) {
                    // Example: three households with card counts 1, 0 and 2 give size 3 and
                    // cardCount 3 in the text. A null response leaves the zero-count text in
                    // place.
                    int size = households.size();
                    int cardCount = 0;
                    for (int i = 0; i < size; i++) {
                        cardCount += households.get(i).getCard_count();
                    }

                    // ownerInfoView is assigned only when a house exists, and this path runs only
                    // for owners.
                    ownerInfoView.setVisibility(View.VISIBLE);
                    ownerInfoView.setText(Html.fromHtml(getString(R.string.txt_contact_house_owner_info, size, cardCount)));
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_phone_other;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_open_by_phone_for_other:
                // The network is checked before the phone format, and onUmEvent fires on every
                // click whatever the outcome.
                if (!ActivityUtils.isNetworkAvailable(this)) {
                    showMessage(R.string.txt_network_error_try_later);
                } else {
                    String mobile = phoneEdit.getText().toString();
                    if (PhoneValidator.isPhoneNumberValid(mobile)) {
                        submitInvite();
                    } else {
                        showMessage(R.string.txt_login_right_phonenum);
                    }
                }

                onUmEvent("GZ_APP_OPEN_DOOR_OTHER_WAY_CONTACT_CLICK");
                break;
        }
    }

    private void submitInvite() {
        String mobile = phoneEdit.getText().toString();
        // The name is read as typed and may be empty; only the phone number was validated.
        String inviteeName = nameEdit.getText().toString();
        executeCmd(ResidentApi.setInvites(roomId, token, communityId, inviteeName, mobile), new ResponseCallback<BaseResult>() {
            @Override
            public void onError(Request request, Exception error) {
            }

            @Override
            public void onResponse(BaseResult response) {
                // The server message is toasted for every response; only code 12001 reloads the
                // list, which also clears both inputs.
                ToastUtil.show(OpenByPhoneActivity.this, response.getMsg());
                if (12001 == response.getCode()) {
                    executeCmdGetHouseTreatedList();
                }
            }
        });
    }


}
