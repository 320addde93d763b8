/*
 * Guides the user through network setup of a device over AirKiss. On creation the current Wi-Fi
 * SSID is read and shown. A broadcast receiver for Wi-Fi and connectivity changes is registered
 * with this activity as its listener, and onConection refreshes that SSID. The search button
 * checks SSID and password, shows a loading dialog and starts configuration; onResult closes the
 * dialog and opens the next screen. Every screen it opens gets the device id read from the
 * BINDLE_DEVICES extra, and the back key stops the configuration before opening ConnErrorActivity.
 */
package com.ralrolin.gzsh.ui.activity.lifesense;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.broadcast.ConnectionListener;
import com.ralrolin.gzsh.broadcast.WifiReceiver;
import com.ralrolin.gzsh.thirdapi.lexin.ui.LexinMeSettingActivity;
import com.ralrolin.gzsh.thirdapi.lexin.wifi.AirKiss;
import com.ralrolin.gzsh.thirdapi.lexin.wifi.ThirdLexinAirkiss;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;

public class WIFISettingActivity extends BaseFragmentActivity implements ConnectionListener,
        AirKiss.OnConfigResult{

    /**
     * ssid is the last value returned by refreshCurrentSsid and is what the search button sends;
     * deviceId is passed on unchanged to every screen this activity opens.
     */
    private String ssid, deviceId;

    private WifiReceiver wifiReceiver;

    private final ThirdLexinAirkiss airkiss = ThirdLexinAirkiss.getMe(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // refreshCurrentSsid also writes the label into the SSID field, so the field and this
        // value start in step.
        ssid = refreshCurrentSsid();

        TextView tvWifiSetting = findView(R.id.tv_wifisetting);

        deviceId = getIntent().getStringExtra("BINDLE_DEVICES");
        tvWifiSetting.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActivityUtils.startActivity(WIFISettingActivity.this, new Intent(
                        Settings.ACTION_WIFI_SETTINGS));
            }
        });
        final EditText etPwd = findView(R.id.edt_pwd);
        findView(R.id.ll_search).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both inputs must be non-empty before a configuration starts; each failure shows
                // its own message and stops the click.
                if (StringUtils.isAnyEmpty(ssid)) {
                    showMessage(R.string.txt_ssid_null);
                    return;
                }
                if (StringUtils.isAnyEmpty(etPwd.getText().toString())) {
                    showMessage(R.string.txt_pwd_null);
                    return;
                }
                // The loading dialog is shown before configuration starts and is closed only in
                // onResult.
                getCommonDialogManager().lockLoadData_UNBlock(getString(R.string.txt_loading_airkiss));
                airkiss.init3rdAutoDevice(ssid, etPwd.getText().toString());
            }
        });

        registerWifiReceiver();
    }


    private void registerWifiReceiver() {

        IntentFilter filter = new IntentFilter();
        // These three actions are the Wi-Fi network state, Wi-Fi enabled state and connectivity
        // change broadcasts.
        filter.addAction("android.net.wifi.STATE_CHANGE");
        filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        wifiReceiver = new WifiReceiver();
        // This activity is the receiver's listener; onDestroy unregisters the receiver.
        wifiReceiver.setOnWifiChangeListener(this);
        registerReceiver(wifiReceiver, filter);
    }

    @Override
    public void onConection() {
        // Re-reading here keeps ssid and the shown label current after a network change.
        ssid = refreshCurrentSsid();
    }

    private String refreshCurrentSsid() {
        String ssid = airkiss.getWifiCurrent(this);
        EditText tvSsid = findView(R.id.et_lx_wifi_setting_ssid);
        // With no SSID the field shows the label followed by the null text, and the empty or null
        // value is still returned, so the search button will refuse to start.
        if (StringUtils.isAnyEmpty(ssid)) {
            tvSsid.setText(getText(R.string.txt_current_wifi) + getString(R.string.txt_null));
        } else {
            tvSsid.setText(getText(R.string.txt_current_wifi) + ssid);
        }
        return ssid;
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_wifi_setting;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Only the back key's down event is handled; all other keys pass straight to super. The
        // result of super is returned in every case, so default back handling still runs after
        // ConnErrorActivity is started.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    airkiss.stop3rdAutoDevice();
                    Intent intent = new Intent();
                    intent.putExtra("BINDLE_DEVICES", deviceId);
                    intent.setClass(WIFISettingActivity.this, ConnErrorActivity.class);
                    ActivityUtils.startActivity(WIFISettingActivity.this, intent);
                    break;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResult(int resultCode) {
        LogUtils.e("T","OnConfigResultImpl - onResult: "+resultCode);
        getCommonDialogManager().unlockLoadData_UNBlock();
        // Result code 10000 opens LexinMeSettingActivity; any other code opens ConnErrorActivity.
        // Both carry deviceId under the same BINDLE_DEVICES key read in onCreate.
        if(resultCode == 10000){
            Intent intent = new Intent();
            intent.putExtra("BINDLE_DEVICES", deviceId);
            intent.setClass(this, LexinMeSettingActivity.class);
            ActivityUtils.startActivity(this, intent);
        }else{
            Intent intent = new Intent();
            intent.putExtra("BINDLE_DEVICES", deviceId);
            intent.setClass(WIFISettingActivity.this, ConnErrorActivity.class);
            ActivityUtils.startActivity(this, intent);
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is registered in registerWifiReceiver. The catch absorbs an unregister failure so it
        // cannot break teardown.
        try {
            if (wifiReceiver != null) {
                unregisterReceiver(wifiReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
