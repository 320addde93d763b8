/*
 * Runs the IC-card flow as four fragments in one container, keyed by FragmentEnum and switched by
 * showFragment in response to taps and WebSocket messages. onCreate registers the activity as a
 * WebSocket listener, which onDestroy removes, then reads the house from the intent and shows
 * HOME. onRecv reads each message's cmd with Gson: a start message records the door id, a success
 * message stores the card number, sets readIcCardSuccessed and shows RESULT, a cancel shows RESULT
 * with the flag cleared, and a successful save reply posts an EventBus event and returns to HOME.
 * Fragments read this shared state through the public getters, and showFragment starts or stops
 * reading on ReadIcCardFragment as the visible page changes.
 */
package com.ralrolin.gzsh.ui.activity.open;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.websocket.ask.StartReadICCardAsk;
import com.ralrolin.biz.model.websocket.ask.SuccessReadICCardAsk;
import com.ralrolin.biz.model.websocket.result.BaseReply;
import com.ralrolin.biz.websocket.WebSocketListener;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.base.BaseFragment;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.iccard.GateSelectFragment;
import com.ralrolin.gzsh.ui.iccard.IcCardListFragment;
import com.ralrolin.gzsh.ui.iccard.ReadIcCardFragment;
import com.ralrolin.gzsh.ui.iccard.ResultIcCardFragment;

import de.greenrobot.event.EventBus;

/**
 * 一卡通相关 <br>
 * Function: 一卡通相关Activity.
 */
