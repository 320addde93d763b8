/*
 * Walks the app from its manifest launcher to the main screen, printing each screen's class and
 * its visible non-empty texts. After each screen the main looper runs in one-second steps, up to
 * ten, to catch a timed transition. If none comes and the screen has btn_start, that button is
 * tapped. A screen that opens nothing ends the walk with IllegalStateException, and the walk stops
 * at a MainActivity whose intent carries key_not_destory.
 */
package com.ralrolin.gzsh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The start command (README "Start"): the stand-ins up on 127.0.0.1 (AppRule), then the launcher
 * from the manifest as Android starts it; prints each screen and its visible text through the
 * welcome flow to the main tabs. Not a test: surefire skips it unless named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Rule
    public AppRule app = new AppRule();

    @Test
    public void start() {
        // The package manager's launch intent names the manifest's launcher activity, as Android
        // would start it.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ralrolin.gzsh");
        Activity screen = AppRule.launch(activityClass(launch), launch);
        show(screen);
        while (!(screen instanceof MainActivity && screen.getIntent().getBooleanExtra("key_not_destory", false))) {
            Intent next = null;
            // Checked after each simulated second, so a delay under ten seconds is passed without
            // running the clock further than needed.
            for (int s = 0; s < 10 && next == null; s++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                next = shadowOf(screen).getNextStartedActivity();
            }
            // A tap is tried only once waiting has found nothing.
            if (next == null && screen.findViewById(R.id.btn_start) != null) {
                System.out.println("  (tap " + ((TextView) screen.findViewById(R.id.btn_start)).getText() + ")");
                screen.findViewById(R.id.btn_start).performClick();
                next = shadowOf(screen).getNextStartedActivity();
            }
            if (next == null) {
                throw new IllegalStateException(screen.getClass().getName() + " opened nothing");
            }
            screen = AppRule.launch(activityClass(next), next);
            show(screen);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void show(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        texts(screen.getWindow().getDecorView());
    }

    private static void texts(View v) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
