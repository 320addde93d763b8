/*
 * Shows the door password for one house and lets the user reset it. onCreate reads the current
 * password and the house from the intent and fills the grid view. When no password came in and the
 * network is up, it fetches the password from the server. The sure button runs
 * checkAndSubmitPassword, which rejects unchanged or easily guessed codes before sending anything.
 * A confirmed change updates password and passwordChanged, and finishWithResult hands the new
 * password back to the caller when the toolbar arrow or the back key closes the screen.
 */
package com.ralrolin.gzsh.ui.activity.open;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralrolin.biz.api.PasswordApi;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.BaseResult;
import com.ralrolin.biz.model.home.GetPasswordResultData;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.ralrolin.gzsh.ui.base.BaseResultCallback;
import com.jungly.gridpasswordview.GridPasswordView;

public class OpenByPwdActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TextView addressText;
    private String password = "";
    /**
     * Set only after the server confirms a submitted password. A password loaded by fetchPassword
     * leaves it false, so only a reset is reported back to the caller.
     */
    private boolean passwordChanged = false;
    private DBMyHouse house;
    private GridPasswordView passwordView;
    private TextView hintText;
    private TextView hint1Text;
    private TextView hint2Text;
    private TextView hint3Text;
    private Button btnOver;
    private Button btnSure;
    /**
     * token and roomId stay empty unless a house was passed in. Both are sent with every fetch and
     * submit.
     */
    private String token = "";
    private String roomId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_open_pwd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        initViews();
        onUmEvent("GZ_APP_OPEN_DOOR_OTHER_WAY_PWD");
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        password = intent.getStringExtra("param_pwd");
        house = (DBMyHouse) intent.getSerializableExtra("param_house");
    }

    private void initViews() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult();
            }
        });

        passwordView = (GridPasswordView) findViewById(R.id.tv_password);
        passwordView.togglePasswordVisibility();

        addressText = (TextView) findViewById(R.id.open_byphone_other_tv_address);
        hintText = (TextView) findViewById(R.id.txt_hint);
        hint1Text = (TextView) findViewById(R.id.txt_hint1);
        hint2Text = (TextView) findViewById(R.id.txt_hint2);
        hint3Text = (TextView) findViewById(R.id.txt_hint3);
        hint1Text.setText(Html.fromHtml(getString(R.string.txt_open_by_pwd_explain_info1)));
        hint2Text.setText(Html.fromHtml(getString(R.string.txt_open_by_pwd_explain_info2)));
        hint3Text.setText(Html.fromHtml(getString(R.string.txt_open_by_pwd_explain_info3)));
        btnOver = (Button) findViewById(R.id.btn_over);
        btnSure = (Button) findViewById(R.id.btn_sure);

        passwordView.setPassword(password);
        // Without a house, the buttons get no listeners and nothing is fetched, so the screen only
        // shows the password that was passed in.
        if (house != null) {
            addressText.setText(SessionManager.getInstance().getAddress(house));
            btnOver.setOnClickListener(this);
            btnSure.setOnClickListener(this);
            token = SessionManager.getInstance().getCurrentUser().getToken();
            roomId = house.getRoom_id();
            // TextUtils.isEmpty also covers a missing extra, where password is null.
            if (NetworkUtils.isNetworkConnected(this) && TextUtils.isEmpty(password)) {
                fetchPassword();
            }
        }
    }

    private void finishWithResult() {
        // When nothing changed, no result is set, so the caller receives Android's default
        // RESULT_CANCELED with no data.
        if (passwordChanged) {
            Intent data = new Intent();
            data.putExtra("param_pwd", password);
            setResult(RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_over:
                // Reset mode swaps the single hint for the three explanation lines.
                hint1Text.setVisibility(View.VISIBLE);
                hint2Text.setVisibility(View.VISIBLE);
                hint3Text.setVisibility(View.VISIBLE);
                hintText.setVisibility(View.GONE);
                //点击重置密码的时候，清除输入框中的密码
                passwordView.clearPassword();
                //让密码输入框默认处于弹出输入键盘状态
                passwordView.performClick();
                onUmEvent("GZ_APP_OPEN_DOOR_OTHER_WAY_PWD_CHANGE");
                break;
            case R.id.btn_sure:
                checkAndSubmitPassword();
                break;
            default:
                break;
        }
    }

    private void checkAndSubmitPassword() {
        String newPwd = passwordView.getPassWord().toString();
        // The checks run in this order, and each failure shows a message and returns without
        // calling the server.
        if (newPwd.equals(password)) {
            showMessage("请先设置一个新密码");
            return;
        }

        if (!ActivityUtils.isNetworkAvailable(getBaseContext())) {
            showMessage("开门密码修改失败，请检查网络");
            return;
        }

        if (newPwd.length() < 6) {
            showMessage("请输入6位数字密码");
            return;
        } else if ("0123456789".contains(newPwd) || "9876543210".contains(newPwd)) {
            showMessage("密码过于简单,请重新设置密码");
            return;
        }

        // The length is at least six here, so indexes 0 to 5 are in range, and only these six
        // positions are examined below.
        char[] newPwdArr = newPwd.toCharArray();
        //前三位相同且后三位相同（如 111222）
        if (newPwdArr[0] == newPwdArr[1] && (newPwdArr[0] == newPwdArr[2]) && (newPwdArr[3] == newPwdArr[4]) && (newPwdArr[3] == newPwdArr[5])) {
            showMessage("密码过于简单,请重新设置密码");
            return;
        }

        //除某一位外其余五位都相同
        for (int i = 0; i < 6; i++) {
            boolean pwdTooSimple = false;
            // m comes from a position other than i, so it is one of the five digits being
            // compared. For 111511 at i = 3, m = newPwdArr[4] = '1', every other digit matches,
            // and the code is rejected. Six equal digits are caught at i = 0.
            char m = newPwdArr[(i + 1) % 6];
            for (int j = 0; j < 6; j++) {
                if (j == i) {
                    continue;
                }
                if (newPwdArr[j] == m) {
                    pwdTooSimple = true;
                } else {
                    // A single mismatch clears the flag and ends the scan for this i.
                    pwdTooSimple = false;
                    break;
                }
            }

            if (pwdTooSimple) {
                showMessage("密码过于简单,请重新设置密码");
                return;
            }
        }

        //除相邻两位外其余四位都相同，这两位不同时允许提交，相同时视为过于简单
        for (int i = 0; i < 5; i++) {
            boolean pwdTooSimple = false;
            // (i + 2) % 6 always falls outside the skipped pair i, i + 1, including i = 4, where
            // it wraps to index 0.
            char m = newPwdArr[(i + 2) % 6];
            for (int j = 0; j < 6; j++) {
                if (j == i || j == i + 1) {
                    continue;
                }
                if (newPwdArr[j] == m) {
                    pwdTooSimple = true;
                } else {
                    pwdTooSimple = false;
                    break;
                }
            }

            if (pwdTooSimple) {
                // When the other four digits are equal, a pair of two different digits is accepted
                // and submitted at once, for example 123333 at i = 0. An equal pair, as in 113333,
                // is rejected. Codes like 331333 never reach this point, because the previous loop
                // already rejected them.
                if (newPwdArr[i] != newPwdArr[i + 1]) {
                    submitPassword(passwordView.getPassWord().toString());
                    onUmEvent("GZ_APP_OPEN_DOOR_OTHER_WAY_PWD_CLICK");
                    return;

                }
                showMessage("密码过于简单,请重新设置密码");
                return;
            }
        }

        // Reached only when no rule matched. The analytics event is logged only when a submit is
        // actually sent.
        submitPassword(passwordView.getPassWord().toString());
        onUmEvent("GZ_APP_OPEN_DOOR_OTHER_WAY_PWD_CLICK");
    }

    private void fetchPassword() {
        executeCmd(PasswordApi.getPassword(roomId, token), new BaseResultCallback<GetPasswordResultData>() {
            @Override
            public void onResponse(GetPasswordResultData response) {
                // Only code 14001 counts as success. The fetched password is displayed, but
                // passwordChanged stays false.
                if (response.getCode() == 14001) {
                    password = response.getPassword();
                    passwordView.setPassword(password);
                } else {
                    showMessage(response.getMsg());
                }
            }
        });
    }

    private void submitPassword(final String newPassword) {
        // password takes the new value only once the server confirms it, so a refused or failed
        // submit can be tried again and is never handed back as the current password.
        executeCmd(PasswordApi.setPassword(roomId, token, newPassword), new BaseResultCallback<BaseResult>() {
            @Override
            public void onResponse(BaseResult response) {
                if (response.getCode() == 14001) {
                    password = newPassword;
                    passwordChanged = true;
                    showMessage("新密码设置成功");
                } else {
                    showMessage(response.getMsg());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean res;
        // The back key goes through finishWithResult so that a changed password is returned.
        // Returning true consumes the key, so the default back handling does not run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            finishWithResult();
            res = true;
        } else {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
