/*
 * Opens the current house's door in one step from a shortcut and then hands off to an activity.
 * onCreate subscribes to WebSocket messages, and each start picks a gate, sends the one-key open
 * command and arms an 8-second timer. An open_door_reply message or the timer launches
 * MainActivity; open_door_success only stops the service; a send failure opens WelcomeActivity and
 * a closed socket stops the service. The paths share the single timerTask field, and each one
 * cancels the pending task before acting.
 */
package com.ralrolin.gzsh.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.ralrolin.biz.api2.DoorCommands;
import com.ralrolin.biz.dao.db.model.DBGate;
import com.ralrolin.biz.model.websocket.result.BaseReply;
import com.ralrolin.biz.websocket.WebSocketListener;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.MainActivity;
import com.ralrolin.gzsh.prefs.AppConfig;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.activity.WelcomeActivity;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 快捷方式开门
 */
public class ShortCutService extends Service implements WebSocketListener {
    private Gson gson = new Gson();
    private Timer timer = new Timer();
    private TimerTask timerTask = null;
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        WebSocketManager.getInstance().addOnMessageListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String roomId = SessionManager.getInstance().getCurrentHouse().getRoom_id();
        // The gate id saved for this room is the value used when the house lists no gates.
        long gateId = AppConfig.getInstance().getKeyOpenDoorGateId(SessionManager.getInstance().getCurrentHouse().getRoom_id());
        // As the home tab does: the saved gate if the house has it, else the house's first one.
        List<DBGate> gates = SessionManager.getInstance().getCurrentHouse().getGates();
        if (gates.size() > 0) {
            // getOpenDoorGateIndex picks a position in gates, and the gate_id string at that
            // position is parsed as a long.
            gateId = Long.valueOf(gates.get(AppConfig.getInstance().getOpenDoorGateIndex(roomId, gates)).getGate_id());
        }

        DoorCommands.openDoorOneKey(SessionManager.getInstance().getCurrentUser().getMobile_device_id(), Long.valueOf(roomId), SessionManager.getInstance().getCurrentHouse().getRoom_no(), gateId);

        // A second start cancels the earlier timer, so only the latest request's 8-second window
        // counts.
        if (timerTask != null) {
            timerTask.cancel();
        }
        //8S后如果仍然在运行, 则直接启动MainActivity
        timerTask = new TimerTask() {
            @Override
            public void run() {
              // TimerTask runs on the Timer's own thread; the handler, created with the service on
              // the main thread, moves the launch there.
              handler.sendEmptyMessage(0);
            }
        };
        timer.schedule(timerTask, 8000);

        // Not restarted after the process is killed: that would open the door again unasked.
        return Service.START_NOT_STICKY;
    }
    /**
     * Any message launches MainActivity; only the timer sends one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            launchMainActivity();
        }
    };

    @Override
    public void onDestroy() {
        WebSocketManager.getInstance().removeOnRecvMessageListener(this);
        super.onDestroy();
    }

    @Override
    public void onRecv(String message) {
        // Every WebSocket message reaches this listener, not only replies to this request;
        // commands other than the two below are ignored.
        BaseReply baseReply = gson.fromJson(message, BaseReply.class);
        if (baseReply != null && baseReply.getCmd() != null) {
            String cmd = baseReply.getCmd();
            if (cmd.equals("open_door_reply")) {
                if (timerTask != null) {
                    timerTask.cancel();
                }
                launchMainActivity();
            } else if (cmd.equals("open_door_success")) {
                if (timerTask != null) {
                    timerTask.cancel();
                }
                stopSelf();
            }
        }
    }

    @Override
    public void onSendFaild(String cmd, String reason) {
        if (timerTask != null) {
            timerTask.cancel();
        }
        // A failed send opens WelcomeActivity instead of MainActivity before the service stops.
        Intent intent = new Intent(this, WelcomeActivity.class);
        ActivityUtils.startActivity(this, intent);
        stopSelf();
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose(int code, String reason) {
        stopSelf();
    }

    /**
     * 启动MainActivity
     */
    private void launchMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        ActivityUtils.startActivity(this, intent);
        this.stopSelf();
    }
}
