/*
 * Shows a connection-error screen for one device; its exit row opens the device settings screen
 * and forwards the device id it was started with.
 */
package com.ralrolin.gzsh.ui.activity.lifesense;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.thirdapi.lexin.ui.LexinMeSettingActivity;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;

public class ConnErrorActivity extends BaseFragmentActivity {

    private String deviceId ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read under the same "BINDLE_DEVICES" key that AddDeviceActivity writes. It is null if
        // the extra is absent and is forwarded unchanged either way.
        deviceId = getIntent().getStringExtra("BINDLE_DEVICES");
        findView(R.id.ll_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转设置界面
                Intent intent = new Intent(activity,LexinMeSettingActivity.class);
                intent.putExtra("BINDLE_DEVICES",deviceId);
                ActivityUtils.startActivity(activity, intent);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_conn_error;
    }

}
