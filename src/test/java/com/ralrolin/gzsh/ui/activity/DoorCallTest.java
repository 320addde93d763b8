package com.ralrolin.gzsh.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.ralrolin.biz.dao.db.MyHouseDao;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.core.utils.ActivityStack;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.R;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.service.WebSocketServiceTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;

import java.time.Duration;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class DoorCallTest {
    /**
     * Most helpers used below are called statically on AppRule; this instance is the rule JUnit
     * runs around each test, and app.next is the one instance method used elsewhere.
     */
    @Rule
    public AppRule app = new AppRule();

    @After
    public void tearDown() {
        // Finishing every activity on the stack means screens started during a test, including
        // call screens opened by the service, are not still on the stack when the next test
        // starts.
        ActivityStack.finishAll();
    }

    /** Logged in with the main screen up (houses and ICE servers fetched), a visitor rings at gate 501 of room 1101. */
    private InCallWaitActivity ring(String session) {
        // The order matters: the login exists before the main screen is created, and the await
        // keeps the ring back until room 1101 is stored and ICE servers are in the session, so the
        // ring never arrives before the data these tests check.
        WebSocketServiceTest.loggedIn();
        AppRule.main();
        AppRule.await("houses and ICE servers", () -> MyHouseDao.getDBMyHouseByRoomId(AppRule.PHONE, "1101") != null
                && SessionManager.getInstance().iceServersJson != null);
        // the main screen's own dialogs land before the call screen's
        AppRule.quiet();
        StandIns.door().ring(session, 1101, 77, 501);
        // The service only records a started intent; launch builds the screen from that same
        // intent so it receives the extras the service put in.
        return AppRule.launch(InCallWaitActivity.class, next(InCallWaitActivity.class));
    }

    private static Intent next(Class<?> type) {
        // The one-element array lets the lambda hand back the intent it found, since a lambda may
        // only capture effectively final locals.
        Intent[] i = new Intent[1];
        // The assignment inside the condition keeps the last value read, so the intent returned is
        // the one that ended the wait.
        AppRule.await(type.getSimpleName(), () -> (i[0] = WebSocketServiceTest.started(type)) != null);
        return i[0];
    }

    private JSONObject awaitSent(String cmd, String session) {
        JSONObject[] o = new JSONObject[1];
        // The wait also requires a matching session_id, so a frame with the same command from
        // another session does not end it.
        AppRule.await(cmd, () -> (o[0] = StandIns.door().lastReceived(cmd)) != null && session.equals(o[0].optString("session_id")));
        return o[0];
    }

    private static void click(Activity a, int id) {
        // performClick runs the listener at once; idle then drains the main looper so work the
        // listener posted has run before the test checks anything.
        a.findViewById(id).performClick();
        AppRule.idle();
    }

    private static void after(long ms) {
        // Advances the main looper's clock by ms and runs every task that comes due, so
        // postDelayed timers fire; idle alone would leave them pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void callOpensTheScreenWithTheHouseName() {
        // The ring carries only ids, so the name shown for room 1101 comes from the house list
        // that ring() waited for.
        InCallWaitActivity call = ring("c1");
        TextView room = call.findViewById(R.id.txt_room);
        assertEquals(View.VISIBLE, room.getVisibility());
        assertEquals("示范小区1栋101", room.getText().toString());
    }

    @Test
    public void openDoorByCallClosesTheScreen() {
        InCallWaitActivity call = ring("c2");
        click(call, R.id.btn_key_open);
        // The open request must carry the room id from the ring.
        JSONObject open = awaitSent("open_door_by_call", "c2");
        assertEquals(1101, open.optLong("room_id"));
        // The screen is still up when the success frame has arrived and closes only once 2000 ms
        // of looper time pass, so closing is on a delay, not immediate.
        WebSocketServiceTest.awaitFrame("open_door_success");
        assertFalse(call.isFinishing());
        after(2000);
        assertTrue(call.isFinishing());
    }

    @Test
    public void ignoreSendsRejectCall() {
        InCallWaitActivity call = ring("c3");
        click(call, R.id.btn_ignore);
        // The reject carries the door id from the ring, and the screen closes within 200 ms of
        // looper time.
        assertEquals(77, awaitSent("reject_call", "c3").optLong("door_id"));
        after(200);
        assertTrue(call.isFinishing());
    }

    @Test
    public void audioCallAnswersTheOfferAndHangsUp() {
        // An active Wi-Fi connection is set before the ring, so the call screen takes its Wi-Fi
        // path with no mobile-data question.
        network(ConnectivityManager.TYPE_WIFI);
        click(ring("c4"), R.id.btn_voice);
        AudioActivity audio = AppRule.launch(AudioActivity.class, next(AudioActivity.class));
        // accept_call must name the session type the chosen screen handles, audio here and video
        // in the next test.
        assertEquals("audio", awaitSent("accept_call", "c4").optString("session_type"));
        String sdp = awaitSent("answer", "c4").optString("msg");
        // The answer must be a session description starting with "v=0" that has an audio section
        // and no video section; passing sdp as the assertion message shows the whole text on
        // failure.
        assertTrue(sdp, sdp.startsWith("v=0") && sdp.contains("m=audio") && !sdp.contains("m=video"));
        click(audio, R.id.btn_hangup);
        awaitSent("end_call", "c4");
        after(100);
        assertTrue(audio.isFinishing());
    }

    @Test
    public void videoCallAnswersTheOfferWithItsRendererAndHangsUp() {
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi the big button starts the video screen; on mobile data the same button starts
        // audio instead (see the test further down).
        click(ring("c5"), R.id.fl_video);
        VideoActivity video = AppRule.launch(VideoActivity.class, next(VideoActivity.class));
        assertEquals("video", awaitSent("accept_call", "c5").optString("session_type"));
        assertTrue(awaitSent("answer", "c5").optString("msg").contains("m=video"));
        ViewGroup layout = video.findViewById(R.id.layout_video_call);
        AppRule.await("video layout", () -> layout.getVisibility() == View.VISIBLE);
        // The renderer is checked as the layout's last child, and only after the layout has become
        // visible.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof GLSurfaceView);
        click(video, R.id.btn_hangup);
        awaitSent("end_call", "c5");
    }

    @Test
    public void doorCancelClosesTheScreen() {
        InCallWaitActivity call = ring("c6");
        StandIns.door().cancelCall("c6");
        // The method reference is polled until the cancel frame has closed the screen.
        AppRule.await("closed", call::isFinishing);
    }

    @Test
    public void secondCallAndOtherSessionsAreIgnoredWhileTheScreenIsUp() {
        // A second ring for c8 while c7 is up must open no new screen, and cancelling c8 must
        // neither close the c7 screen nor change the websocket manager's current session.
        InCallWaitActivity call = ring("c7");
        StandIns.door().ring("c8", 1101, 77, 501);
        StandIns.door().cancelCall("c8");
        // This waits until the cancel frame has reached the app, so the checks below run after it
        // was handled.
        WebSocketServiceTest.awaitFrame("cancel_call");
        assertNull(WebSocketServiceTest.started(InCallWaitActivity.class));
        assertEquals("c7", WebSocketManager.getInstance().getSessionId());
        assertFalse(call.isFinishing());
    }

    @Test
    public void videoOnMobileDataAsksFirst() {
        InCallWaitActivity call = ring("c9");
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // With Wi-Fi turned off, the voice button starts no call screen but shows a dialog; only
        // its positive button then starts the video screen.
        click(call, R.id.btn_voice);
        assertNull(WebSocketServiceTest.started(VideoActivity.class));
        AlertDialog dialog = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRule.idle();
        assertNotNull(WebSocketServiceTest.started(VideoActivity.class));
    }

    @Test
    public void onWifiWithoutConnectionTheBigButtonStartsTheAudioItShows() {
        // The active network is mobile data before the ring; the big button then shows the audio
        // label and starts the audio screen, so the label and the action agree.
        network(ConnectivityManager.TYPE_MOBILE);
        InCallWaitActivity call = ring("c10");
        assertEquals(call.getString(R.string.txt_open_door_audio), ((TextView) call.findViewById(R.id.tv_video)).getText().toString());
        click(call, R.id.fl_video);
        assertNotNull(WebSocketServiceTest.started(AudioActivity.class));
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The next ring clip the app plays, 1 s long here. */
    private static MediaPlayer[] ringClip() {
        // Every player created from here on reports a 1000 ms clip, and the create listener keeps
        // the newest one in the array the caller reads; the hooks are in place before any screen
        // launches, so the ring player is captured.
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        AppRule.storeLogin();
        return player;
    }

    /** The clip ends and starts again 1.5 s later, the main thread left free in between. */
    private static void ringsAgainAfterAPause(MediaPlayer[] player) {
        // Timeline: playing at 0; at 1100 ms the 1000 ms clip has ended; at 2600 ms, more than 1.5
        // s after the end, it plays again.
        assertTrue(player[0].isPlaying());
        after(1100);
        assertFalse(player[0].isPlaying());
        after(1500);
        assertTrue(player[0].isPlaying());
    }

    @Test
    public void waitingCallRingRepeatsAfterAPause() {
        MediaPlayer[] player = ringClip();
        // A bare intent with no call data is enough for the ring; the same timing check runs on
        // the audio and video screens below.
        AppRule.launch(InCallWaitActivity.class, new Intent());
        ringsAgainAfterAPause(player);
    }

    @Test
    public void audioCallRingRepeatsAfterAPause() {
        MediaPlayer[] player = ringClip();
        AppRule.launch(AudioActivity.class, new Intent());
        ringsAgainAfterAPause(player);
    }

    @Test
    public void videoCallRingRepeatsAfterAPause() {
        MediaPlayer[] player = ringClip();
        AppRule.launch(VideoActivity.class, new Intent());
        ringsAgainAfterAPause(player);
    }

    private static String offer(String session) {
        // One offer string serves both screens because it has an opus audio section and a VP8
        // video section; the escaped \r\n stay as text in the JSON and become line breaks once the
        // msg is parsed.
        return "{\"cmd\":\"offer\",\"session_id\":\"" + session + "\",\"msg\":\"v=0\\r\\nm=audio 9 UDP/TLS/RTP/SAVPF 111\\r\\n"
                + "a=rtpmap:111 opus/48000/2\\r\\nm=video 9 UDP/TLS/RTP/SAVPF 96\\r\\na=rtpmap:96 VP8/90000\\r\\n\"}";
    }

    /**
     * msg is itself a JSON object written as a string, so its quotes are escaped twice: once for
     * Java and once for the outer JSON.
     */
    private static String candidate(String session) {
        return "{\"cmd\":\"candidate\",\"session_id\":\"" + session
                + "\",\"msg\":\"{\\\"id\\\":\\\"audio\\\",\\\"label\\\":0,\\\"candidate\\\":\\\"candidate:1 1 udp 1 127.0.0.1 9 typ host\\\"}\"}";
    }

    @Test
    public void offerAndCandidateAfterAFailedAcceptAreDropped() {
        AppRule.storeLogin();
        AudioActivity audio = AppRule.launch(AudioActivity.class, new Intent());
        // The session id is set first so the frames below are for the current session; after the
        // failed accept for a1, the offer and candidate that follow must not keep the screen
        // alive, and after idle it is finishing.
        WebSocketManager.getInstance().setSessionId("a1");
        audio.onRecv("{\"cmd\":\"accept_call_reply\",\"is_success\":false,\"notice_content\":\"busy\",\"session_id\":\"a1\"}");
        audio.onRecv(offer("a1"));
        audio.onRecv(candidate("a1"));
        AppRule.idle();
        assertTrue(audio.isFinishing());
    }

    /** A video call screen whose video view has not yet reported ready. */
    private static VideoActivity videoBeforeItsView(String session) {
        AppRule.storeLogin();
        // Only create() is run, never start or resume, so the video view has not reported ready
        // when the frames arrive.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent()).create().get();
        WebSocketManager.getInstance().setSessionId(session);
        return video;
    }

    private static void awaitAnswered(VideoActivity video) {
        // The call layout becoming visible is the sign that the offer got through to the answered
        // state.
        AppRule.await("answered", () -> video.findViewById(R.id.layout_video_call).getVisibility() == View.VISIBLE);
    }

    @Test
    public void offerBeforeTheVideoViewIsReadyIsAnsweredOnceItIs() {
        VideoActivity video = videoBeforeItsView("v1");
        // An offer that arrives before the view is ready is held and answered once the view
        // reports ready.
        video.onRecv(offer("v1"));
        awaitAnswered(video);
    }

    @Test
    public void candidateBeforeTheVideoViewIsReadyIsKept() {
        VideoActivity video = videoBeforeItsView("v2");
        // The candidate arrives before both the view and the offer; idle runs its handling first,
        // and the call must still reach the answered state once the offer comes.
        video.onRecv(candidate("v2"));
        AppRule.idle();
        video.onRecv(offer("v2"));
        awaitAnswered(video);
    }

    private static void push(String title, String link) {
        // The payload is handed to the push SDK as UTF-8 bytes, and idle lets the app's handler
        // post its notification before the next step.
        String json = "{\"msgtype\":13,\"title\":\"" + title + "\",\"content\":\"c\",\"link_url\":\"" + link + "\"}";
        PushManager.deliverPayload(RuntimeEnvironment.getApplication(), json.getBytes(StandardCharsets.UTF_8));
        AppRule.idle();
    }

    @Test
    public void eachAdNotificationOpensItsOwnLink() {
        AppRule.storeLogin();
        AppRule.main();
        push("a", "http://127.0.0.1/a");
        // The 10 ms of looper time between the two pushes gives them different post times.
        after(10);
        push("b", "http://127.0.0.1/b");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertEquals("http://127.0.0.1/" + n.extras.getCharSequence(Notification.EXTRA_TITLE),
                    shadowOf(n.contentIntent).getSavedIntent().getStringExtra("key_weburl_code"));
        }
    }
}
