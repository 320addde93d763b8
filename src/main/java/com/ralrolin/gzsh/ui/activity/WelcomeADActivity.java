/*
 * Shows an ad image from the intent for a three-second countdown, then opens MainActivity and
 * finishes. A Handler reposts a message to itself every second. Each tick lowers the count, shows
 * it, and replays a small animation; at zero the main screen opens. Tapping the time area skips
 * straight to the main screen. Tapping the image only records the ad's link URL, which is passed
 * to MainActivity when it opens. The skipped flag is shared by the handler and both open paths and
 * stops further ticks.
 */
package com.ralrolin.gzsh.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.base.BaseActivity;

public class WelcomeADActivity extends BaseActivity {

    /**
     * Seconds left. The first tick, one second after initViews, shows 2, the second shows 1, and
     * the third shows 0 and opens the main screen.
     */
    private int countdown = 3;
    private TextView timeText;
    private View timeLayout;
    private boolean skipped;
    private String ad_url;
    private Animation timerAnim;

    private Handler timerHandler = new Handler() { // handler定时
        @Override
        public void handleMessage(Message msg) {
            // Once skipped is set (the main screen opened), messages are dropped and not reposted,
            // which ends the chain.
            if (!skipped && msg.what == 0) {
                timeText.setText("" + tickCountdown());
                // Reposted even on the tick that opened the main screen; that next message is
                // dropped by the skipped check, and onDestroy clears any pending one.
                timerHandler.sendEmptyMessageDelayed(0, 1000);

                // reset rewinds the animation so it replays from the start on every tick instead
                // of only the first.
                timerAnim.reset();
                timeText.startAnimation(timerAnim);  //start animation
            }
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad_welcome);

        timeText = findView(R.id.textViewTime);
        timeLayout = findView(R.id.layout_time);

        loadAdImage();
        backMode = BACK_IGNORE;
        timerAnim = AnimationUtils.loadAnimation(this, R.anim.animation_ad_time);

        timeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipped = true;
                openMainActivity();
            }
        });

        timerHandler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDestroy() {
        // A screen left early ends its countdown too, so it opens no main screen later.
        timerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Opens the main screen exactly when the count reaches 0 and returns the new value for the
     * label, so 0 is what appears as the screen leaves.
     */
    private int tickCountdown() {
        countdown--;
        if (countdown == 0) {
            openMainActivity();
        }
        return countdown;
    }

    private void openMainActivity() {
        skipped = true;
        Intent intent = new Intent(WelcomeADActivity.this, MainActivity.class);
        // Null unless the ad image was tapped before this call; a tap alone does not navigate
        // anywhere.
        intent.putExtra("key_ad_link_url", ad_url);
        intent.putExtra("key_not_destory", true);
        ActivityUtils.startActivity(this, intent);
        finish();
    }

    private void loadAdImage() {
        String adurl = getIntent().getStringExtra("KEY_AD_PATH");
        final String linkUrl = getIntent().getStringExtra("KEY_AD_URL");
        final SimpleDraweeView mainView = findView(R.id.welcome_main);

        // Fresco loads the image at adurl into the view; tap-to-retry lets a failed load be
        // retried by tapping the image.
        DraweeController controller = Fresco
                .newDraweeControllerBuilder()
                .setUri(adurl)
                .setTapToRetryEnabled(true)
                .build();
        mainView.setController(controller);
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad_url = linkUrl;
            }
        });
    }
}
