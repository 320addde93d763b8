/*
 * Answers an incoming audio call from a door unit over WebRTC: it reads the call's ids from the
 * intent, rings or vibrates, builds a PeerConnectionClient with ICE servers and tells the door the
 * call is accepted through DoorCommands. Signalling arrives as WebSocket messages dispatched by
 * onRecv: a remote offer becomes the remote description, the client answers through
 * onLocalDescription, which sends the answer, stops ringing and starts the talk timer, and
 * candidates flow both ways. The call ends on the hang-up button, on cellular ringing or off-hook,
 * on cancel or end messages, on failed replies, or after five minutes of talk, and onDestroy frees
 * every resource.
 */
package com.ralrolin.gzsh.ui.activity;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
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
import com.ralrolin.core.utils.NetworkUtils;
import com.ralrolin.core.utils.ScreenUtils;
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
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

public class AudioActivity extends BaseActivity implements View.OnClickListener, WebSocketListener,
                                                           PeerConnectionEvents {
    private static final String TAG = AudioActivity.class.getCanonicalName();

    private PeerConnectionClient peerConnectionClient = null;
    /**
     * Handed to the PeerConnectionClient constructor and cleared right after creation.
     */
    private LinkedList<IceCandidate> pendingIceCandidates = new LinkedList<>();
    /**
     * If already set when startPeerConnection creates the connection, it is applied then and
     * cleared.
     */
    private SessionDescription pendingRemoteDescription = null;

    /**
     * Consumed once: startPeerConnection passes it to createPeerConnection and then nulls it.
     */
    private LinkedList<PeerConnection.IceServer> iceServers = null;
    private String iceServersJson;
    private Gson gson = new Gson();
    private Handler handler = new Handler();
    private long doorId;
    private long buildingId;
    private String buildingName;
    private long roomId;
    private long communityId;
    private String communityName;
    private String roomNo;
    private String photoUrl;
    /**
     * Read with a default of 0; a positive value selects the right-door wording.
     */
    private Long gateId;

    private WaveView waveView;
	private  TextView roomText;
	private TextView voiceTipText;
    private Chronometer chronometer;
    private TextView hangupButton;
    private TextView openDoorButton;
    private TextView doorVisitorText;
    private SimpleDraweeView headImage;

    private MediaPlayer ringPlayer;
    private Vibrator vibrator;
    private AudioManager audioManager;
    // 电话管理者
    private TelephonyManager telephonyManager;
    // 电话状态监听器
    private PhoneCallStateListener phoneStateListener;
    // 电源管理者
    private PowerManager.WakeLock wakeLock;
    private AppRTCAudioManager rtcAudioManager;

    /**
     * Written and read only on the UI thread, by onRemoteDescription and onRemoteIceCandidate.
     */
    boolean remoteDescriptionSet = false;

    Handler photoHandler = new Handler();

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_voice);
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        // Extras must be read first, because initViews() uses gateId, roomId and photoUrl and
        // starts the call with doorId and the other ids.
        readIntentExtras();
        initViews();

        initAudioManager();

        // Registered after the accept has been sent, so replies are received from here on;
        // onDestroy removes the listener.
        WebSocketManager.getInstance().addOnMessageListener(this);

        acquireWakeLock();
        registePhoneIsInUse();
        startRinging();
    }

    /**
     * The lock is made non-reference-counted after acquiring, so the single release in onDestroy
     * frees it however many times it was acquired.
     */
    private void acquireWakeLock() {
        // 获取电源管理者
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // 点亮屏幕，释放后屏幕保持亮一段时间
        wakeLock = powerManager.newWakeLock((PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP |
                                             PowerManager.ON_AFTER_RELEASE), "My Tag");
        // 请求点亮屏幕
        wakeLock.acquire();
        wakeLock.setReferenceCounted(false);
        keyguardLockEnabled = true;
    }

    /**
     * Any later cellular ringing or off-hook state ends the door call through onPhoneStateChanged.
     */
    public void registePhoneIsInUse() {

        /** 1、监听电话当前状态api */
        /* 1、第一步：获取到电话服务对象 TELEPHONY_SERVICE */
        telephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);

        phoneStateListener = new PhoneCallStateListener(this);

        /* 2、第二步：对电话进行监听，第一个参数：设置监听器对象，第二个参数：设置监听的事件 */
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * LISTEN_NONE stops updates; the null check covers a destroy that happens before registration.
     */
    public void unregistePhoneIsInUse() {
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Holds the activity weakly, so the telephony registration does not keep a destroyed activity
     * alive; callbacks arriving after it is collected are ignored.
     */
    private static class PhoneCallStateListener extends PhoneStateListener {
        private WeakReference<AudioActivity> activityRef;

        public PhoneCallStateListener(AudioActivity audioActivity) {
            activityRef = new WeakReference<>(audioActivity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            AudioActivity activity = activityRef.get();
            if (activity != null) {
                activity.onPhoneStateChanged(state);
            }
        }
    }

    // 来电处理
    private void onPhoneStateChanged(int state) {
        String result = "";
        // Idle does nothing; both ringing and off-hook call hangUp, so a cellular call always ends
        // the door call.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE: {// 电话空闲状态
                String string = result + " 手机空闲起来了 ";
                break;
            }
            case TelephonyManager.CALL_STATE_RINGING: {// 电话铃声响了
                String string = result + " 手机铃声响了，来电号码:";
                hangUp();
                break;
            }
            case TelephonyManager.CALL_STATE_OFFHOOK: {// 通话状态
                String string = result + " 来电了 ";
                hangUp();
                break;
            }
            default:
                break;
        }
    }

    private void initViews() {
        voiceTipText = (TextView) findViewById(R.id.txt_voice_tip);
        doorVisitorText = (TextView) findViewById(R.id.txt_door_vister);
        chronometer = (Chronometer) findViewById(R.id.chronometer_voice);
        hangupButton = (TextView) findViewById(R.id.btn_hangup);
        openDoorButton = (TextView) findViewById(R.id.btn_opendoor);
        headImage = (SimpleDraweeView) findViewById(R.id.img_head);
        roomText = (TextView) findViewById(R.id.txt_room);
        waveView = (WaveView)findViewById(R.id.wave_view);

        voiceTipText.setVisibility(View.VISIBLE);
        chronometer.setVisibility(View.GONE);

        openDoorButton.setOnClickListener(this);
        hangupButton.setOnClickListener(this);
        chronometer.setOnChronometerTickListener(new LongTalkTickListener(this));
        // A missing gate extra gives 0 and so the left-door text.
        if (gateId > 0) {
            doorVisitorText.setText(getString(R.string.txt_open_door_right) + getString(R.string.txt_open_door_vister));
        } else {
            doorVisitorText.setText(getString(R.string.txt_open_door_left) + getString(R.string.txt_open_door_vister));
        }
        // Looked up by the current user's phone and the room id as a string; the label is hidden
        // when no record matches.
        DBMyHouse item = MyHouseDao.getDBMyHouseByRoomId(SessionManager.getInstance().getCurrentUser().getPhone(), roomId + "");
        if (item == null) {
            roomText.setVisibility(View.GONE);
        } else {
            roomText.setVisibility(View.VISIBLE);
            roomText.setText(item.toString());
        }
        showTakenPhoto();
        iceServersJson = getIntent().getStringExtra("ICE_SERVERS");
        // An empty or missing ICE_SERVERS extra falls back to the TURN config for this device;
        // otherwise the JSON is parsed. Both branches start the call.
        if (StringUtils.isEmpty(iceServersJson)) {
            iceServers = IceServerConfig.getTurnServerConfig(SessionManager.getInstance().getCurrentUser().getMobile_device_id());
            startCall();
        } else {
            iceServers = IceServerConfig.genIceServers(iceServersJson);
            startCall();
        }
    }

    private void initAudioManager() {
        rtcAudioManager =
                AppRTCAudioManager.create(this, new Runnable() {
                    // This method will be called each time the number of available audio
                    // devices has changed.
                    @Override
                    public void run() {
                    }
                });

        // Store existing audio settings and change audio mode to
        // MODE_IN_COMMUNICATION for best possible VoIP performance.
        rtcAudioManager.init();
    }

    /**
     * Missing long extras become 0 and missing strings null; a null photoUrl makes showTakenPhoto
     * do nothing.
     */
    private void readIntentExtras() {
        doorId = getIntent().getLongExtra("door_id", 0);
        roomId = getIntent().getLongExtra("room_id", 0);
        communityId = getIntent().getLongExtra("community_id", 0);
        communityName = getIntent().getStringExtra("community_name");

        gateId = getIntent().getLongExtra("gate_id", 0);
        roomNo = getIntent().getStringExtra("room_no");
        photoUrl = getIntent().getStringExtra("photo_url");
        buildingId = getIntent().getLongExtra("building_id", 0);
        buildingName = getIntent().getStringExtra("building_name");
    }

    /**
     * The connection is set up before the accept goes out, so the door's offer finds a client
     * ready; the result comes back as accept_call_reply.
     */
    private void startCall() {
        createPeerConnectionClient();
        startPeerConnection();

        DoorCommands.acceptCallAudio(doorId, communityId, communityName, roomNo, roomId, SessionManager.getInstance()
                .getCurrentUser().getMobile_device_id(), buildingId, buildingName);
    }

    private void createPeerConnectionClient() {
        LogUtils.i(TAG, "Create PeerConnectionClient object.");
        peerConnectionClient =
                new PeerConnectionClient(this, null, null,
                        false, new PeerConnectionParameters(),
                        this, false, pendingIceCandidates);
        // The list has already been passed to the client, so clearing it leaves this activity with
        // an empty list for later use.
        pendingIceCandidates.clear();
    }

    private void startPeerConnection() {
        // init must run before createPeerConnection; without ICE servers only a message is shown
        // and no peer connection is created.
        peerConnectionClient.init();

        if (iceServers != null) {
            peerConnectionClient.createPeerConnection(iceServers);
            iceServers = null;
            if (pendingRemoteDescription != null) {
                peerConnectionClient.setRemoteDescription(pendingRemoteDescription);
                pendingRemoteDescription = null;
            }
        } else {
            showMessage("mIceServers == null");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_hangup:
                hangUp();
                break;
            case R.id.btn_opendoor:
                // Opening needs a network; the outcome arrives later as open_door_reply or
                // open_door_success.
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showMessage(R.string.txt_network_error);
                    return;
                }
                DoorCommands.openDoorCallFromDoor(SessionManager.getInstance().getCurrentUser().getMobile_device_id(),
                        roomId, roomNo,
                        gateId);
                break;
            default:
                break;
        }
    }

    /**
     * Sends end_call, then finishes 100 ms later on the main handler; the peer connection, audio
     * and wake lock are released in onDestroy.
     */
    private void hangUp() {
        DoorCommands.endCall(doorId);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    @Override
    public void onRecv(String message) {
        // Messages that fail to map or carry no cmd are ignored; the full text is passed on
        // because offer, candidate and door replies re-read it as their own types.
        BaseReply reply = gson.fromJson(message, BaseReply.class);

        if (reply == null || reply.getCmd() == null) {
            return;
        }

        final String cmd = reply.getCmd();
        if (cmd.equals("cancel_call") || cmd.equals("end_call")) {
            handleCallEnd(reply, cmd);
        } else if (cmd.equals("answer_reply")) {
            handleAnswerReply(reply);
        } else if (cmd.equals("accept_call_reply")) {
            handleAcceptCallReply(reply);
        } else if (cmd.equals("offer")) {
            handleRemoteOffer(message, reply);
        } else if (cmd.equals("candidate")) {
            handleRemoteCandidate(message, reply);
        } else if (cmd.equals("open_door_success")) {
            handleOpenDoorSuccess(message);
        } else if (cmd.equals("open_door_reply")) {
            handleOpenDoorReply(message);
        } else if (cmd.equals("take_photo_success")) {
            showTakenPhoto();
        }
    }

    /**
     * Sets the head image 30 ms later from the intent's photoUrl; it runs at start and again on
     * take_photo_success, reloading the same URL each time.
     */
    private void showTakenPhoto() {
        LogUtils.w("verking", "onRecvTakePhotoSuccess ---> " + photoUrl);
        if (photoUrl != null) {
            photoHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    headImage.setImageURI(Uri.parse(photoUrl));
                }
            }, 30);
        }
    }


    private void handleOpenDoorReply(String message) {
        OpenDoorReply openDoorReply = gson.fromJson(message, OpenDoorReply.class);
        // Feedback is shown only when ActivityStack.isFirst reports this class; a failed reply
        // shows its error text, an unparsed one a network error, and success shows nothing here.
        if (ActivityStack.isFirst(AudioActivity.class)) {
            if (openDoorReply != null) {
                if (!openDoorReply.is_success()) {
                    showMessage(openDoorReply.getError_description());
                }
            } else {
                showMessage(R.string.txt_network_error_try_later);
            }
        }
    }

    private void handleOpenDoorSuccess(String message) {
        OpenDoorAsk openDoorAsk = gson.fromJson(message, OpenDoorAsk.class);
        // The opened-door toast comes from this message, not from open_door_reply.
        if (ActivityStack.isFirst(AudioActivity.class)) {
            if (openDoorAsk != null) {
                ToastUtil2.showCustomToast(this, R.drawable.icon_door_opened);
            }
        }
    }

    private void handleRemoteCandidate(String message, BaseReply reply) {
        // Candidates with no session id are ignored, and those for another session are logged and
        // dropped.
        String sessionId = reply.getSession_id();
        if (!TextUtils.isEmpty(sessionId)) {
            if (!WebSocketManager.getInstance().getSessionId()
                    .equals(sessionId)) {
                LogUtils.d(TAG, String.format("ws#recv Candidate>>%s", "diff recv session:" + sessionId
                        + "  local session:" + WebSocketManager.getInstance().getSessionId()));
            } else {
                try {
                    // The msg field holds a JSON string with id, label and candidate, the same
                    // shape onIceCandidate sends.
                    final String msg = new JSONObject(message).getString("msg");
                    final JSONObject msgJsonObject = new JSONObject(msg);

                    final IceCandidate candidate =
                            new IceCandidate(msgJsonObject.getString("id"), msgJsonObject.getInt("label"),
                                    msgJsonObject.getString("candidate"));
                    onRemoteIceCandidate(candidate);

                } catch (JSONException e) {
                    showMessage("接收的Candidate数据异常");
                    LogUtils.e(TAG, e.toString());
                }
            }
        }
    }

    private void handleRemoteOffer(String message, BaseReply reply) {
        String sessionId = reply.getSession_id();
        if (!TextUtils.isEmpty(sessionId)) {
            if (!WebSocketManager.getInstance().getSessionId()
                    .equals(sessionId)) {
                LogUtils.d(TAG, String.format("ws#recv Candidate>>%s", "diff recv session:" + sessionId
                        + "  local session:" + WebSocketManager.getInstance().getSessionId()));
            } else {
                try {
                    // Here msg is the raw SDP text, wrapped as an offer.
                    final String msg = new JSONObject(message).getString("msg");
                    final SessionDescription sdp = new SessionDescription(
                            SessionDescription.Type.fromCanonicalForm("offer"),
                            msg
                    );
                    onRemoteDescription(sdp);
                } catch (JSONException e) {
                    showMessage("接收的offer数据异常");
                    LogUtils.e(TAG, e.toString());
                }
            }
        }
    }

    /**
     * On failure the server's notice is shown and the call is released on the UI thread.
     */
    private void handleAcceptCallReply(BaseReply reply) {
        if (reply.is_success()) {
            LogUtils.i(TAG, "Send accept_call success.");
        } else {
            LogUtils.e(TAG, "Send accept_call failed, " + reply.getError());
            showMessage(reply.getNotice_content());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    releaseCall();
                }
            });
        }
    }


    private void handleAnswerReply(BaseReply reply) {
        if (reply.is_success()) {
            LogUtils.i(TAG, "Send answer success.");
        } else {
            LogUtils.e(TAG, "Send answer failed, " + reply.getError());
            showMessage("answer 失败：" + reply.getError_description());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    releaseCall();
                }
            });
        }
    }

    /**
     * With no session id the activity finishes without a message; a mismatched session returns
     * without finishing; a matching one shows end or cancel text before finishing.
     */
    private void handleCallEnd(BaseReply reply, String cmd) {
        String sessionId = reply.getSession_id();
        if (!TextUtils.isEmpty(sessionId)) {
            if (!WebSocketManager.getInstance().getSessionId()
                    .equals(sessionId)) {
                LogUtils.d(TAG, String.format("ws#recv Candidate>>%s", "diff recv session:" + sessionId
                        + "  local session:" + WebSocketManager.getInstance().getSessionId()));
                return;
            }
            if (cmd.equals("end_call")) {
                showMessage(R.string.txt_end_call);
            } else {
                showMessage(R.string.txt_cancle_call);
            }
        }
        finish();
    }

    /**
     * Nulling both fields makes onDestroy skip them and makes onRemoteDescription and
     * onRemoteIceCandidate drop later signalling.
     */
    private void releaseCall() {
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }

        if (rtcAudioManager != null) {
            rtcAudioManager.close();
            rtcAudioManager = null;
        }

        finish();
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

    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        // The local description is the answer to the door's offer and goes back through
        // DoorCommands.
        final Long clientId = SessionManager.getInstance().getCurrentUser().getMobile_device_id();
        DoorCommands.answer(clientId, doorId, sdp.description);
        // UI changes go through handler, which was created with the activity on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                stopRinging();
                if (waveView != null) {
                    waveView.setVisibility(View.INVISIBLE);
                    waveView.stopWave();
                }
                voiceTipText.setText(R.string.txt_audio_answering);
                chronometer.setVisibility(View.VISIBLE);
                // The base is the answer time, which LongTalkTickListener measures against for the
                // talk limit.
                chronometer.setBase(SystemClock.elapsedRealtime());
                chronometer.setFormat("%s");
                chronometer.start();
            }
        });
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        final Long clientId = SessionManager.getInstance().getCurrentUser().getMobile_device_id();
        // A JSONException is only printed, and whatever was put so far is still sent.
        JSONObject msgJsonObject = new JSONObject();
        try {
            msgJsonObject.put("label", candidate.sdpMLineIndex);
            msgJsonObject.put("id", candidate.sdpMid);
            msgJsonObject.put("candidate", candidate.sdp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        DoorCommands.candidate(clientId, doorId, msgJsonObject.toString());
    }

    @Override
    public void onIceConnected() {

    }

    @Override
    public void onIceDisconnected() {

    }

    @Override
    public void onPeerConnectionClosed() {

    }

    @Override
    public void onPeerConnectionStatsReady(StatsReport[] statsReports) {

    }

    @Override
    public void onPeerConnectionError(String description) {

    }

    /**
     * Setting the description and the flag share the UI thread with onRemoteIceCandidate, so
     * candidates run in arrival order against the current flag. Once releaseCall has dropped the
     * client, both drop what arrives.
     */
    public void onRemoteDescription(final SessionDescription sdp) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient == null) {
                    return;
                }
                peerConnectionClient.setRemoteDescription(sdp);
                remoteDescriptionSet = true;
                LogUtils.i(TAG, "onRemoteDescription  setRemoteDescription(sdp)");
            }
        });
    }

    public void onRemoteIceCandidate(final IceCandidate candidate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionClient != null) {
                    // The second argument stays true until a remote description has been set on
                    // the client.
                    peerConnectionClient.addRemoteIceCandidate(candidate, !remoteDescriptionSet);
                }
            }
        });
    }

    public void onChannelClose() {

    }

    public void onChannelError(String description) {

    }

    public void onCalleeAcceptCall() {

    }

    @Override
    protected void onDestroy() {
        // Teardown covers every exit path, including releaseCall, which has already nulled what it
        // closed.
        stopRinging();

        if (rtcAudioManager != null) {
            rtcAudioManager.close();
            rtcAudioManager = null;
        }
        if (peerConnectionClient != null) {
            peerConnectionClient.close();
            peerConnectionClient = null;
        }
        if (chronometer != null) {
            chronometer.stop();
        }
        // Clearing the session and removing the listener stops further messages from reaching this
        // activity.
        WebSocketManager.getInstance().setSessionId("");
        WebSocketManager.getInstance().removeOnRecvMessageListener(this);
        unregistePhoneIsInUse();

        if (wakeLock != null) {
            wakeLock.release();
        }
        if (waveView != null) {
            waveView.stopWave();
        }
        super.onDestroy();
    }

    /**
     * Turns the speaker on, then picks by ringer mode: silent gives nothing, vibrate gives a
     * repeating one-second pattern, and normal plays the looping ring asset.
     */
    private void startRinging() {
        // 使用AudioManager控制声音，其中包括有震动与声音的切换
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // 开启声音外放模式
        audioManager.setMicrophoneMute(false);
        audioManager.setSpeakerphoneOn(true);
        // 非正常模式下不播放铃声，震动模式下只震动
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
                // 震动
                vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                // 立即开始震动，震动1秒，停顿1秒
                long[] pattern = {0, 1000, 1000};

                // 从 pattern 下标1处开始循环
                vibrator.vibrate(pattern, 1);
            }
        } else {
            // 正常模式下播放铃声
            stopRinging();
            ringPlayer = new MediaPlayer();
            // 恢复到未初始化状态
            ringPlayer.reset();

            try {
                // 获取文件的句柄
                final AssetFileDescriptor assetFileDescriptor = getBaseContext()
                        .getAssets()
                        .openFd("incall_ring.mp3");

                // 从文件句柄中获取音频流
                ringPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
                        assetFileDescriptor.getStartOffset(), assetFileDescriptor
                                .getLength());
                // On completion it restarts 1500 ms later on the handler, so the ring loops until
                // stopRinging releases the player.
                ringPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // stopRinging may release and null the player during the 1500 ms
                                // wait, so the restart checks first.
                                if (ringPlayer != null) {
                                    ringPlayer.start();
                                }
                            }
                        }, 1500);
                    }
                });
                // 来电铃响时使用铃声流
                ringPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                // 设置好参数后，执行prepare方法
                ringPlayer.prepare();
                // 启动
                ringPlayer.start();
            } catch (IllegalArgumentException e) {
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

    /**
     * Can be called repeatedly: the fields are nulled, so onLocalDescription and onDestroy can
     * both call it.
     */
    private void stopRinging() {
        if (ringPlayer != null) {
            ringPlayer.stop();
            ringPlayer.release();
            ringPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The wave restarts only while visible; after answering it is INVISIBLE, so resuming
        // during the talk leaves it stopped.
        if (waveView.getVisibility() == View.VISIBLE) {
            ViewGroup.LayoutParams layoutParams = waveView.getLayoutParams();
            layoutParams.width = ScreenUtils.getCurrentScreenWidth(activity) + 100;
            waveView.startWave();
            waveView.setScale(1.3f);
        }
    }

    /**
     * Holds the activity weakly and ends the call once the talk passes 300000 ms, five minutes.
     */
    private static class LongTalkTickListener implements Chronometer.OnChronometerTickListener {
        private final WeakReference<AudioActivity> activityRef;

        public LongTalkTickListener(AudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onChronometerTick(Chronometer chronometer) {
            AudioActivity activity = activityRef.get();
            if (activity != null) {
                // The chronometer starts only in onLocalDescription, so the limit counts from the
                // answer: with a base of 10000 ms, the first tick after 310000 ms shows the
                // message and finishes.
                if (SystemClock.elapsedRealtime() - activity.chronometer.getBase() > 300000) {
                    activity.showMessage(R.string.txt_long_talk_connect);
                    activity.finish();
                }
            }
        }

    }
}
