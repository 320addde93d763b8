/*
 * Shows a short popup saying whether a door opening succeeded, with the layout chosen by the tag
 * extra: 1 means success and any other value means failure. A failure with a password extra also
 * shows "password open" and the password. The popup closes itself after two seconds, on a touch
 * outside the window, or on a tap on the main view.
 */
package com.ralrolin.gzsh.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.base.BaseActivity;

/**
 * 广告开门
 */
public class OpenDoorTipActivity extends BaseActivity {

    private SimpleDraweeView adImage;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        String pwd = getIntent().getStringExtra("param_OpenDoorTipActivity_pwd");
        // A missing tag reads as 0 and a missing password as null, so the failure layout is shown
        // without the password lines.
        int tag = getIntent().getIntExtra("param_OpenDoorTipActivity_tag", 0);
        if (tag == 1) {
            setContentView(R.layout.activity_ad_open_door_success);
        } else {
            setContentView(R.layout.activity_ad_open_door_fail);
        }

        // The password views are looked up only in this branch, where the failure layout is
        // inflated.
        if (tag == 0 && !TextUtils.isEmpty(pwd)) {
            TextView tv = (TextView) findViewById(R.id.tv_tip2);
            tv.setText("\"密码开门\"");

            tv = (TextView) findViewById(R.id.tv_pwd);
            tv.setText(pwd);
        }

        if (tag == 1) {
            TextView tv = (TextView) findViewById(R.id.tv_tip);
            tv.setText("参与\"幸运福袋\"\n  免费赢大奖");
        }

        // Closes after 2000 ms whether or not the user has touched anything.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                finish();
            }
        },1000 * 2L);

        setFinishOnTouchOutside(true);
        findView(R.id.ad_main).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 广告链接开门
        adImage = findView(R.id.ad_image);
        String codeLink = "";
        if (!StringUtils.isEmpty(codeLink)) {
            adImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CommonWebViewActivity.class);
                    String codeUrl = "";
                    intent.putExtra("key_weburl_code", codeUrl);
                    ActivityUtils.startActivity(OpenDoorTipActivity.this, intent);
                }
            });
        }
    }


}
