/*
 * Unbinds a house from the signed-in user after SMS verification. The house comes from the
 * PARAM_MODEL extra; without it the screen finishes. The get-code button requests a code and, on
 * success, starts a 120-second countdown whose callbacks relabel the button. Meanwhile an SMS
 * receiver fills the first four digits of an incoming message into the code field. The delete
 * button sends phone, token, code and room id; on success it notifies EventBus subscribers with a
 * refresh event and closes the screen.
 */
package com.ralrolin.gzsh.ui.activity.me;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrolin.biz.api.HouseNoticeApi;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.broadcast.SmsReceiver;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.widget.timer.CountdownTimer;
import com.ralrolin.gzsh.widget.timer.OnTimerStopListener;
import com.ralrolin.gzsh.widget.timer.OnTimerValueListener;
import com.ralrolin.httputils.callback.ResponseCallback;
import com.squareup.okhttp.Request;

import java.lang.ref.WeakReference;

import de.greenrobot.event.EventBus;

public class MyHouseDelActivity extends BaseFragmentActivity implements OnTimerStopListener, OnTimerValueListener {

    private TextView addressText;
    private EditText codeEdit;
    private Button deleteButton;
    private TextView getCodeButton;
    private TextView hintText;

    private CountdownTimer countdownTimer;
    /**
     * Set once from the intent in loadHouse; initViews and the delete request rely on it being
     * non-null.
     */
    private DBMyHouse house;

    private SmsReceiver smsReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters: initViews reads house, initTimer writes to hintText, and
        // SmsCodeFiller needs codeEdit. Without a house the screen is finishing and sets up nothing.
        loadHouse();
        if (house == null) {
            return;
        }
        initViews();
        initTimer();
        onUmEvent("GZ_APP_MY_MYHOUSE_UNBOUND");


