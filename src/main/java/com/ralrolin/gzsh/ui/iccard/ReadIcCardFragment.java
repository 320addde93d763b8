/*
 * Runs the card-reading step. startReadIcCard starts a 60-step countdown and sends a readICCard
 * command with the device id, room id and gate id. Each tick updates the timer text, and at a
 * value of 1 or less the activity switches to the RESULT fragment. stopReadIcCard also sends
 * cancelReadICCard before stopping the timer, while stopTime, also used in onDestroy, only stops
 * the timer.
 */
package com.ralrolin.gzsh.ui.iccard;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrolin.biz.api2.DoorCommands;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.activity.open.OpenByIcCardActivity;
import com.ralrolin.gzsh.ui.base.BaseFragment;
import com.ralrolin.gzsh.widget.timer.CountdownTimer;
import com.ralrolin.gzsh.widget.timer.OnTimerStopListener;
import com.ralrolin.gzsh.widget.timer.OnTimerValueListener;

public class ReadIcCardFragment extends BaseFragment implements OnTimerStopListener, OnTimerValueListener {


    /**
     * Non-null only while a read is running. stopReadIcCard uses it as that flag, so a second call
     * sends no second cancel.
     */
    private CountdownTimer timer;
    private String roomId;
    private String gateId;
    private TextView timerText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read_iccard, null);
        initViews(view);
        return view;
    }


    private void initViews(View view) {
        timerText = (TextView) view.findViewById(R.id.tv_iccard_timer);
    }

    private void startTimer() {
        timer = new CountdownTimer();
        timer.start(60);

        timer.setOnTimerFinishedListener(this);
        timer.setOnValueUpdatedListener(this);
    }

    /**
     * 开始读卡
     *
     * @param roomId  房间号
     * @param gateId 楼宇对讲机Id
     */
    public void startReadIcCard(String roomId, String gateId) {
        startTimer();

        this.roomId = roomId;
        this.gateId = gateId;

        // A null or non-numeric gateId falls back to 0, for example "12" gives 12 and "abc" gives
        // 0. roomId has no such fallback and must parse as long.
        Long gateNo;
        try {
            gateNo = Long.valueOf(gateId);
        } catch (Exception e) {
            gateNo = 0L;
        }

        DoorCommands.readICCard(SessionManager.getInstance().getCurrentUser().getMobile_device_id(),
                Long.valueOf(this.roomId),
                gateNo.longValue());
    }

    /**
     * Cancels with the room and gate ids stored by the last startReadIcCard, plus the activity's
     * door id, and applies the same gate fallback.
     */
    private void cancelReadIcCard() {
        Long gateNo;
        try {
            gateNo = Long.valueOf(gateId);
        } catch (Exception e) {
            gateNo = 0L;
        }
        OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();

        DoorCommands.cancelReadICCard(SessionManager.getInstance().getCurrentUser().getMobile_device_id(),
                activity.getDoorId(),
                Long.valueOf(this.roomId),
                gateNo);
    }

    @Override
    public void onShow() {
        super.onShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops only the countdown and does not send a cancel command.
        stopTime();
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    /**
     * 取消设备读卡并停止计时器
     */
    public void stopReadIcCard() {
        if (timer != null) {
            cancelReadIcCard();
            timer.stop();
            timer = null;
        }
    }

    /**
     * 单纯停止计时器
     */
    public void stopTime() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }

    @Override
    public void onTimerStoped() {

    }

    @Override
    public void onTimerValueUpdated(int value) {
        try {
            timerText.setText(Html.fromHtml(getString(R.string.txt_open_by_iccard_timer, value)));
            // Reaching 1 or less ends the wait and shows RESULT. Any exception in this tick, such
            // as getString after the fragment has been detached, is discarded.
            if (value <= 1) {
                OpenByIcCardActivity activity = (OpenByIcCardActivity) getActivity();
                if (activity != null)
                    activity.showFragment(OpenByIcCardActivity.FragmentEnum.RESULT);
            }
        } catch (Exception e) {

        }
    }
}
