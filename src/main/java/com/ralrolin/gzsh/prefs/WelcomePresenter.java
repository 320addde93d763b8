package com.ralrolin.gzsh.prefs;

import android.content.Intent;
import android.os.Handler;

import com.ralrolin.biz.dao.db.AdDao;
import com.ralrolin.biz.dao.db.model.DBAd;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.core.utils.FileUtils;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.service.ad.AdResourceManager;
import com.ralrolin.gzsh.ui.activity.FirstLoadActivity;
import com.ralrolin.gzsh.ui.activity.WelcomeADActivity;
import com.ralrolin.gzsh.ui.activity.WelcomeActivity;

/**
 * Routes the welcome screen: the guide pages on a first start, else a current downloaded splash
 * ad, else the main screen. It waits on the welcome screen first, so the launching MainActivity
 * (which closes itself 200 ms after opening it) is gone before the next one starts.
 */
public class WelcomePresenter {
    static final long WELCOME_DELAY = 1500L;
    private final WelcomeActivity activity;

    public WelcomePresenter(WelcomeActivity activity) {
        this.activity = activity;
    }

    void showReadme() {
        go(new Intent(activity, FirstLoadActivity.class));
    }

    void skipReadme() {
        DBAd ad = AdDao.getAdDbByDate(System.currentTimeMillis());
        Intent intent;
        if (ad != null && FileUtils.isFileExits(AdResourceManager.get().getResourceInstallFilePath(ad))) {
            intent = new Intent(activity, WelcomeADActivity.class);
            intent.putExtra("KEY_AD_PATH", AdResourceManager.get().getFileImageURI(ad));
            intent.putExtra("KEY_AD_URL", ad.getLinkUrl());
        } else {
            intent = new Intent(activity, MainActivity.class);
            intent.putExtra("key_not_destory", true);
        }
        go(intent);
    }

    private void go(final Intent intent) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    ActivityUtils.startActivity(activity, intent);
                    activity.finish();
                }
            }
        }, WELCOME_DELAY);
    }
}
