/*
 * Runs the screen shown while a door intercom call rings, where the user answers by video or
 * audio, opens the door, or rejects the call. initViews reads the caller details from the intent,
 * builds the views, starts the ringtone or vibration, wakes the screen, and registers for
 * WebSocket messages and phone call state. Phone state passes through CallStateListener into
 * updateCallState, which records callState; onClick then refuses to answer while the phone is
 * ringing or off-hook. WebSocket replies reach onRecv: call-end commands close the screen, and
 * open-door replies lock the buttons. keepSession tells onDestroy whether to blank the WebSocket
 * session id, which it does unless the call was handed to VideoActivity or AudioActivity.
 */
package com.ralrolin.gzsh.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.ralrolin.core.utils.ActivityUtils;
import com.ralrolin.gzsh.MyApplication;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.base.BaseActivity;
import com.ralrolin.gzsh.ui.commonView.WaveView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * The activity is the click listener for the five buttons wired in bindViews and a
 * WebSocketListener from initViews until onDestroy removes it.
 */
public class InCallWaitActivity extends BaseActivity implements android.view.View.OnClickListener, WebSocketListener {

    private static final String TAG = InCallWaitActivity.class.getCanonicalName();

    private TextView roomText;
    private ImageView ignoreButton;
    private SimpleDraweeView headImage;
    private TextView doorVisitorText;
    private ImageView videoButton;
    private FrameLayout videoLayout;
    private TextView voiceButton;
    private TextView videoLabel;
    private ImageView openDoorButton;
    private WaveView waveView;

    /**
     * Stays true while this screen owns the call. It is set to false only just before handing off
     * to VideoActivity or AudioActivity, so onDestroy then leaves the session id in place.
     */
    private boolean keepSession = true;

    private Handler handler = new Handler();
    private Gson gson = new Gson();
    private PowerManager.WakeLock wakeLock;

    private AudioManager audioManager;
    private MediaPlayer mediaPlayer;
    private Vibrator vibrator;

    /**
     * Read from the intent extras, with 0 when an extra is missing, and forwarded unchanged to
     * whichever call screen is started; gateId above 0 also picks the door label in bindViews.
     */
    private long communityId, roomId, doorId, gateId, buildingId;

    private String photoUrl, unitId, roomNo, communityName, buildingName, unitName;

    private TelephonyManager telephonyManager;
    private CallStateListener phoneStateListener;

    /**
     * -100 is a sentinel for "no telephony callback yet". onClick treats it like IDLE, so
     * answering is allowed before the first callback arrives.
     */
    private int callState = -100;

