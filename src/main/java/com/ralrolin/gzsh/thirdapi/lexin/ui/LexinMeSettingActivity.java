/*
 * Collects a birth year, height and sex for a scale, saves them to AppConfig and then opens
 * ElecWeightActivity for the device passed in. Two RulerViews report their values through
 * callbacks into two text views, and those text views are what gets parsed and saved. The radio
 * group keeps the sex field in step with the checked button. Both bottom buttons share one
 * listener, so skipping also saves the values shown and moves on.
 */
package com.ralrolin.gzsh.thirdapi.lexin.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralrolin.biz.model.lifesense.LsDevice;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.thirdapi.lexin.ui.view.RulerView;
import com.ralrolin.gzsh.ui.activity.lifesense.ElecWeightActivity;

public class LexinMeSettingActivity extends AppCompatActivity {
    Toolbar toolbar;
    RulerView yearRuler, cmRuler;
    TextView yearValueView, cmValueView;
    /**
     * Label text of the checked sex button, not a code; it becomes 1 or 0 only when saved.
     */
    String sex;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lexin_me_setting);
        initViews();
    }

    private void initViews() {
        // The id is passed on unchanged inside a new LsDevice; it is null if the extra is absent.
        deviceId = getIntent().getStringExtra("BINDLE_DEVICES");

        toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        if(toolbar!=null){
            toolbar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        yearRuler = (RulerView) this.findViewById(R.id.rv_year);
        yearRuler.setHandler(new Handler());
        yearRuler.setCallback(new RulerView.RulerCallback() {
            @Override
            public void resultNum(int num) {
                // The callback reads yearValueView when it runs, and the ruler only reports after
                // layout or touch, by which time the lookup below has been done.
                yearValueView.setText(num + "");
            }
        });
        cmRuler = (RulerView) this.findViewById(R.id.rv_cm);
        cmRuler.setHandler(new Handler());
        cmRuler.setCallback(new RulerView.RulerCallback() {
            @Override
            public void resultNum(int num) {
                cmValueView.setText(num + "");
            }
        });
        yearValueView = (TextView) this.findViewById(R.id.tv_year_value);
        cmValueView = (TextView) this.findViewById(R.id.tv_cm_value);
        // Seeds the labels with each ruler's default, which the ruler took from AppConfig or its
        // XML default when it was built.
        cmValueView.setText(cmRuler.getDefaultValue() + "");
        yearValueView.setText(yearRuler.getDefaultValue() + "");
        sex = getString(R.string.txt_male);
        RadioGroup sexRg = (RadioGroup) findViewById(R.id.lx_setting_rg);
        RadioButton manRb = (RadioButton) findViewById(R.id.lx_setting_rb_male);
        RadioButton womanRb = (RadioButton) findViewById(R.id.lx_setting_rb_female);

        int savedSex = AppConfig.getInstance().getThirdLexinSex();
        // A saved value of 0 checks female, and sex starts there; any other value checks male.
        if (savedSex == 0) {
            womanRb.setChecked(true);
            sex = womanRb.getText().toString();
        } else {
            manRb.setChecked(true);
        }

        sexRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup rg, int checkedId) {
                if (checkedId == manRb.getId()) {
                    sex = manRb.getText().toString();
                } else if (checkedId == womanRb.getId()) {
                    sex = womanRb.getText().toString();
                }
            }
        });
        // One listener serves both skip and done, so either button saves the values shown before
        // leaving.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppConfig appConfigManager = AppConfig.getInstance();
                // The labels only ever hold numbers written by the ruler callbacks or the
                // defaults, so parseInt gets digit strings.
                appConfigManager.setThirdLexinCM(Integer.parseInt(cmValueView.getText().toString()));
                appConfigManager.setThirdLexinYear(Integer.parseInt(yearValueView.getText().toString()));
                // Stores 1 for male and 0 otherwise, matching the read above where 0 means female;
                // this relies on the male button's text equalling txt_male.
                appConfigManager.setThirdLexinSex(sex.equals(getString(R.string.txt_male)) ? 1 : 0);

                // 跳转到绑定
                Intent intent = new Intent(LexinMeSettingActivity.this, ElecWeightActivity.class);
                // The LsDevice carries only the device id into ElecWeightActivity.
                LsDevice mLsDevice = new LsDevice();
                mLsDevice.setDevice_id(deviceId);
                intent.putExtra("BINDLE_DEVICES", mLsDevice);
                ActivityUtils.startActivity(LexinMeSettingActivity.this, intent);
                // Finishing here means going back from the weight screen skips this page.
                finish();
            }
        };
        findViewById(R.id.btn_skip).setOnClickListener(onClickListener);
        findViewById(R.id.btn_over).setOnClickListener(onClickListener);
    }
}
