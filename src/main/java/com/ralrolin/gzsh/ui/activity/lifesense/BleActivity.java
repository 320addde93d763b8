/*
 * Shows a searching animation on a ripple background and, after a fixed 10-second timeout, stops
 * it and reports zero devices found. Tapping the centre text restarts the animation, shows the
 * centre image again, resets the status text and schedules the timeout again. No device discovery
 * happens in this code; the result is always the zero-count message.
 */
package com.ralrolin.gzsh.ui.activity.lifesense;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;
import com.skyfishjy.library.RippleBackground;

public class BleActivity extends BaseFragmentActivity{

    /**
     * Created with the activity on the UI thread, so timeoutTask runs there and may touch views
     * directly.
     */
    private Handler handler = new Handler();

    private RippleBackground rippleView;
    private ImageView centerImage;
    private TextView centerText;
    private TextView resultText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rippleView = findView(R.id.rippleBackground);
        centerImage = findView(R.id.iv_center);
        centerText = findView(R.id.tv_center);
        resultText = findView(R.id.tv_result);

        rippleView.startRippleAnimation();
        // 10秒后结束动画，显示没有设备
        handler.postDelayed(timeoutTask,10*1000);

        centerText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rippleView.startRippleAnimation();
                centerImage.setVisibility(View.VISIBLE);
                resultText.setText(getString(R.string.txt_lifesense_BLE));
                handler.postDelayed(timeoutTask,10*1000);
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ble;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        rippleView.stopRippleAnimation();
        // Removes every pending post of timeoutTask, so it cannot run against the views after the
        // activity is gone.
        handler.removeCallbacks(timeoutTask);
        rippleView = null;
    }

    // 超时通知和ui展示
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            rippleView.stopRippleAnimation();
            centerImage.setVisibility(View.GONE);
            // The count argument is fixed at 0.
            resultText.setText(getString(R.string.txt_lifesense_BLE_count,0));
        }
    };

}
