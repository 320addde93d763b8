/*
 * Finishes at once after one of two actions. When WebSocketManager reports a login, it starts
 * ShortCutService. Otherwise it stores the current time through setKeyShortcutOpenDoor and opens
 * WelcomeActivity.
 */
package com.ralrolin.gzsh.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.service.ShortCutService;

public class TransparentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (WebSocketManager.getInstance().isLogined()) {
            Intent intent = new Intent(this, ShortCutService.class);
            startService(intent);
        } else {
            //保存key
            AppConfig.getInstance().setKeyShortcutOpenDoor(System.currentTimeMillis());
            Intent intent = new Intent(this, WelcomeActivity.class);
            ActivityUtils.startActivity(this, intent);
        }

        // Called on both paths, so this activity never stays on screen.
        this.finish();
    }
}
