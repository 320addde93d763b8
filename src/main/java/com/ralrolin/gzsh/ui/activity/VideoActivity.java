/*
 * Runs the answering side of a video intercom call from a door unit: it rings the phone, accepts
 * the call over the websocket, then completes a WebRTC connection in which the door sends the
 * offer and this screen replies with the answer and its own ICE candidates. initViews starts
 * everything in a fixed order: intent extras, views, audio, ICE servers, connectVideo, wake lock,
 * websocket listener, ringtone and phone-state listener. Door messages arrive in onRecv and are
 * routed by their cmd. An offer or candidates that arrive before the GL view has produced a
 * PeerConnectionClient are kept in remoteDescription and queuedRemoteCandidates and handed over
 * once the client exists. When the local answer is ready, the ringing UI is swapped for the video
 * and a call timer that closes the screen after five minutes; hanging up, a phone call or an
 * end/cancel message also finishes it, and onDestroy releases audio, the peer connection,
 * listeners and the wake lock.
 */
package com.ralrolin.gzsh.ui.activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.ralrolin.biz.api2.DoorCommands;
import com.ralrolin.biz.dao.db.MyHouseDao;
import com.ralrolin.biz.dao.db.model.DBMyHouse;
import com.ralrolin.biz.model.websocket.ask.OpenDoorAsk;
import com.ralrolin.biz.model.websocket.result.BaseReply;
import com.ralrolin.biz.model.websocket.result.OpenDoorReply;
import com.ralrolin.biz.websocket.WebSocketListener;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.core.utils.ActivityStack;
import com.ralrolin.core.utils.LogUtils;
import com.ralrolin.core.utils.ScreenUtils;
import com.ralrolin.core.utils.ToastUtil;
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.StringUtils;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.base.BaseActivity;
import com.ralrolin.gzsh.ui.commonView.WaveView;
import com.ralrolin.gzsh.util.ToastUtil2;
import com.ralrolin.gzsh.webrtc.AppRTCAudioManager;
import com.ralrolin.gzsh.webrtc.IceServerConfig;
import com.ralrolin.gzsh.webrtc.PeerConnectionClient;
import com.ralrolin.gzsh.webrtc.PeerConnectionEvents;
import com.ralrolin.gzsh.webrtc.PeerConnectionParameters;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoRendererGui;

/**
 * Acts as its own click handler, websocket listener and peer-connection event sink, so all three
 * kinds of callback work on the same fields.
 */
public class VideoActivity extends BaseActivity implements View.OnClickListener, WebSocketListener, PeerConnectionEvents {
    private static final String TAG = VideoActivity.class.getCanonicalName();

    //====================================================================控件
    private LinearLayout videoCallLayout;        //可视对讲的layout
    private LinearLayout topLayout;             //可视对讲的顶部布局
    private TextView hangupButton;         //可视对讲的挂断按钮
    private TextView openDoorButton;       //可视对讲的开门按钮
    private Chronometer callTimer;         //可视对讲的计时器
    private SimpleDraweeView headImage;           //可视对讲的拍照头像
    private TextView roomText;               //可视对讲的房间信息
    private TextView doorVisitorText;              //可视对讲的访客呼叫字符串
    private WaveView waveView;         //可视对讲动画View

    //====================================================================WebRTC的相关配置
    private PeerConnectionClient peerConnectionClient = null;
    private GLSurfaceView videoView;
    /**
     * Holds remote candidates received while peerConnectionClient is still null; they are passed
     * to the client's constructor and the list is then emptied.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates = new LinkedList<>();
    //--------------------------
    private LinkedList<PeerConnection.IceServer> iceServers = null;
    /**
     * Non-null only while an offer has arrived before the client exists; startPeerConnection
     * applies it and clears it.
     */
    private SessionDescription remoteDescription = null;      //接收方给的description
    private VideoRenderer.Callbacks remoteRenderer; //远端摄像头视图
    private RendererCommon.ScalingType scalingType;           //远端摄像头 比例
    //-------------------------
    private AudioManager audioManager;
    private Vibrator vibrator;
    private MediaPlayer ringtonePlayer;
    /**
     * Built during construction on the main thread, so its posts (delayed finish, answer UI
     * switch, ringtone repeats) run on the UI thread.
     */
    private android.os.Handler mainHandler = new android.os.Handler();
    private AppRTCAudioManager rtcAudioManager;
    /**
     * Set on the first connectVideo call and never reset here, so video setup and the accept_call
     * message happen at most once per activity.
     */
    boolean connectStarted;
    //============================================================================golbal 变量

