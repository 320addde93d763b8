/*
 * Login screen that signs a user in with a phone number and an SMS verification code. onClick
 * checks the input and then calls requestVerifyCode or login, and both send their requests through
 * executeCmd and handle the reply in callbacks. A CountdownTimer drives the resend button through
 * onTimerValueUpdated and onTimerStoped. The seconds still left are kept in
 * ApiConfig.codeSecondsLeft, so the next instance of this screen can resume the countdown. An SMS
 * broadcast receiver passes each message to SmsCodeFiller, which fills the code field. On success
 * the account is saved, the session is set and MainActivity opens with the options read from the
 * launching intent.
 */
package com.ralrolin.gzsh.ui.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrolin.biz.api.ClientApi;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.db.AccountDao;
import com.ralrolin.biz.dao.db.model.DBAccount;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.account.AccountLoginReslut;
import com.ralrolin.biz.model.user.UserModel;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.PhoneValidator;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.broadcast.SmsReceiver;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.eventbus.BaseEvent;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.base.BaseActivity;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;
import com.ralrolin.gzsh.util.PushUtil;
import com.ralrolin.gzsh.widget.timer.CountdownTimer;
import com.ralrolin.gzsh.widget.timer.OnTimerStopListener;
import com.ralrolin.gzsh.widget.timer.OnTimerValueListener;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
        OnTimerStopListener, OnTimerValueListener {

    private EditText edtPhone;
    private EditText edtPwd;
    private Button btnLogin;
    private TextView btnCode;
    private TextView txtLoginTip;
    private CountdownTimer countdownTimer;
    /**
     * Last value reported by the countdown, or -1 when none is running; onDestroy copies it to
     * ApiConfig.codeSecondsLeft only when it is not -1.
     */
    private int secondsLeft = -1;
    private CheckBox cbAgree;
    private SmsReceiver smsReceiver;
    /**
     * Kept as a field so onDestroy can drop the reference; the listener itself holds the code
     * field only weakly.
     */
    private SmsCodeFiller smsListener;
    /**
     * 是否刷新首页fragment中的数据
     */
    private boolean refreshData;
    /**
     * 登录成功后要发送的刷新事件
     */
    private String loginSuccEvent;
    /**
     * 广告跳转链接
     */
    private String adLinkUrl;
    /**
     * Optional url passed on to MainActivity after login, forwarded only when non-empty.
     */
    private String fragmentUrl;
    /**
     * 指定某一fragment页面
     */
    private MainActivity.FragmentEnum fragmentEnum;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Clears the fullscreen and no-limits window flags before the layout is inflated, so this
        // screen is not drawn fullscreen or past the window bounds.
        WindowManager.LayoutParams attrs = getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(attrs);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        setContentView(R.layout.activity_login);
        // initReceiver also finds the views and sets up the timer, so it must run after
        // setContentView.
        initReceiver();
        readIntentExtras(getIntent());
    }

    /**
     * Reads the options that decide where to go after login. It is called from initViews and again
     * from onNewIntent, so a reused instance follows the newest intent. refreshData defaults to
     * true when that extra is absent.
     */
    private void readIntentExtras(Intent intent) {
        // 是否刷新首页fragment中的数据
        this.refreshData = intent.getBooleanExtra("key_refresh_data", true);
        // 登录成功后的刷新事件
        loginSuccEvent = intent.getStringExtra("KEY_REFRESH_LOGIN_SUCC");
        // 广告链接跳转url
        adLinkUrl = intent.getStringExtra("key_ad_link_url");
        // 默认指定跳到某个fragment页面
        fragmentUrl = intent.getStringExtra("key_fragment_url");
        // Null when the extra is absent; MainActivity then gets no fragment extra.
        fragmentEnum = (MainActivity.FragmentEnum) intent.getSerializableExtra("fragment");

        // Clears the websocket session id each time this screen receives an intent.
        WebSocketManager.getInstance().setSessionId("");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readIntentExtras(intent);
    }

    /**
     * findViews must run first, because initTimer may disable btnCode and SmsCodeFiller needs
     * edtPwd. A failure while registering the SMS receiver is only logged, and the code can still
     * be typed by hand.
     */
    private void initReceiver() {
        findViews();
        initTimer();
        try {
            smsReceiver = new SmsReceiver();
            IntentFilter intentFilter = new IntentFilter(
                    android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
            // Uses the highest priority so this receiver is among the first ordered receivers of
            // the SMS broadcast.
            intentFilter.setPriority(Integer.MAX_VALUE);
            registerReceiver(smsReceiver, intentFilter);

            smsListener = new SmsCodeFiller(edtPwd);

            smsReceiver.setOnReceivedMessageListener(smsListener);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findViews() {
        edtPhone = findView(R.id.edt_phone);
        edtPwd = findView(R.id.edt_pwd);
        btnLogin = findView(R.id.btn_login);
        btnCode = findView(R.id.btn_code);
        txtLoginTip = findView(R.id.txt_login_tip_2);
        cbAgree = findView(R.id.ck_agreen);
        btnCode.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        txtLoginTip.setOnClickListener(this);
        findView(R.id.close).setOnClickListener(this);
    }

    private void initTimer() {
        countdownTimer = new CountdownTimer();
        // 继续之前未结束的验证码倒计时
        if (ApiConfig.codeSecondsLeft != -1) {
            countdownTimer.start((int) ApiConfig.codeSecondsLeft);
            btnCode.setEnabled(false);
            // Reset so a saved countdown is resumed by one screen only; the button stays disabled
            // until onTimerStoped.
            ApiConfig.codeSecondsLeft = -1;
        }

        countdownTimer.setOnTimerFinishedListener(this);
        countdownTimer.setOnValueUpdatedListener(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly and consumes the event instead of passing it to the base
        // class.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.btn_code:
                // 登录-获取验证码
                if (edtPhone.getText().toString().trim().equals("")
                        || !PhoneValidator.isPhoneNumberValid(edtPhone.getText().toString())) {
                    showMessage(R.string.txt_login_right_phonenum);
                } else {
                    requestVerifyCode();
                }

                break;
            case R.id.txt_login_tip_2:
                Intent intent = new Intent(this, UserStatementActicity.class);
                ActivityUtils.startActivity(this, intent);
                break;
            case R.id.btn_login:
                // 登录
                if (edtPhone.getText().toString().trim().equals("")
                        || !PhoneValidator.isPhoneNumberValid(edtPhone.getText().toString())) {
                    showMessage(R.string.txt_login_right_phonenum);
                } else if (TextUtils.isEmpty(edtPwd.getText().toString())) {
                    showMessage(R.string.txt_login_hint_pwd);
                } else {
                    if (!cbAgree.isChecked()) {
                        showMessage(R.string.txt_login_check_agreen);
                    } else {

                        // 登录失败次数超限后，保存的是锁定开始的时间戳，锁定30分钟
                        AppConfig config = AppConfig.getInstance();
                        // The flag holds either a failure count from 0 to 19 or, once the limit is
                        // reached, the epoch milliseconds when the lock began; parseLong throws if
                        // the stored text is not a number.
                        long value = Long.parseLong(config.getLoginCodeFlag());

                        // Any value above 19 is read as a timestamp. Example: a lock stored at
                        // time T blocks logins until T + 1,800,000 ms, after which the flag resets
                        // to 0 and this login goes ahead.
                        if (value > 19) {
                            if (System.currentTimeMillis() - (1000 * 60 * 30) < value) {
                                showMessage(R.string.txt_login_try_much);
                                break;
                            } else {
                                config.setLoginCodeFlag("0");
                            }
                        }

                        // 普通登录
                        login(edtPhone.getText().toString().trim(), edtPwd.getText()
                                .toString().trim());
                    }
                }
                break;
            default:
                break;
        }
    }

    private void requestVerifyCode() {
        // Sends the trimmed phone number. Reply code 18001 starts a 60-second countdown and turns
        // the button red and disabled; any other code shows the server message.
        executeCmd(ClientApi.getVerificationCode(edtPhone.getText().toString().trim()),
                new BaseResultCallback<BaseResult>() {
            @Override
            public void onResponse(BaseResult response) {
                if (response.getCode() == 18001) {
                    // 开始定时器
                    int duration = 60;
                    countdownTimer.start(duration);

                    btnCode.setTextColor(getResources().getColor(R.color.common_text_red_color));
                    btnCode.setText(duration + getString(R.string.txt_second));
                    btnCode.setEnabled(false);
                } else {
                    showMessage(response.getMsg());
                }
            }

        });

    }

    /**
     * Builds the request from the phone, the SMS code and device details. Reply code 1 saves the
     * account and session and opens MainActivity; code 11003 counts a failure toward the lock that
     * onClick checks.
     */
    private void login(final String account, String code) {
        String network_operator = ((android.telephony.TelephonyManager) activity.getSystemService(TELEPHONY_SERVICE)).getNetworkOperatorName();
        String network_type = ActivityUtils.getNetworkType(activity);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("mobile", account);
        params.put("verify_code", code);
        params.put("app_id", "10000002");
        params.put("app_version", "2.9.3");
        params.put("network_operator", network_operator);
        params.put("network_type", network_type);
        params.put("os", "Android");
        params.put("os_version", "" + Build.VERSION.SDK_INT);
        params.put("getui_client_id", PushUtil.getClientId(activity));
        params.put("device_token", "");
        // String concatenation turns a null device id into the text "null".
        params.put("mobile_client_id", SessionManager.getInstance().getCurrentUser().getMobile_device_id() + "");
        params.put("manufacturer", ActivityUtils.getManufacturer());
        params.put("model", Build.MODEL);
        // The device identifier falls back from IMEI to IMSI to MAC address, taking the first
        // non-empty one.
        String imei = ActivityUtils.getIMEI(MyApplication.getInstance());
        if (TextUtils.isEmpty(imei)) {
            imei = ActivityUtils.getIMSI(MyApplication.getInstance());
        }
        if (TextUtils.isEmpty(imei)) {
            imei = ActivityUtils.getMAC(MyApplication.getInstance());
        }
        params.put("imei", imei);

        executeCmd(ClientApi.loginByPhoneAndCode(params), new BaseResultCallback<AccountLoginReslut>() {

            @Override
            public void onResponse(AccountLoginReslut response) {
                if (response.getCode() == 1) {
                    showMessage("登录成功");
                    // 在数据库中保存账户信息
                    DBAccount data = new DBAccount();
                    data.setPhone(account);
                    // The token and ids from the response are copied into the database record, and
                    // that record then fills the in-memory session user below.
                    data.setRefresh_token(response.getData().getRefresh_token());
                    data.setToken(response.getData().getToken());
                    data.setMobile_device_id(response.getData().getClient_id());
                    data.setAccount_id(response.getData().getAccount_id());
                    AccountDao.onlySaveOneDBAccount(data);

                    // 保存当前用户信息
                    UserModel currentUser = new UserModel();
                    currentUser.setToken(data.getToken());
                    currentUser.setRefresh_token(data.getRefresh_token());
                    currentUser.setPhone(data.getPhone());
                    currentUser.setMobile_device_id(data.getMobile_device_id());
                    currentUser.setAccount_id(response.getData().getAccount_id());
                    SessionManager.getInstance().setCurrentUser(currentUser);
                    // Stores the websocket url from the response in ApiConfig.
                    ApiConfig.webSocketUrl = response.getData().getWs_url();

                    SessionManager.getInstance().setUserLogin(true);

                    // After 300 ms this opens MainActivity with the options from readIntentExtras,
                    // posts the optional login event and closes this screen.
                    new Handler().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                            intent.putExtra("key_not_destory", true);
                            intent.putExtra("key_refresh_data", refreshData);
                            if (!StringUtils.isEmpty(adLinkUrl)) {
                                intent.putExtra("key_ad_link_url", adLinkUrl);
                            }
                            if (fragmentEnum != null) {
                                intent.putExtra("fragment", fragmentEnum);
                            }
                            if (!StringUtils.isEmpty(fragmentUrl)) {
                                intent.putExtra("key_fragment_url", fragmentUrl);
                            }

                            startActivity(intent);
                            // The event is posted after MainActivity is started, and nothing is
                            // posted when no event name was passed in.
                            if (!TextUtils.isEmpty(loginSuccEvent)) {
                                // 通知登录成功
                                EventBus.getDefault().post(new BaseEvent(loginSuccEvent));
                            }
                            finish();
                        }
                    }, 300L);
                } else if (response.getCode() == 11003) {
                    AppConfig config = AppConfig.getInstance();
                    showMessage(response.getMsg());

                    // Example: a stored "5" becomes "6". At "19" the twentieth failure replaces
                    // the count with the current time, which onClick then treats as the start of a
                    // lock. Values above 19 are left unchanged.
                    long value = Long.parseLong(config.getLoginCodeFlag());

                    // 累计失败次数，达到上限后改存当前时间戳
                    if (value < 19)
                        config.setLoginCodeFlag(++value + "");
                    else if (value == 19) {
                        config.setLoginCodeFlag(System.currentTimeMillis() + "");
                    }
                }
            }
        });
    }

    @Override
    public void onTimerStoped() {
        // Resetting to -1 means onDestroy saves nothing; the button is re-enabled so a new code
        // can be requested.
        secondsLeft = -1;
        btnCode.setEnabled(true);
        btnCode.setTextColor(getResources().getColor(R.color.colorPrimary));
        btnCode.setText(R.string.txt_myhouse_reget_code);
    }

    @Override
    protected void onDestroy() {
        // Stops timer callbacks from touching btnCode after the activity is gone; a running
        // countdown carries over to the next login screen.
        countdownTimer.stop();
        if (secondsLeft != -1) {
            ApiConfig.codeSecondsLeft = secondsLeft;
        }

        try {
            if (smsReceiver != null) {
                // Wrapped in try because unregistering throws when registration failed in
                // initReceiver.
                activity.unregisterReceiver(smsReceiver);
            }
            smsListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * 提取字符串中数字，没有数字时返回"-1"
     */
    public static String getNum(String str) {
        // Trimming first means a null argument throws here. Only the ASCII digits 0 to 9 are kept,
        // in order; for example "code 1234, valid 5 min" gives "12345".
        String trimmed = str.trim();
        String digits = "";
        if (trimmed != null && !"".equals(trimmed)) {
            for (int i = 0; i < trimmed.length(); i++) {
                if (trimmed.charAt(i) < '0' || trimmed.charAt(i) > '9')
                    continue;
                digits += trimmed.charAt(i);
            }
        }

        if (digits.equals(""))
            digits = "-1";

        return digits;
    }

    @Override
    public void onTimerValueUpdated(int value) {
        // Recording each tick lets onDestroy hand the remaining seconds to the next login screen.
        secondsLeft = value;
        btnCode.setText(value + getString(R.string.txt_second));
    }

    /**
     * Static, with a weak reference, so the receiver's listener holds neither the activity nor a
     * strong reference to the code field.
     */
    private static class SmsCodeFiller implements SmsReceiver.OnReceivedMessageListener {

        private WeakReference<EditText> editTextRef;

        public SmsCodeFiller(EditText codeEdit) {
            editTextRef = new WeakReference<>(codeEdit);
        }

        @Override
        public void onReceived(String content) {
            if (content != null) {
                String digits = getNum(content);
                // Fills the field only when the message holds at least four digits, and then uses
                // the first four of all its digits. Example: "1234 valid 60 s" gives "123460", and
                // "1234" is filled in.
                if (digits.length() > 3) {
                    EditText codeEdit = editTextRef.get();
                    if (codeEdit != null) {
                        codeEdit.setText(digits.subSequence(0, 4));
                    }
                }
            }
        }
    }
}
