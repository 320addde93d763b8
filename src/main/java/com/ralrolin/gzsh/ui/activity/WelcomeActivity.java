/*
 * Shows the welcome layout with Back ignored, then passes a WelcomePresenter bound to this
 * activity to AppConfig's canIShowReadme, leaving the next step to that call.
 */
package com.ralrolin.gzsh.ui.activity;

import android.os.Bundle;

import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.prefs.WelcomePresenter;
import com.ralrolin.gzsh.ui.base.BaseActivity;

/**
 * 欢迎界面
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void initViews(Bundle bundle) {
        setContentView(R.layout.activity_welcome);
        backMode = BACK_IGNORE;

        checkReadme();
    }

    private void checkReadme() {
        AppConfig.getInstance().canIShowReadme(new WelcomePresenter(this));
    }

}