    private Gson gson = new Gson();

    //============================================================================屏幕锁
    private PowerManager.WakeLock wakeLock;

    //===============================================================变量

    private long doorId;       //  doorId
    private long communityId;   // 社区id
    private long roomId;        // 房间号
    private long gateId;        //  门号
    private String communityName; //社区名字
    private String roomNo; //房间号
    private long buildingId; //楼号id
    private String buildingName; //楼号名字
    private String photoUrl; //拍照的照片地址
    private String iceServersJson;  //服务器列表

    //===============================================================电话状态
    private TelephonyManager telephonyManager;
    private PhoneStateMonitor phoneStateMonitor;

    //===============================================================加载头像
    private Handler imageHandler = new Handler();

    //===============================================================WebRTC的问题
    boolean remoteDescriptionSet = false;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_video);
        // Makes the hardware volume keys adjust the voice-call stream while this screen is shown.
        this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        //读取intent参数
        readIntentExtras();
        //找到所有控件
        findViews();
        //初始化音量管理
        initRtcAudioManager();
        // 连接所有的服务器
        if (StringUtils.isEmpty(iceServersJson)) {
            // No ICE_SERVERS extra: the servers come from IceServerConfig, built from this
            // device's id.
            iceServers = IceServerConfig.getTurnServerConfig(SessionManager.getInstance().getCurrentUser().getMobile_device_id());
            connectVideo();
        } else {
            // The server list sent as JSON in the intent is used instead of the device-based
            // config.
            iceServers = IceServerConfig.genIceServers(iceServersJson);
            connectVideo();
        }
        // 获取屏幕锁
        acquireWakeLock();

        keyguardLockEnabled = true;

        //注册websocket消息监听
        WebSocketManager.getInstance().addOnMessageListener(this);

        //开始播放响铃
        startRingtone();

        // Registered last; from here on, a ringing or off-hook phone ends this intercom call
        // through handleCallState.
        registePhoneIsInUse();
    }

    /**
     * Keeps the listener in a field so unregistePhoneIsInUse can pass the same object with
     * LISTEN_NONE.
     */
    public void registePhoneIsInUse() {
        telephonyManager = (TelephonyManager)
                getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateMonitor = new PhoneStateMonitor(this);
        // 开始监听手机来电状态
        telephonyManager.listen(phoneStateMonitor,
                PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void unregistePhoneIsInUse() {
        // Guards against onDestroy running before registePhoneIsInUse was reached.
        if (telephonyManager != null && phoneStateMonitor != null) {
            // 停止监听手机来电状态
            telephonyManager.listen(phoneStateMonitor,
                    PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * 处理电话的广播,挂断电话
     **/

    private void handleCallState(int state) {
        String result = "";
        // Both RINGING and OFFHOOK end the intercom call through hangUp; IDLE leaves it running.
        switch (state) {
            // 电话空闲
            case TelephonyManager.CALL_STATE_IDLE:
                result += " 手机空闲起来了 ";
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                result += " 手机铃声响了，来电号码:";
                // 挂断
                hangUp();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                result += " 来电了 ";
                hangUp();
                break;

        }
    }


    /**
     * 获取屏幕锁
     **/
    private void acquireWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Turns the screen on at full brightness and wakes the device for the incoming call;
        // ON_AFTER_RELEASE keeps the screen lit for a short time after onDestroy releases the
        // lock.
        wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                        | PowerManager.ACQUIRE_CAUSES_WAKEUP
                        | PowerManager.ON_AFTER_RELEASE, "My Tag");
        wakeLock.acquire();
        wakeLock.setReferenceCounted(false);
    }

    /**
     * 读取intent里面传的值
     **/

    private void readIntentExtras() {
        // Missing long extras default to 0 and missing strings to null; loadHeadImage checks
        // photoUrl for null.
        doorId = getIntent().getLongExtra("door_id", 0);
        roomId = getIntent().getLongExtra("room_id", 0);
        communityId = getIntent().getLongExtra("community_id", 0);
        communityName = getIntent().getStringExtra("community_name");
        roomNo = getIntent().getStringExtra("room_no");
        //用于判断当前为左门还是右门，大于0为右门
        gateId = getIntent().getLongExtra("gate_id", 0);
        // May be absent or empty, in which case initViews falls back to IceServerConfig.
        iceServersJson = getIntent().getStringExtra("ICE_SERVERS");
        photoUrl = getIntent().getStringExtra("photo_url");
        buildingId = getIntent().getLongExtra("building_id", 0);
        buildingName = getIntent().getStringExtra("building_name");
    }

    /***
     * 找到所有控件并初始化
     **/

    private void findViews() {
        videoCallLayout = (LinearLayout) findViewById(R.id.layout_video_call);
        topLayout = (LinearLayout) findViewById(R.id.layout_top);
        hangupButton = (TextView) findViewById(R.id.btn_hangup);
        openDoorButton = (TextView) findViewById(R.id.btn_opendoor);
        callTimer = (Chronometer) findViewById(R.id.chronometer_video);
        // Stays hidden and stopped until onLocalDescription starts it.
        callTimer.setVisibility(View.GONE);
        doorVisitorText = (TextView) findViewById(R.id.txt_door_vister);
        headImage = (SimpleDraweeView) findViewById(R.id.img_head);
        roomText = (TextView) findViewById(R.id.txt_room);
        waveView = (WaveView) findViewById(R.id.wave_view);

        hangupButton.setOnClickListener(this);
        openDoorButton.setOnClickListener(this);
        // The tick listener enforces the five-minute limit once the timer runs.
        callTimer.setOnChronometerTickListener(new CallTimerListener(this));
        // Example: gate_id 2 shows the right-door text; 0 or a missing extra shows the left-door
        // text.
        if (gateId > 0) {
            doorVisitorText.setText(getString(R.string.txt_open_door_right) + getString(R.string.txt_open_door_vister));
        } else {
            doorVisitorText.setText(getString(R.string.txt_open_door_left) + getString(R.string.txt_open_door_vister));
        }
        //如果房间信息为空隐藏控件
        DBMyHouse dbMyHouse = MyHouseDao.getDBMyHouseByRoomId(SessionManager.getInstance().getCurrentUser().getPhone(), roomId + "");

        // The room label comes from the locally stored house that matches the current user's phone
        // and this room id as text; with no stored record, the label is hidden.
        if (dbMyHouse == null) {
            roomText.setVisibility(View.GONE);
        } else {
            roomText.setVisibility(View.VISIBLE);
            roomText.setText(dbMyHouse.toString());
        }

        loadHeadImage();
    }

    //加载头像
    private void loadHeadImage() {
        // Skipped when the intent had no photo_url; the same URL is set again, 30 ms later, on
        // each take_photo_success message.
        if (photoUrl != null)
            imageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    headImage.setImageURI(Uri.parse(photoUrl));
                }
            }, 30);
    }

    /**
     * 按钮点击事件
     **/


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hangup:
            	// Hanging up only sends end_call and schedules finish; the teardown itself happens
            	// in onDestroy.
            	LogUtils.w("calltrace","7、挂断 {@link com.ralrolin.gzsh.ui.activity.VideoActivity #onClick(View arg0) }");
                hangUp();
                break;
            case R.id.btn_opendoor:
                //开门的第一步，点击按钮
                //判断网络是否已经连接
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showMessage(R.string.txt_network_error);
                    return;
                }
                // Only sends the request; the outcome comes back later as open_door_reply or
                // open_door_success through onRecv.
                DoorCommands.openDoorCallFromDoor(SessionManager.getInstance().getCurrentUser().getMobile_device_id(), roomId, roomNo, gateId);
                break;
        }
    }


    /**
     * 挂断电话
     **/

    private void hangUp() {

        // Tells the door this device ends the call, then finishes after 100 ms; ringtone, peer
        // connection, listeners and wake lock are released in onDestroy.
        DoorCommands.endCall(doorId);

        // 延时关闭页面
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }


    /**
     * 初始化声音播放
     **/

    private void initRtcAudioManager() {
        // The device-change callback does nothing; the manager is kept in a field so onDestroy can
        // close it.
        rtcAudioManager = AppRTCAudioManager.create(this, new Runnable() {
            // This method will be called each time the audio state (number and
            // type of devices) has been changed.
            @Override
            public void run() {
            }
        }
        );
        rtcAudioManager.init();
    }

    /***
     *视图销毁时候的回调
     **/
    @Override
    protected void onDestroy() {
        // Each step checks for null, because onDestroy can follow a screen closed before every
        // resource was created.
        stopRingtone();
        if (rtcAudioManager != null) {
            rtcAudioManager.close();
            rtcAudioManager = null;
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
        //重置会话id
        WebSocketManager.getInstance().setSessionId("");
        // After this, no further websocket messages reach this activity; the session id was
        // cleared to empty just before.
        WebSocketManager.getInstance().removeOnRecvMessageListener(this);
        if (callTimer != null) {
            callTimer.stop();
        }
        //解除电话状态监听
        unregistePhoneIsInUse();
        //释放屏幕锁
        if (wakeLock != null) {
            // Released once here; acquireWakeLock turned reference counting off, so this single
            // release frees the lock.
            wakeLock.release();
        }
        //关闭波浪动画
        if (waveView != null) waveView.stopWave();
        super.onDestroy();

    }


    private void connectVideo() {
        LogUtils.w("calltrace","2、点击通话接受请求 {@link com.ralrolin.gzsh.ui.activity.VideoActivity #connectVedio()}"+connectStarted);
    	// A second call returns here, so only one GL view and one accept_call message are
    	// produced.
    	if (connectStarted) return;
        connectStarted = true;

        // The GL view is added while the layout is invisible; onLocalDescription makes it visible
        // once the answer has been sent.
        videoView = new GLSurfaceView(VideoActivity.this);
        videoCallLayout.addView(videoView);
        videoCallLayout.setVisibility(View.INVISIBLE);
        // The client is only created once the GL view reports ready, so peerConnectionClient stays
        // null until this callback runs. It is made on the UI thread, where an offer or candidates
        // that came first are kept for it.
        VideoRendererGui.setView(videoView, new Runnable() {
            @Override
            public void run() {
                LogUtils.e(TAG, "Create video view success.");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        createPeerConnectionClient();
                        startPeerConnection();
                    }
                });
            }
        });
        
        // Sent right away, without waiting for the GL view; the reply comes back as
        // accept_call_reply, and a refusal closes the screen.
        acceptCallVideo();
        // 创建全屏的远端视频渲染器，不镜像
        scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
        // remoteRenderer is later passed to the client in createPeerConnectionClient and redrawn
        // by onIceConnected with the same full-view rectangle and fill scaling.
        remoteRenderer = VideoRendererGui.create(0, 0, 100, 100,
                scalingType, false);
       
    }

    
    
    /**
     * 创建PeerConnectionClient对象
     **/

    private void createPeerConnectionClient() {
        // Remote candidates collected before this point go to the constructor and the queue is
        // emptied. From now on peerConnectionClient is non-null, so onRemoteIceCandidate and
        // onRemoteDescription forward to it directly.
        LogUtils.e(TAG, "Create PeerConnectionClient object.");
        peerConnectionClient = new PeerConnectionClient(VideoActivity.this, null,
                remoteRenderer, false, new PeerConnectionParameters(), this,
                false, queuedRemoteCandidates);
        queuedRemoteCandidates.clear();
    }


    

   
    
    /**
     * 启动P2P连接
     **/

    private void startPeerConnection() {
        // Runs right after the client is created, on the UI thread. The peer connection is built
        // from the servers chosen in initViews, then iceServers is nulled so it is used once; an
        // offer stored while the client was missing is applied now and cleared.
        peerConnectionClient.init();
        if (iceServers != null) {
            peerConnectionClient.createPeerConnection(iceServers);
            iceServers = null;
            if (remoteDescription != null) {
                peerConnectionClient.setRemoteDescription(remoteDescription);
                remoteDescription = null;
            }
        } else {
            // Reached when iceServers is null, including a second call after it has been consumed.
            ToastUtil.show(VideoActivity.this, "mIceServers == null");
        }
    }

    /**
     * Sends accept_call with the door, community, room and building data from the intent plus this
     * device's id; it does not depend on the peer connection.
     */
    private void acceptCallVideo() {
        //发送accept_call消息
        DoorCommands.acceptCallVedio(doorId, communityId, communityName,
                roomNo, roomId, SessionManager.getInstance().getCurrentUser().getMobile_device_id(),
                buildingId, buildingName);
    }


    @Override
    public void onLocalDescription(SessionDescription sdp) {
    	LogUtils.w("calltrace","6、联接后 answer  {@link com.ralrolin.gzsh.ui.activity.VideoActivity #onLocalDescription(SessionDescription sdp)}");
        // Receives the local description created after the door's offer; its SDP text goes to the
        // door through DoorCommands.answer, then the switch from the ringing screen to the video
        // is posted to the main thread.
        Long clientId = SessionManager.getInstance().getCurrentUser()
                .getMobile_device_id();
        DoorCommands.answer(clientId, doorId, sdp.description);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // 关闭铃声;
                stopRingtone();
                // 关闭波浪动画
                if (waveView != null) {
                    waveView.setVisibility(View.GONE);
                    waveView.stopWave();
                }
                //设置可视动画不可见
                topLayout.setVisibility(View.GONE);
                // 设置视频可以显示和开启计时器
                videoCallLayout.setVisibility(View.VISIBLE);
                callTimer.setVisibility(View.VISIBLE);
                // The base is set to now, so the timer starts at zero and CallTimerListener
                // measures the five minutes from the answer.
                callTimer.setBase(SystemClock.elapsedRealtime());
                callTimer.setFormat("%s");
                callTimer.start();
                // 设置文字颜色为白色
                hangupButton.setTextColor(getResources().getColor(R.color.white));
                openDoorButton.setTextColor(getResources().getColor(R.color.white));
            }
        });
    }

    

   

    @Override
    public void onIceCandidate(IceCandidate candidate) {
    	  LogUtils.w("calltrace","7、发送  candidate  {@link com.ralrolin.gzsh.ui.activity.VideoActivity #onIceCandidate(IceCandidate candidate) }");
       Long clientId = SessionManager.getInstance().getCurrentUser()
                .getMobile_device_id();

        JSONObject msgJsonObject = new JSONObject();
        try {
            msgJsonObject.put("label", candidate.sdpMLineIndex);
            msgJsonObject.put("id", candidate.sdpMid);
            msgJsonObject.put("candidate", candidate.sdp);
        } catch (JSONException e) {
            // 转换为JSON字符串失败
            e.printStackTrace();
        }
       DoorCommands.candidate(clientId, doorId, msgJsonObject.toString());

    }

    @Override
    public void onIceConnected() {
        // Posted to the UI thread; once ICE connects, the remote renderer is laid out again over
        // the whole view with the fill scaling.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (remoteRenderer != null)
                    VideoRendererGui.update(remoteRenderer, 0, 0, 100, 100,
                            scalingType, false);
            }
        });
    }

    /**
     * Disconnect, close, stats and error events are not acted on; the call ends through hangUp,
     * the timer, a door message or a refused reply.
     */
    @Override
    public void onIceDisconnected() {

    }

    @Override
    public void onPeerConnectionClosed() {

    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] reports) {

    }

    @Override
    public void onPeerConnectionError(String description) {

    }


    @Override
    public void onRecv(String message) {

        // 解析message
        BaseReply reply = gson.fromJson(message, BaseReply.class);
        // Every message is first read as BaseReply only for cmd and session_id; a null result or a
        // missing cmd is ignored, and handlers that need more fields parse the raw string again.
        if (reply == null || reply.getCmd() == null) {
            return;
        }
        String msgCmd = reply.getCmd();
        // Commands not listed in this chain are ignored.
        if (msgCmd.equals("cancel_call") || msgCmd.equals("end_call")) {
            handleEndCall(reply, msgCmd);
        } else if (msgCmd.equals("open_door_success")) {
            // 开门成功
            handleOpenDoorSuccess(message);
        } else if (msgCmd.equals("open_door_reply")) {
            // 开门回复
            handleOpenDoorReply(message);
        } else if (msgCmd.equals("answer_reply")) {
            // 响应answer回复
            handleAnswerReply(reply);
        } else if (msgCmd.equals("accept_call_reply")) {
            // 接受请求回复
            handleAcceptCallReply(reply);
        } else if (msgCmd.equals("offer")) {
            // 响应offer消息
            handleOffer(message, reply);
        } else if (msgCmd.equals("candidate")) {
            // 候选连接
            handleRemoteCandidate(message, reply);
        } else if (msgCmd.equals("take_photo_success")) {
            // 拍照消息，重新加载头像
            loadHeadImage();
        }
    }

    private void handleEndCall(BaseReply reply, String msgCmd) {
        // A session id that differs from WebSocketManager's marks another call's message, which is
        // logged and ignored. A matching id shows the end or cancel text, and an empty id skips
        // the text but still finishes. Example: local "s1" and received "s2" keep the screen open;
        // received "" closes it silently.
        String recvSessionId = reply.getSession_id();
        if (!TextUtils.isEmpty(recvSessionId)) {
            if (!WebSocketManager.getInstance().getSessionId()
                    .equals(recvSessionId)) {
                LogUtils.d(
                        TAG,
                        String.format(
                                "ws#recv Candidate>>%s",
                                "diff recv session:"
                                        + recvSessionId
                                        + "  local session:"
                                        + WebSocketManager.getInstance()
                                        .getSessionId()));
                return;
            } else {
                if (msgCmd.equals("end_call")) {
                    showMessage(R.string.txt_end_call);
                } else {
                    showMessage(R.string.txt_cancle_call);
                }
            }
        }
        finish();
    }

    private void handleRemoteCandidate(String message, BaseReply reply) {
        // Same session check as handleEndCall: an empty id is accepted without comparison.
        String recvSessionId = reply.getSession_id();
        if (!TextUtils.isEmpty(recvSessionId)) {
            if (!WebSocketManager.getInstance().getSessionId()
                    .equals(recvSessionId)) {
                LogUtils.d(
                        TAG,
                        String.format(
                                "ws#recv Candidate>>%s",
                                "diff recv session:"
                                        + recvSessionId
                                        + "  local session:"
                                        + WebSocketManager.getInstance()
                                        .getSessionId()));
                return;
            } else {
                try {
                    // The candidate sits in the msg field as a JSON string of its own, so it is
                    // parsed twice, e.g.
                    // {"cmd":"candidate","session_id":"s1","msg":"{\"id\":\"audio\",\"label\":0,\"candidate\":\"...\"}"}.
                    // A missing key or bad JSON shows an error text and drops the candidate.
                    JSONObject msgObject = new JSONObject(message);
                    String msg = msgObject.getString("msg");
                    // 将msg转换为JsonObject
                    JSONObject msgJsonObject = new JSONObject(msg);
                    IceCandidate candidate = new IceCandidate(
                            msgJsonObject.getString("id"),
                            msgJsonObject.getInt("label"),
                            msgJsonObject.getString("candidate"));
                    onRemoteIceCandidate(candidate);
                } catch (JSONException e) {
                    showMessage("接收的Candidate数据异常");
                    LogUtils.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 接受到远端的candidate,保存到本地
     *
     * @param candidate
     */
    public void onRemoteIceCandidate(final IceCandidate candidate) {
    	 // Can be called from any thread; the queue and peerConnectionClient are only touched
    	 // inside the UI-thread task below.
    	 LogUtils.w("calltrace","5、保存本地candidate {@link com.ralrolin.gzsh.ui.activity.VideoActivity #onRemoteIceCandidate(final IceCandidate candidate)}");
    	 
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The second argument stays true until the door's offer has been applied in
                // onRemoteDescription. Both methods post to the UI thread in message order, so a
                // candidate posted after the offer always sees the flag already set. Before the
                // client exists the candidate is queued for it.
                if (peerConnectionClient == null) {
                    queuedRemoteCandidates.add(candidate);
                } else {
                    peerConnectionClient.addRemoteIceCandidate(candidate,!remoteDescriptionSet);
                }
            }
        });

    }

    private void handleOffer(String message, BaseReply reply) {
    	LogUtils.w("calltrace","4、等待offer {@link com.ralrolin.gzsh.ui.activity.VideoActivity #onRecvOffer(String message, BaseReply reply)}");
    	
        // Same session check as for candidates; an empty session id skips the comparison.
        String recvSessionId = reply.getSession_id();
        if (!TextUtils.isEmpty(recvSessionId)) {
            if (!WebSocketManager.getInstance().getSessionId()
                    .equals(recvSessionId)) {
                LogUtils.d(
                        TAG,
                        String.format(
                                "ws#recv Candidate>>%s",
                                "diff recv session:"
                                        + recvSessionId
                                        + "  local session:"
                                        + WebSocketManager.getInstance()
                                        .getSessionId()));
                return;
            } else {
                try {
                    JSONObject msgObject = new JSONObject(message);
                    String msg = msgObject.getString("msg");
                    // Unlike a candidate, msg here holds the offer's raw SDP text, used as-is with
                    // type offer.
                    SessionDescription sdp = new SessionDescription(SessionDescription.Type.fromCanonicalForm("offer"), msg);
                    onRemoteDescription(sdp);
                } catch (JSONException e) {
                    showMessage("接收的offer数据异常");
                    LogUtils.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * 收到offer后，保存远端的 SDP数据，用于createAnswer
     *
     * @param sdp 从远端接收过来的 SDP
     */

    public void onRemoteDescription(final SessionDescription sdp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before the client exists the offer is kept for startPeerConnection.
                if (peerConnectionClient == null) {
                    remoteDescription = sdp;
                } else {
                	peerConnectionClient.setRemoteDescription(sdp);
                }
                // Set in the same UI-thread task as setRemoteDescription, so every candidate task
                // queued after this one passes false to addRemoteIceCandidate.
                remoteDescriptionSet=true;
                LogUtils.i(TAG,"onRemoteDescription  setRemoteDescription(sdp)");
            }
        });
    }

    private void handleAcceptCallReply(BaseReply reply) {
    	LogUtils.w("calltrace","3、接受请求回复结果 {@link com.ralrolin.gzsh.ui.activity.VideoActivity #onRecvAcceptCallReply(BaseReply reply)}");
    
    	// Success only logs. A refused accept_call shows the server's notice text, then closes the
    	// peer connection and the screen on the UI thread.
    	if (reply.is_success()) {
            LogUtils.i(TAG, "Send accept_call success.");
        } else {
            LogUtils.e(TAG, "Send accept_call failed, " + reply.getError());
            showMessage(reply.getNotice_content());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeConnectionAndFinish();
                }
            });
        }
    }

    private void handleAnswerReply(BaseReply reply) {
        // Same pattern as accept_call: a failed answer shows its error description and closes the
        // connection and the screen.
        if (reply.is_success()) {
            LogUtils.w("calltrace", "Send answer success.");
        } else {
            LogUtils.w("calltrace", "Send answer failed, " + reply.getError());
            showMessage("answer 失败：" + reply.getError_description());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    closeConnectionAndFinish();
                }
            });
        }
    }

    private void closeConnectionAndFinish() {
        // Closing the client here means onDestroy later finds it null and skips its own close.
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
        finish();
    }

    private void handleOpenDoorReply(String message) {
        OpenDoorReply openDoorReply = gson.fromJson(message,
                OpenDoorReply.class);
        // Results are shown only while ActivityStack.isFirst reports this class. A successful
        // reply shows nothing here; success appears through handleOpenDoorSuccess, and an unparsed
        // (null) reply shows the network error text.
        if (ActivityStack.isFirst(VideoActivity.class)) {
            if (openDoorReply != null) {
                if (!openDoorReply.is_success()) {
                    showMessage(openDoorReply.getError_description());
                }
            } else {
                // 因为其他原因开门失败
                showMessage(R.string.txt_network_error_try_later);
            }
        }
    }

    private void handleOpenDoorSuccess(String message) {
        OpenDoorAsk openDoorAsk = gson.fromJson(message,
                OpenDoorAsk.class);
        // The message is parsed only to check that it is readable; a non-null result shows the
        // door-opened toast image.
        if (ActivityStack.isFirst(VideoActivity.class)) {
            if (openDoorAsk != null) {
                ToastUtil2.showCustomToast(VideoActivity.this,
                        R.drawable.icon_door_opened);
            }
        }
    }
    @Override
    public void onSendFaild(String cmd, String reason) {

    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onClose(int code, String reason) {

    }


    //开始铃声播放
    private void startRingtone() {
        // Speakerphone goes on and the microphone is unmuted before anything rings. Silent mode
        // gives neither sound nor vibration. Vibrate mode uses {0,1000,1000} repeating from index
        // 1: start at once, then 1 s on and 1 s off until stopRingtone cancels it. Any other mode
        // plays the asset clip on the ring stream.
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(true);
        //get current ringer mode
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                //开始震动
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                long[] pattern = {0, 1000, 1000};
                vibrator.vibrate(pattern, 1);
            } else {
                // Releases any earlier player or vibration before a new player is made.
                stopRingtone();
                ringtonePlayer = new MediaPlayer();
                ringtonePlayer.reset();
                try {
                    AssetFileDescriptor afd = this.getBaseContext().getAssets().openFd("incall_ring.mp3");
                    // Offset and length limit the player to the asset's own slice of the
                    // descriptor opened by AssetManager.
                    ringtonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    ringtonePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Each repeat restarts the same player 1.5 s after the clip ends,
                            // posted so the main thread stays free, unless stopRingtone has
                            // released it by then.
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (ringtonePlayer != null) {
                                        ringtonePlayer.start();
                                    }
                                }
                            }, 1500);
                        }
                    });
                    // The stream type is set before prepare, which MediaPlayer requires for it to
                    // take effect.
                    ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
                    ringtonePlayer.prepare();
                    ringtonePlayer.start();

                } catch (IllegalArgumentException e) {
                    // Any setup failure is only logged; the call goes on without a ringtone.
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 停止铃声播放
     **/

    private void stopRingtone() {
        // Both branches null their field, so the repeated calls from startRingtone,
        // onLocalDescription and onDestroy do nothing the second time, and a null ringtonePlayer
        // also cancels the pending 1.5 s restart.
        if (ringtonePlayer != null) {
            ringtonePlayer.stop();
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Applies only while the ringing animation is visible; once onLocalDescription has hidden
        // it, resuming does not restart it.
        if (waveView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams layoutParams = waveView.getLayoutParams();
            layoutParams.width = ScreenUtils.getCurrentScreenWidth(activity) + 100;
            waveView.startWave();
            waveView.setScale(1.3f);
        }
    }


    /**
     * Holds the activity weakly and does nothing once it has been collected. On each tick, more
     * than 300000 ms (5 × 60 × 1000) since the base set in onLocalDescription shows the long-call
     * text and finishes; for example, at 300001 ms the screen closes. Before the answer the timer
     * is not started, so no tick fires.
     */
    private static class CallTimerListener implements Chronometer.OnChronometerTickListener {
        private final WeakReference<VideoActivity> activityRef;

        public CallTimerListener(VideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onChronometerTick(Chronometer chronometer) {
            VideoActivity activity = activityRef.get();
            if (activity != null) {
                //超过5分钟,自动挂断
                if (SystemClock.elapsedRealtime() - activity.callTimer.getBase() > 1000 * 60 * 5) {
                    activity.showMessage(R.string.txt_long_talk_connect);
                    activity.finish();
                }
            }
        }
    }

    /**
     * Holds the activity weakly and passes every call-state change to handleCallState until
     * onDestroy registers LISTEN_NONE.
     */
    private static class PhoneStateMonitor extends PhoneStateListener {
        private WeakReference<VideoActivity> activityRef;

        public PhoneStateMonitor(VideoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            VideoActivity activity = activityRef.get();
            if (activity != null) {
                activity.handleCallState(state);
            }
        }
    }


}