        try {
            smsReceiver = new SmsReceiver();
            IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
            // The highest priority puts this receiver first in line for the SMS broadcast.
            // Registration is wrapped in try so that a failure only loses auto-fill and the code
            // can still be typed.
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(smsReceiver, intentFilter);
            smsReceiver.setOnReceivedMessageListener(new SmsCodeFiller(codeEdit));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadHouse() {
        house = (DBMyHouse) getIntent().getSerializableExtra("PARAM_MODEL");
        if (house == null) {
            // finish only schedules closing, so the message is still shown; onCreate then returns
            // because house is null.
            finish();
            showMessage(R.string.txt_data_error);
        }
    }

    private void initViews() {
        addressText = findView(R.id.txt_address);
        hintText = findView(R.id.txt_hint);
        codeEdit = findView(R.id.edt_code);
        getCodeButton = findView(R.id.btn_code);
        deleteButton = findView(R.id.btn_del);
        deleteButton.setEnabled(false);
        addressText.setText(house.toString());

        codeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any character enables delete; the click handler still rejects input that is only
                // spaces.
                if (s.length() > 0) {
                    deleteButton.setEnabled(true);
                } else {
                    deleteButton.setEnabled(false);
                }
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The button is disabled while the request runs and re-enabled on a network error,
                // on a refused request or when the countdown stops.
                getCodeButton.setEnabled(false);
                executeCmd(HouseNoticeApi.getVerificationCode4Delhouse(
                                SessionManager.getInstance().getCurrentUser().getPhone(),
                                SessionManager.getInstance().getCurrentUser().getToken()),
                        new ResponseCallback<BaseResult>() {

                            @Override
                            public void onError(Request arg0, Exception arg1) {
                                getCodeButton.setEnabled(true);
                            }

                            @Override
                            public void onResponse(BaseResult response) {
                                // Code 18001 starts the countdown at 120 and shows that value in
                                // red before the first tick arrives.
                                if (response.getCode() == 18001) {
                                    int time = 120;
                                    countdownTimer.start(time);
                                    getCodeButton.setTextColor(getResources().getColor(R.color.common_text_red_color));
                                    getCodeButton.setText(time + getString(R.string.txt_second));
                                    getCodeButton.setEnabled(false);
                                } else {
                                    getCodeButton.setEnabled(true);
                                    showMessage(response.getMsg());
                                }

                            }
                        });
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The check trims the input, but the request sends the code as typed.
                if (codeEdit.getText().toString().trim().equals("")) {
                    showMessage(R.string.txt_login_hint_pwd);
                } else {
                    executeCmd(HouseNoticeApi.delhouseByCode(
                                    SessionManager.getInstance().getCurrentUser().getPhone(),
                                    SessionManager.getInstance().getCurrentUser().getToken(),
                                    codeEdit.getText().toString(),
                                    house.getRoom_id()),
                            new ResponseCallback<BaseResult>() {

                                @Override
                                public void onError(Request arg0, Exception arg1) {
                                }

                                @Override
                                public void onResponse(BaseResult response) {
                                    // Success posts the refresh event before finishing. Codes
                                    // 12022, 12023 and 12024 get fixed messages; every other code
                                    // shows the server's message.
                                    if (response.getCode() == 12001) {
                                        EventBus.getDefault().post(new BaseEvent("event_bus_tag_refresh_home_house"));
                                        showMessage("解除绑定成功!");
                                        onUmEvent("GZ_APP_MY_MYHOUSE_MANAGER_DEL_OK");
                                        finish();
                                    } else if (response.getCode() == 12022) {
                                        showMessage("您输入的验证码有误!");
                                    } else if (response.getCode() == 12023) {
                                        showMessage("不存在该房屋的权限!");
                                    } else if (response.getCode() == 12024) {
                                        showMessage("房主不能删除自己的房屋!");
                                    }else {
                                        showMessage(response.getMsg());
                                    }
                                }
                            });
                }
            }
        });
    }

    private void initTimer() {
        countdownTimer = new CountdownTimer();
        String phone = "";
        // Masks the middle digits of the phone number, e.g. 138****1234.
        try {
            // A phone shorter than 11 characters makes substring throw; the catch leaves phone
            // empty and the hint is shown without a number.
            phone = SessionManager.getInstance().getCurrentUser().getPhone().substring(0, 3) + "****" + SessionManager
                    .getInstance().getCurrentUser().getPhone().substring(7, 11);
        } catch (Exception e1) {
        }
        hintText.setText(getString(R.string.txt_myhouse_delete_hint, phone));
        // This activity receives both timer callbacks: value updates relabel the button each tick,
        // and the stop callback restores its look.
        countdownTimer.setOnTimerFinishedListener(this);
        countdownTimer.setOnValueUpdatedListener(this);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_myhouse_del;
    }

    @Override
    public void onTimerStoped() {
        // Restores the primary colour and the re-get label in place of the red countdown text.
        getCodeButton.setEnabled(true);
        getCodeButton.setTextColor(getResources().getColor(R.color.colorPrimary));
        getCodeButton.setText(R.string.txt_myhouse_reget_code);
    }

    @Override
    public void onTimerValueUpdated(int value) {
        getCodeButton.setText(value + "秒");
    }

    // Returns all digits of the string, or "-1" when it contains none.
    public static String getNum(String str) {
        String trimmed = str.trim();
        String digits = "";
        if (trimmed != null && !"".equals(trimmed)) {
            for (int i = 0; i < trimmed.length(); i++) {
                // Codes 48 to 57 are the ASCII digits '0' to '9'; e.g. "Code 4821, 5 min" gives
                // "48215".
                if (trimmed.charAt(i) >= 48 && trimmed.charAt(i) <= 57) {
                    digits += trimmed.charAt(i);
                }
            }
        }
        // Returning "-1" instead of empty gives callers a two-character result, which
        // SmsCodeFiller rejects as shorter than four digits.
        if (digits.equals("")) {
            digits = "-1";
        }
        return digits;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the countdown and unregistering the receiver end both callbacks that write into
        // this screen's views. The catch absorbs an unregister failure, e.g. when registration in
        // onCreate threw after the receiver was created.
        if (countdownTimer != null) {
            countdownTimer.stop();
        }
        try {
            if (smsReceiver != null) {
                unregisterReceiver(smsReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Fills the code field with the first four digits of a received SMS.
    private static class SmsCodeFiller implements SmsReceiver.OnReceivedMessageListener {
        /**
         * A WeakReference inside a static class keeps a pending SMS callback from holding the
         * field, and through it the activity, in memory.
         */
        private WeakReference<EditText> codeEditRef;

        public SmsCodeFiller(EditText codeEdit) {
            codeEditRef = new WeakReference<>(codeEdit);
        }

        @Override
        public void onReceived(String content) {
            if (content != null) {
                String digits = getNum(content);
                // All digits of the message are joined first, so the four taken may span separate
                // numbers: "Code 48 21" still fills "4821".
                if (digits.length() >= 4) {
                    EditText codeEdit = codeEditRef.get();
                    if (codeEdit != null) {
                        codeEdit.setText(digits.subSequence(0, 4));
                    }
                }
            }

        }
    }
}
