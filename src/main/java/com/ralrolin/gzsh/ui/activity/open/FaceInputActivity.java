/*
 * Runs face recognition for the current house's room over a WebSocket and shows one of three
 * panels: in progress, success or failure. onCreate registers this activity as a message listener
 * and sends the request, and onRecv switches panels when a success or failure reply arrives. The
 * retry button resends the same request, and onDestroy removes the listener and sends a cancel for
 * the same device and room.
 */
package com.ralrolin.gzsh.ui.activity.open;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrolin.biz.api2.DoorCommands;
import com.ralrolin.biz.model.websocket.result.BaseReply;
import com.ralrolin.biz.websocket.WebSocketListener;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.base.BaseFragmentActivity;

/**
 * 人脸识别
 */
public class FaceInputActivity extends BaseFragmentActivity implements WebSocketListener {

    private TextView titleView;
    private Button retryButton;
    private Gson gson = new Gson();
    private View failedView;
    private View successView;
    private View normalView;
    /**
     * Read once in onCreate and reused by the retry and by the cancel in onDestroy, so all three
     * commands name the same room; it must parse as a long.
     */
    private String roomId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        titleView = (TextView) findViewById(R.id.title);
        retryButton = (Button) findViewById(R.id.btn_retry);
        failedView = findViewById(R.id.ll_failed);
        successView = findViewById(R.id.ll_success);
        normalView = findViewById(R.id.ll_normal);

        // At the start only the in-progress panel is visible.
        normalView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        titleView.setText("人脸识别中");

        // The listener is added before the request is sent, so it is in place when the reply comes
        // back.
        WebSocketManager.getInstance().addOnMessageListener(this);
        this.roomId = SessionManager.getInstance().getCurrentHouse().getRoom_id();
        DoorCommands.faceRecognition(
                SessionManager.getInstance().getCurrentUser().getMobile_device_id(),
                Long.parseLong(roomId));

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoorCommands.faceRecognition(
                        SessionManager.getInstance().getCurrentUser().getMobile_device_id(),
                        Long.parseLong(roomId));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_input;
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onRecv(String message) {
        // Only the cmd field of the reply is used; any other command, or a reply without one,
        // leaves the panels as they are.
        BaseReply reply = gson.fromJson(message, BaseReply.class);
        if (reply != null && reply.getCmd() != null) {
            if ("success_face_recognition".equals(reply.getCmd())) {
                normalView.setVisibility(View.GONE);
                successView.setVisibility(View.VISIBLE);
                failedView.setVisibility(View.GONE);
                titleView.setText("人脸识别");
            } else if ("bad_face_recognition".equals(reply.getCmd())) {
                normalView.setVisibility(View.GONE);
                successView.setVisibility(View.GONE);
                failedView.setVisibility(View.VISIBLE);
                titleView.setText("人脸识别");
            }
        }
    }

    /**
     * Send failures and closed connections change nothing on screen, so the current panel stays.
     */
    @Override
    public void onSendFaild(String cmd, String reason) {

    }

    @Override
    public void onClose(int code, String reason) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is removed first, so no reply reaches this destroyed screen, and the cancel
        // then goes out with the same device id and room id as the request.
        WebSocketManager.getInstance().removeOnRecvMessageListener(this);
        DoorCommands.cancelFaceRecognition(
                SessionManager.getInstance().getCurrentUser().getMobile_device_id(),
                Long.parseLong(roomId));
    }
}