    /**
     * Set by the open-door handlers; handleCallEnd reads it to stay silent about a cancelled call
     * once the door was opened.
     */
    private boolean doorOpened;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Must come before bindViews and loadRoomInfo, which read gateId and roomId.
        readIntentExtras();
        setContentView(R.layout.activity_call_wait);
        //设置音量键控制的音频流
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        bindViews();
        // Needs roomText from bindViews; it also starts the ringtone or vibration.
        loadRoomInfo();
        // Lays out the buttons before any phone state arrives, as the idle state does.
        updateCallState(-100);
        acquireWakeLock();
        keyguardLockEnabled = true;
        keepSession = true;
        // Paired with removeOnRecvMessageListener in onDestroy; without the removal, replies would
        // keep reaching a finished activity.
        WebSocketManager.getInstance().addOnMessageListener(this);
        // Each telephony callback overwrites callState through updateCallState, replacing the -100
        // sentinel.
        registePhoneIsInUse();
        // The first pulse runs after one second, and each pulse schedules the next from its end
        // listener, so pulsing continues until onDestroy removes the pending runnable.
        handler.postDelayed(animationRunnable, 1000);
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // The flags turn the screen on at full brightness, even from off, and keep it lit briefly
        // after release.
        wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "My Tag");
        wakeLock.acquire();
        // With reference counting off, the single release in onDestroy frees the lock however many
        // times it was acquired.
        wakeLock.setReferenceCounted(false);
    }

    private void readIntentExtras() {
        // Missing long extras become 0 and missing strings null; a null photoUrl makes
        // loadHeadImage do nothing.
        doorId = getIntent().getLongExtra("door_id", 0);
        roomId = getIntent().getLongExtra("room_id", 0);
        communityId = getIntent().getLongExtra("community_id", 0);
        gateId = getIntent().getLongExtra("gate_id", 0);
        photoUrl = getIntent().getStringExtra("photo_url");
        communityName = getIntent().getStringExtra("community_name");
        unitId = getIntent().getStringExtra("unit_id");
        unitName = getIntent().getStringExtra("unit_name");
        roomNo = getIntent().getStringExtra("room_no");
        buildingId = getIntent().getLongExtra("building_id", 0);
        buildingName = getIntent().getStringExtra("building_name");
    }

    private void bindViews() {
        roomText = (TextView) findViewById(R.id.txt_room);
        doorVisitorText = (TextView) findViewById(R.id.txt_door_vister);
        videoButton = (ImageView) findViewById(R.id.btn_video);
        videoLayout = (FrameLayout) findViewById(R.id.fl_video);
        voiceButton = (TextView) findViewById(R.id.btn_voice);
        videoLabel = (TextView) findViewById(R.id.tv_video);
        ignoreButton = (ImageView) findViewById(R.id.btn_ignore);
        openDoorButton = (ImageView) findViewById(R.id.btn_key_open);

        voiceButton.setOnClickListener(this);
        videoButton.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
        openDoorButton.setOnClickListener(this);
        ignoreButton.setOnClickListener(this);


        // Both labels end with the same visitor string and differ only in the prefix; for example,
        // gateId 3 gives the "right" prefix, while 0 or a negative id gives the "left" one.
        if (gateId > 0) {
            doorVisitorText.setText(getString(R.string.txt_open_door_right)
                    + getString(R.string.txt_open_door_vister));
        } else {
            doorVisitorText.setText(getString(R.string.txt_open_door_left)
                    + getString(R.string.txt_open_door_vister));
        }

        waveView = (WaveView) findViewById(R.id.wave_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewGroup.LayoutParams params = waveView.getLayoutParams();
        // Widens the wave view by 100 beyond the screen width reported by ScreenUtils, so a width
        // of 1080 becomes 1180. The params object is changed in place and applies at the next
        // layout.
        params.width = ScreenUtils.getCurrentScreenWidth(activity) + 100;
        // Runs on every resume; the wave is stopped only in onDestroy.
        waveView.startWave();
        waveView.setScale(1.3f);

    }

    @Override
    public void onClick(View v) {
        // Any press silences the ring first, even one that then fails the network or busy-phone
        // check, so a failed attempt leaves the call ringing silently.
        stopRinging();
        switch (v.getId()) {

            case R.id.btn_video:
            case R.id.fl_video:

                if (!NetworkUtils.isNetworkConnected(this)) {
                    showMessage(R.string.network_error);
                    break;
                }

                // Only RINGING and OFFHOOK block answering; IDLE, the -100 sentinel and any other
                // value pass.
                if (callState == TelephonyManager.CALL_STATE_RINGING || callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    showMessage("麦克风被占用，无法通话");
                    break;
                }

                // From here on the call is handed to another screen, so onDestroy must keep the
                // session id.
                keepSession = false;

                // The large button always starts the mode shown on it: video on a connected Wi-Fi,
                // audio otherwise. This matches the icons set in updateCallState.
                if (ActivityUtils.isWifiEnable(this) && ActivityUtils.isWifiConnected(this)) {
                    startVideoActivity();
                } else {
                    startAudioActivity();
                }

                break;

            case R.id.btn_voice:
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showMessage(R.string.network_error);
                    break;
                }

                if (callState == TelephonyManager.CALL_STATE_RINGING || callState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    showMessage("麦克风被占用，无法通话");
                    break;
                }

                // The small button is the other mode: audio on Wi-Fi, and video on mobile data
                // only after the user confirms. The session is handed on only with the call, so a
                // cancelled dialog leaves it to this screen.
                if (ActivityUtils.isWifiEnable(this) && ActivityUtils.isWifiConnected(this)) {
                    //wifi环境下
                    keepSession = false;
                    startAudioActivity();
                } else {
                    // Cancelling the dialog starts nothing and leaves keepSession true, so the
                    // user can still pick another button.
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle("提示");
                    dialog.setMessage("在移动网络环境下会影响视频对讲质量并产生手机流量,确定继续?");
                    dialog.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            keepSession = false;
                            startVideoActivity();
                        }
                    });
                    dialog.setNegativeButton("取消视频", null);
                    dialog.show();
                }
                break;

            case R.id.btn_key_open:
                if (!NetworkUtils.isNetworkConnected(this)) {
                    showMessage(R.string.txt_network_error);
                    break;
                }

                // Sends the open command with the current user's device id, room and gate. The
                // outcome comes back later as open_door_reply or open_door_success in onRecv, and
                // the screen stays open meanwhile.
                DoorCommands.openDoorCallFromDoor(
                        SessionManager.getInstance().getCurrentUser().getMobile_device_id(),
                        roomId, roomNo, gateId);
                break;

            case R.id.btn_ignore:

                // keepSession is still true here, so the delayed finish leads onDestroy to blank
                // the session id after the reject is sent.
                DoorCommands.rejectCall(communityId, roomId, doorId);

                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 200);

                break;

            default:
                break;
        }
    }

    private void startVideoActivity() {
        // Forwards every value from readIntentExtras plus the ICE server JSON kept by
        // SessionManager; the call screen receives nothing else from here.
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("community_id", communityId);
        intent.putExtra("photo_url", photoUrl);
        intent.putExtra("door_id", doorId);
        intent.putExtra("room_no", roomNo);
        intent.putExtra("unit_id", unitId);
        intent.putExtra("unit_name", unitName);
        intent.putExtra("community_name", communityName);
        intent.putExtra("room_id", roomId);
        intent.putExtra("gate_id", gateId);
        intent.putExtra("building_id", buildingId);
        intent.putExtra("building_name", buildingName);
        intent.putExtra("ICE_SERVERS", SessionManager.getInstance().iceServersJson);
        ActivityUtils.startActivity(this, intent);
        // Closes this screen so only the call screen stays. keepSession was cleared before this
        // call, so the session id survives onDestroy.
        finish();
    }

    private void startAudioActivity() {
        // Carries the same extras as startVideoActivity; an extra added to one intent needs adding
        // to the other.
        Intent intentAudio = new Intent(this, AudioActivity.class);
        intentAudio.putExtra("community_id", communityId);
        intentAudio.putExtra("photo_url", photoUrl);
        intentAudio.putExtra("door_id", doorId);
        intentAudio.putExtra("room_no", roomNo);
        intentAudio.putExtra("unit_id", unitId);
        intentAudio.putExtra("unit_name", unitName);
        intentAudio.putExtra("community_name", communityName);
        intentAudio.putExtra("room_id", roomId);
        intentAudio.putExtra("gate_id", gateId);
        intentAudio.putExtra("building_id", buildingId);
        intentAudio.putExtra("building_name", buildingName);
        intentAudio.putExtra("ICE_SERVERS", SessionManager.getInstance().iceServersJson);
        ActivityUtils.startActivity(this, intentAudio);
        finish();
    }


    private void loadHeadImage() {
        // Runs on each take_photo_success message and reloads the same photoUrl from the intent; a
        // null or empty URL skips it.
        if (!StringUtils.isEmpty(photoUrl)) {


            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The view is looked up inside the posted task, 30 ms after the message, and
                    // not in bindViews.
                    headImage = (SimpleDraweeView) findViewById(R.id.img_head);
                    headImage.setImageURI(Uri.parse(photoUrl));
                }
            }, 30);
        }
    }


    /**
     * Kept in a field so onDestroy can remove exactly this runnable from the handler; it holds the
     * activity only weakly.
     */
    private AnimationRunnable animationRunnable = new AnimationRunnable(this);

    private void startPulseAnimation() {
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("scaleX", 1f, 1.2f);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f);
        // Scales the video button from 1.0 to 1.2 in 80 ms. Repeat count 3 in REVERSE mode gives
        // four runs (up, down, up, down), ending at 1.0 after 320 ms.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(videoButton, pvhX, pvhY).setDuration(80);
        animator.setRepeatCount(3);
        animator.setRepeatMode(ObjectAnimator.REVERSE);
        animator.start();
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Schedules the next pulse one second after this one ends, so each cycle lasts
                // about 1320 ms.
                handler.postDelayed(animationRunnable, 1000);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * 加载房屋信息
     */
    private void loadRoomInfo() {
        // Looks up the saved house by the current user's phone and the room id turned into a
        // string; a null result hides the room line.
        DBMyHouse DBMyHouse = MyHouseDao.getDBMyHouseByRoomId(SessionManager.getInstance().getCurrentUser().getPhone(), roomId + "");
        if (DBMyHouse == null) {
            roomText.setVisibility(View.GONE);
            roomText.setText("");
        } else {
            roomText.setVisibility(View.VISIBLE);
            // The three parts are joined with no separator between them.
            roomText.setText(DBMyHouse.getCommunity_name() + DBMyHouse.getBuilding_name() + DBMyHouse.getRoom_no());
        }

        playRingtone();
    }

    private static class CallStateListener extends PhoneStateListener {

        /**
         * A weak reference means the registered listener does not keep the activity reachable; a
         * callback after the activity is collected is dropped.
         */
        private final WeakReference<InCallWaitActivity> activityRef;

        public CallStateListener(InCallWaitActivity activity) {
            activityRef = new WeakReference<InCallWaitActivity>(activity);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            final InCallWaitActivity mActivity = activityRef.get();
            if (mActivity != null) {
                mActivity.updateCallState(state);
            }
        }
    }


    private static class AnimationRunnable implements Runnable {
        /**
         * The handler queue holds this runnable for up to a second, so the weak reference lets a
         * finished activity be collected; a late run then does nothing.
         */
        private final WeakReference<InCallWaitActivity> activityRef;

        public AnimationRunnable(InCallWaitActivity activity) {
            activityRef = new WeakReference<InCallWaitActivity>(activity);
        }

        @Override
        public void run() {
            InCallWaitActivity mActivity = activityRef.get();
            if (mActivity != null) {
                mActivity.startPulseAnimation();
            }
        }
    }

    private void updateCallState(int state) {
        // Every state is stored, even those that change no views, since onClick reads callState
        // for the busy check.
        callState = state;
        String phoneStateInfo = "";

        switch (state) {
            /* 电话进入静默期, 也有可能是未接来电 */
            case TelephonyManager.CALL_STATE_IDLE:
                phoneStateInfo += " 手机空闲起来了 ";
                // When idle, the video layout needs Wi-Fi to be enabled and also connected, as in
                // the -100 branch below and in onClick.
                if (ActivityUtils.isWifiEnable(this) && ActivityUtils.isWifiConnected(this)) {
                    // With Wi-Fi, the large button shows video and the small one audio; otherwise
                    // the two are swapped, matching the modes onClick starts for each.
                    videoLayout.setBackgroundResource(R.drawable.icon_video_bigger_selector);
                    videoButton.setImageResource(R.drawable.icon_video_ani);
                    videoLabel.setText(R.string.txt_open_door_video);

                    Drawable top = ContextCompat.getDrawable(MyApplication.getInstance(),
                            R.drawable.icon_mic_selector);
                    voiceButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                    voiceButton.setText(R.string.txt_open_door_audio);
                } else {
                    videoLayout.setBackgroundResource(R.drawable.icon_mic_bigger_selector);
                    videoButton.setImageResource(R.drawable.icon_mic_ani);
                    videoLabel.setText(R.string.txt_open_door_audio);

                    Drawable top = ContextCompat.getDrawable(MyApplication.getInstance(),
                            R.drawable.icon_video_selector);
                    voiceButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                    voiceButton.setText(R.string.txt_open_door_video);
                }
                break;
            /* 拨打电话 */
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // OFFHOOK and RINGING only record callState and keep the current button icons.
                phoneStateInfo += " 来电了 ";
                break;
            /* 来电响铃 */
            case TelephonyManager.CALL_STATE_RINGING:
                phoneStateInfo += " 手机铃声响了，来电号码:";
                break;
            case -100:
                // Reached once from initViews before any telephony callback; its layout must stay
                // the same as the IDLE branch above.
                if (ActivityUtils.isWifiEnable(this) && ActivityUtils.isWifiConnected(this)) {
                    videoLayout.setBackgroundResource(R.drawable.icon_video_bigger_selector);
                    videoButton.setImageResource(R.drawable.icon_video_ani);
                    videoLabel.setText(R.string.txt_open_door_video);

                    Drawable top = ContextCompat.getDrawable(MyApplication.getInstance(),
                            R.drawable.icon_mic_selector);
                    voiceButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                    voiceButton.setText(R.string.txt_open_door_audio);
                } else {
                    videoLayout.setBackgroundResource(R.drawable.icon_mic_bigger_selector);
                    videoButton.setImageResource(R.drawable.icon_mic_ani);
                    videoLabel.setText(R.string.txt_open_door_audio);

                    Drawable top = ContextCompat.getDrawable(MyApplication.getInstance(),
                            R.drawable.icon_video_selector);
                    voiceButton.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
                    voiceButton.setText(R.string.txt_open_door_video);
                }
                break;
            default:
                break;
        }
    }


    //电话状态监听
    public void registePhoneIsInUse() {
        // Keeps both the manager and the listener in fields, so unregistePhoneIsInUse can pass the
        // same listener with LISTEN_NONE.
        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new CallStateListener(this);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * 注销电话状态监听
     */
    public void unregistePhoneIsInUse() {
        // Skips the call when registration never happened, so onDestroy can call it
        // unconditionally.
        if (telephonyManager != null && phoneStateListener != null) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }


    /**
     * 响铃
     */
    private void playRingtone() {
        audioManager =
                (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Silent mode makes no sound and no vibration; the vibrate and normal modes are handled
        // below.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
        }
        else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            vibrator =
                    (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
            // Pattern format is wait, on, off: 0 ms wait, 1000 ms on, 1000 ms off. Repeating from
            // index 1 gives on/off cycles of one second each until vibrator.cancel in stopRinging.
            long[] pattern = {0, 1000, 1000};
            vibrator.vibrate(pattern, 1);
        } else {
            // Releases any earlier player first, so at most one MediaPlayer exists at a time.
            stopRinging();
            mediaPlayer = new MediaPlayer();
            mediaPlayer.reset();
            Context context = getBaseContext();
            try {
                AssetFileDescriptor afd = context.getAssets().openFd("incall_ring.mp3");
                mediaPlayer.setDataSource(afd.getFileDescriptor(),
                        afd.getStartOffset(), afd.getLength());
                mediaPlayer
                        .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            // Starts the clip again 1500 ms after it ends, unless stopRinging
                            // has released it by then.
                            @Override
                            public void onCompletion(MediaPlayer mediaPlayer) {
                                // The loop runs through this listener instead of setLooping, which
                                // leaves a 1500 ms gap between plays; the null check reads the
                                // field, so a released player is never restarted.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (InCallWaitActivity.this.mediaPlayer != null) {
                                            InCallWaitActivity.this.mediaPlayer.start();
                                        }
                                    }
                                }, 1500);
                            }
                        });
                // Uses the ring stream, so the ringer volume applies here and not the voice-call
                // stream set in initViews.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                // Prepares synchronously before start. If any step throws, the exception is
                // printed and nothing plays, but the player stays in the field for stopRinging to
                // release.
                mediaPlayer.prepare();
                mediaPlayer.start();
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
     * 停止响铃
     */
    private void stopRinging() {
        if (audioManager != null) {
            int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }

        // Nulling each field after release makes repeat calls harmless; onClick, playRingtone and
        // onDestroy all call this.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }


    }

    @Override
    protected void onDestroy() {
        // True here means no hand-off took place (reject, remote end, door opened, or the user
        // leaving), so the call session is blanked.
        if (keepSession) {
            WebSocketManager.getInstance().setSessionId("");
        }

        stopRinging();
        WebSocketManager.getInstance().removeOnRecvMessageListener(this);
        unregistePhoneIsInUse();

        // One release is enough because reference counting was turned off in acquireWakeLock.
        if (wakeLock != null) wakeLock.release();

        if (waveView != null) waveView.stopWave();

        // Removes only the pending pulse runnable; with it gone, no further pulse is scheduled.
        if (handler != null) handler.removeCallbacks(animationRunnable);

        super.onDestroy();
    }

    //<editor-fold desc="WebSocketListener">
    @Override
    public void onSendFaild(String cmd, String reason) {
    }

    @Override
    public void onOpen() {

    }

    @Override
    public void onRecv(String message) {
        // Parses into BaseReply only to read cmd and the session id; the handlers parse the raw
        // message again into their own types. A null reply, a null cmd or an unlisted command is
        // ignored.
        BaseReply reply = gson.fromJson(message, BaseReply.class);
        if (reply != null) {
            String cmd = reply.getCmd();
            if (cmd != null) {
                // All three commands close the screen through handleCallEnd; they differ only in
                // the message shown.
                if (cmd.equals("cancel_call") || cmd.equals("end_call") || cmd.equals("call_accepted_by_other")) {
                    //结束通话(client, door) 取消通话 呼叫接收者
                    handleCallEnd(reply, cmd);
                } else if (cmd.equals("open_door_success")) {
                    //开门成功
                    handleOpenDoorSuccess(message);

                } else if (cmd.equals("open_door_reply")) {
                    //开门回复
                    handleOpenDoorReply(message);

                } else if (cmd.equals("take_photo_success")) {
                    //拍照成功,加载图片
                    loadHeadImage();
                }
            }
        }
    }

    private void handleOpenDoorReply(String message) {
        OpenDoorReply openDoorReply = gson.fromJson(message, OpenDoorReply.class);
        // Acts only when ActivityStack.isFirst reports this class. It then locks the ignore, voice
        // and video buttons and marks the open button selected, whether or not the door opened.
        if (ActivityStack.isFirst(InCallWaitActivity.class)) {
            ignoreButton.setEnabled(false);
            voiceButton.setEnabled(false);
            videoButton.setEnabled(false);
            openDoorButton.setSelected(true);
            if (openDoorReply != null) {
                if (openDoorReply.is_success()) {
                    //开门成功
                    doorOpened = true;
                } else {
                    //开门失败
                    doorOpened = false;
                    // On failure the server's error description is shown, but the buttons stay
                    // locked and the screen stays open.
                    showMessage(openDoorReply.getError_description());
                }
            } else {
                showMessage(R.string.txt_network_error_try_later);
            }
        }
    }

    private void handleOpenDoorSuccess(String message) {
        // Set before the stack check, so a later cancel_call stays silent even if this screen was
        // not first.
        doorOpened = true;
        OpenDoorAsk openDoorAsk = gson.fromJson(message, OpenDoorAsk.class);
        if (ActivityStack.isFirst(InCallWaitActivity.class) && openDoorAsk != null) {
            showMessage(R.string.txt_open_success);
            ignoreButton.setEnabled(false);
            voiceButton.setEnabled(false);
            videoButton.setEnabled(false);
            openDoorButton.setSelected(true);
            // Closes two seconds after the success message; keepSession is still true, so
            // onDestroy blanks the session id.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 2000);
        }
    }

    private void handleCallEnd(BaseReply reply, String cmd) {
        //<editor-fold desc="取消通话">

        String sessionId = reply.getSession_id();
        // A reply with no session id shows no message but still reaches finish below.
        if(!TextUtils.isEmpty(sessionId)){
            // A reply for a different session is logged and dropped, so an end for another call
            // leaves this screen open; for example, reply "A" against local "B" returns here.
            if (!WebSocketManager.getInstance().getSessionId().equals(sessionId)) {
                LogUtils.d(TAG, String.format("ws#recv Candidate>>%s", "diff recv session:" + sessionId + "  local session:" + WebSocketManager.getInstance().getSessionId()));
                return;
            }

            if (cmd.equals("end_call")) {
                showMessage(R.string.txt_end_call);
            } else if (cmd.equals("call_accepted_by_other")) {
                showMessage(reply.getNotice_content());
            } else {
                // For cancel_call, the cancel message is shown only if the door was not opened
                // during the call.
                if (!doorOpened) showMessage(R.string.txt_cancle_call);
            }
        }

        finish();
        //</editor-fold>
    }

    @Override
    public void onClose(int code, String reason) {

    }
    //</editor-fold>
}