public class OpenByIcCardActivity extends BaseFragmentActivity implements WebSocketListener {
    /**
     * Cache of created fragments keyed by FragmentEnum.id; showFragment fills it lazily, and an
     * entry, once added, is only hidden and shown again, never recreated.
     */
    private final SparseArray<BaseFragment> fragments = new SparseArray<BaseFragment>();
    private TextView addressView;
    private Gson gson = new Gson();
    private String cardNo;
    private Long doorId;
    private String gateId;
    private DBMyHouse house;
    /**
     * True from a success_read_ic_card message until the next switch to MAKE or READ, a cancel
     * message, or a confirmed give-up dialog; while true, leaving READ skips stopReadIcCard and
     * backing out of RESULT asks for confirmation.
     */
    private boolean readIcCardSuccessed = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_iccard;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebSocketManager.getInstance().addOnMessageListener(this);
        readIntentExtras();
        initViews();
    }

    private void readIntentExtras() {
        // house may be null here; initViews checks it, but getRoomId calls it directly and so
        // needs it set.
        house = (DBMyHouse) getIntent().getSerializableExtra("param_house");
    }

    private void initViews() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBack();
            }
        });
        addressView = (TextView) findViewById(R.id.open_byphone_other_tv_address);

        if (house != null) {
            addressView.setText(SessionManager.getInstance().getAddress(house));
        }
        // The first call creates and caches the HOME fragment, which doBack looks up.
        showFragment(FragmentEnum.DEFAULT);
    }

    /**
     * On HOME the activity finishes; on RESULT after a successful read a dialog asks before giving
     * up, and its OK returns to HOME; any other page goes straight to HOME.
     */
    public void doBack() {
        if (!fragments.get(FragmentEnum.HOME.id).isFront()) {
            if (readIcCardSuccessed && fragments.get(FragmentEnum.RESULT.id) != null && fragments.get(FragmentEnum.RESULT.id).isFront()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setMessage(R.string.txt_make_card_giveup_info);
                dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // showFragment runs while the flag is still true, so stopReadIcCard is
                        // skipped and only stopTime is called; the flag is cleared after.
                        showFragment(FragmentEnum.DEFAULT);
                        readIcCardSuccessed = false;
                    }
                });
                dialog.setNegativeButton(getString(R.string.cancel), null);
                dialog.show();
            } else {
                showFragment(FragmentEnum.DEFAULT);
            }
        } else {
            finish();
        }
    }

    public void showFragment(FragmentEnum fragmentEnum) {
        if (fragmentEnum == null) {
            fragmentEnum = FragmentEnum.DEFAULT;
        }
        // Entering MAKE or READ starts a new attempt, so an earlier successful read no longer
        // counts.
        if (fragmentEnum == FragmentEnum.MAKE || fragmentEnum == FragmentEnum.READ) {
            readIcCardSuccessed = false;
        }

        BaseFragment fragment = fragments.get(fragmentEnum.id);
        if (fragment != null && fragment.isFront()) {
            // 防止重复显示
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        int len = fragments.size();
        // Every cached fragment is hidden, including the target; the target is then shown again,
        // or added if new.
        for (int i = 0; i < len; i++) {
            BaseFragment f = fragments.valueAt(i);
            transaction.hide(f);
        }
        if (fragment == null) {
            try {
                // Needs a public no-argument constructor; on failure the stack trace is printed,
                // nothing is cached and the transaction still commits with every fragment hidden.
                fragment = fragmentEnum.fragmentClass.newInstance();
                fragments.put(fragmentEnum.id, fragment);
                transaction.add(R.id.tabcontent, fragment);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            transaction.show(fragment);
        }
        // Allows the commit even after the activity's state is saved, as switches can come from
        // WebSocket callbacks; such a change is not kept in saved state.
        transaction.commitAllowingStateLoss();
        // Showing READ starts a read with the room id and the gate id given earlier through
        // setGateId. Any other page stops an unfinished read, and always stops the READ fragment's
        // timer if that fragment exists.
        if (fragmentEnum.id == FragmentEnum.READ.id) {
            ReadIcCardFragment f = (ReadIcCardFragment) fragment;
            f.startReadIcCard(getRoomId(), getGateId());
        } else {
            ReadIcCardFragment f = (ReadIcCardFragment) fragments.get(FragmentEnum.READ.id);

            if (!readIcCardSuccessed && f != null) {
                f.stopReadIcCard();
            }
            if (f != null) {
                f.stopTime();
            }
        }
        // Each switch passes the page's umEvent string to onUmEvent.
        onUmEvent(fragmentEnum.umEvent);
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose(int code, String reason) {

    }

    @Override
    public void onSendFaild(String cmd, String reason) {

    }

    @Override
    public void onRecv(String message) {
        BaseReply reply = gson.fromJson(message, BaseReply.class);
        // Messages without a cmd, read_ic_card_reply and any other unknown cmd are ignored.
        if (reply == null || reply.getCmd() == null) {
            return;
        }
        String cmd = reply.getCmd();
        if (cmd.equals("read_ic_card_reply")) {
            return;
        }
        if (cmd.equals("cancel_read_ic_card")) {
            // Clearing the flag first means back from RESULT goes straight to HOME without the
            // give-up dialog.
            readIcCardSuccessed = false;
            showFragment(FragmentEnum.RESULT);
            return;
        }
        if (cmd.equals("start_read_ic_card")) {
            StartReadICCardAsk ask = gson.fromJson(message, StartReadICCardAsk.class);
            if (ask != null) {
                // Kept for getDoorId until the next start message replaces it.
                doorId = ask.getDoor_id();
            }
            return;
        }
        if (cmd.equals("success_read_ic_card")) {
            SuccessReadICCardAsk ask = gson.fromJson(message, SuccessReadICCardAsk.class);
            if (ask != null) {
                // Set before the switch so that leaving READ keeps the read session and stops only
                // the timer.
                readIcCardSuccessed = true;
                cardNo = ask.getCard_no();
                showFragment(FragmentEnum.RESULT);
            }
            return;
        }
        if (cmd.equals("save_ic_card_reply")) {
            if (reply.is_success()) {
                BaseEvent event = new BaseEvent();
                // Other EventBus subscribers are told through this key that a card was saved.
                event.setKey("event_bus_tag_make_iccard_success");
                EventBus.getDefault().post(event);
                showFragment(FragmentEnum.DEFAULT);
                showMessage(R.string.txt_open_by_iccard_save_success);
            } else {
                showMessage(reply.getError_description());
            }
            return;
        }
    }

    public String getCardNo() {
        return cardNo;
    }

    public Long getDoorId() {
        return doorId;
    }

    public String getRoomId() {
        return house.getRoom_id();
    }

    public String getGateId() {
        return gateId;
    }

    public void setGateId(String gateId) {
        this.gateId = gateId;
    }

    public boolean isReadIcCardSuccessed() {
        return readIcCardSuccessed;
    }

    public DBMyHouse getMyHouse() {
        return house;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebSocketManager.getInstance().removeOnRecvMessageListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Only the back key's down event goes to doBack and is consumed; every other key takes the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            doBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * id is the SparseArray key, fragmentClass is instantiated on first show, and umEvent is the
     * string passed to onUmEvent.
     */
    public static enum FragmentEnum {
        HOME(0, IcCardListFragment.class, "GZ_APP_OPEN_DOOR_OTHER_WAY_ICCARD"),
        MAKE(1, GateSelectFragment.class, "GZ_APP_OPEN_DOOR_OTHER_WAY_ICCARD_MAKE"),
        READ(2, ReadIcCardFragment.class, "GZ_APP_OPEN_DOOR_OTHER_WAY_ICCARD_READ"),
        RESULT(3, ResultIcCardFragment.class, "GZ_APP_OPEN_DOOR_OTHER_WAY_ICCARD_SAVE");

        /**
         * Used as the fallback for a null argument and as the page back navigation returns to.
         */
        public static final FragmentEnum DEFAULT = FragmentEnum.HOME;
        public final int id;
        public final String umEvent;
        public final Class<? extends BaseFragment> fragmentClass;

        FragmentEnum(int id, Class<? extends BaseFragment> fragmentClass, String umEvent) {
            this.id = id;
            this.umEvent = umEvent;
            this.fragmentClass = fragmentClass;
        }
    }
}
