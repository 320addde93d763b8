/*
 * Tests the app's door-control WebSocket against DoorServer from StandIns. A stored login starts
 * WebSocketService, and the socket connects to the door server's URL and logs in with the
 * account's device id and token. It then beats, reports the push client id to the backend, and
 * turns an incoming call into the call screen. The public static helpers are shared by the tests;
 * frames is static state that startService clears and its listener fills. Counts of frames the
 * door server received are taken before an action and compared after it, so only the change
 * matters.
 */
package com.ralrolin.gzsh.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralrolin.biz.api2.DoorCommands;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.biz.dao.db.AccountStateDao;
import com.ralrolin.biz.websocket.WebSocketManager;
import com.ralrolin.core.utils.ActivityStack;
import com.ralrolin.gzsh.AppRule;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.ui.activity.InCallWaitActivity;
import com.ralrolin.gzsh.util.PushUtil;

import com.ralrolin.biz.websocket.WebSocketListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StandIns;
import standin.door.DoorServer;

@RunWith(RobolectricTestRunner.class)
public class WebSocketServiceTest {
    @Rule
    public AppRule app = new AppRule();

    /** Frames the app got, in order (recorded after the service's own listener). */
    static final List<String> frames = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        // Activities a test opened, such as a call screen, are finished so they do not stay on the
        // ActivityStack into the next test.
        ActivityStack.finishAll();
    }

    /** Logged in as the app starts a stored login: the service the session started runs and connects. */
    public static void startService() {
        AppRule.storeLogin();
        // A stored login must start this service first; the assertion fails if another service
        // start was recorded before it.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(WebSocketService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the service start, so AppRule.startSocket follows to bring the
        // connection up.
        AppRule.startSocket();
        // Cleared before the listener is added, so frames from an earlier test are not matched;
        // frames that arrive before the listener is registered are not recorded.
        frames.clear();
        WebSocketManager.getInstance().addOnMessageListener(new WebSocketListener() {
            public void onOpen() { }
            public void onClose(int code, String reason) { }
            public void onRecv(String message) { frames.add(message); }
            public void onSendFaild(String cmd, String reason) { }
        });
    }

    /** Waits until the app has got a frame of this command (after all that came before it). */
    public static void awaitFrame(String cmd) {
        // Matches the compact substring "cmd":"X", so a frame with spaces around the colon would
        // not count; it succeeds on any matching frame recorded since the clear.
        AppRule.await(cmd, () -> frames.stream().anyMatch(f -> f.contains("\"cmd\":\"" + cmd + "\"")));
    }

    public static void loggedIn() {
        startService();
        // An open connection is not enough; this waits until the manager reports a completed door
        // login.
        AppRule.await("door login", () -> WebSocketManager.getInstance().isLogined());
    }

    public static int count(String cmd) {
        int n = 0;
        // Counts every frame in the door server's received list with that cmd, which is why tests
        // compare against a baseline rather than an absolute number.
        for (JSONObject o : StandIns.door().received()) if (cmd.equals(o.optString("cmd"))) n++;
        return n;
    }

    /** The next screen started anywhere in the app of the given class, or null. */
    public static Intent started(Class<?> type) {
        Application a = RuntimeEnvironment.getApplication();
        // Drains Robolectric's queue of started activities: non-matching intents before the match
        // are discarded, so a later call cannot find them.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    @Test
    public void routesConnectsLogsInReportsPushIdAndOpensTheCallScreen() throws Exception {
        DoorServer door = StandIns.door();
        int logins = count("login");
        loggedIn();
        // After routing, the app's configured socket URL must equal the door server's own URL.
        assertEquals(door.url(), ApiConfig.webSocketUrl);
        assertEquals(logins + 1, count("login"));
        JSONObject login = door.lastReceived("login");
        // The login frame carries the account's device id as client_id, along with its token.
        assertEquals(AppRule.DEVICE_ID, login.getLong("client_id"));
        assertEquals(AppRule.TOKEN, login.getString("token"));
        AppRule.await("heartbeat", () -> door.lastReceived("H") != null);
        String cid = PushUtil.getClientId(RuntimeEnvironment.getApplication());
        // The push client id must reach the backend's mobile info for this device id under
        // getui_client_id; the await polls until it does.
        AppRule.await("push id", () -> StandIns.backend().mobileInfo("" + AppRule.DEVICE_ID) != null
                && cid.equals(StandIns.backend().mobileInfo("" + AppRule.DEVICE_ID).get("getui_client_id").getAsString()));

        // Only the session id, 1101 and 501 are checked below: they arrive as the manager's
        // session id and as the room_id and gate_id extras.
        door.ring("s1", 1101, 77, 501);
        // A one-element array lets the lambda hand back the intent it found.
        Intent[] call = new Intent[1];
        AppRule.await("call screen", () -> (call[0] = started(InCallWaitActivity.class)) != null);
        assertEquals(1101, call[0].getLongExtra("room_id", 0));
        assertEquals(501, call[0].getLongExtra("gate_id", 0));
        assertEquals("s1", WebSocketManager.getInstance().getSessionId());
    }

    @Test
    public void aRefusedRouteFallsBackToTheFallbackAddresses() {
        // With the route refused, the login must still reach the same door server through the
        // fallback addresses.
        StandIns.backend().refuseRoute();
        int logins = count("login");
        loggedIn();
        assertEquals(StandIns.door().url(), ApiConfig.webSocketUrl);
        assertEquals(logins + 1, count("login"));
    }

    @Test
    public void withoutDeviceIdNoLoginAndSendsAreRefused() {
        int logins = count("login"), beats = count("H");
        startService();
        // The device id is zeroed after the service has started, so the connection opens but no
        // login must follow.
        SessionManager.getInstance().getCurrentUser().setMobile_device_id(0);
        // A new heartbeat shows the socket is open; a second one, forced by hearBeat, gives any
        // login frame time to arrive before the count is checked.
        AppRule.await("open", () -> count("H") > beats);
        DoorCommands.hearBeat();
        AppRule.await("second H", () -> count("H") > beats + 1);
        assertEquals(logins, count("login"));
        assertFalse(WebSocketManager.getInstance().isLogined());

        // A door command sent without a device id is refused locally with this toast.
        DoorCommands.openDoorOneKey(0L, 1101L, "101", 501L);
        assertTrue(ShadowToast.showedCustomToast("未完全初始化成功!请稍后再试!", com.ralrolin.core.R.id.textview_toast));
    }

    @Test
    public void sendWhileDisconnectedIsRefusedAndReconnects() {
        loggedIn();
        int logins = count("login"), opens = count("open_door");
        // After a forced disconnect, the open-door command is not sent, and it is not replayed
        // once the socket logs in again.
        WebSocketManager.getInstance().disconnect();
        DoorCommands.openDoorOneKey(AppRule.DEVICE_ID, 1101L, "101", 501L);
        AppRule.await("relogin", () -> WebSocketManager.getInstance().isLogined() && count("login") > logins);
        assertEquals(opens, count("open_door"));
    }

    @Test
    public void reconnectsWhenTheNetworkComesBack() {
        loggedIn();
        int logins = count("login");
        setNetwork(false);
        // Losing the network closes the socket and clears the login state; restoring it must
        // produce a fresh login frame.
        AppRule.await("closed", () -> !WebSocketManager.getInstance().isConnected());
        assertFalse(WebSocketManager.getInstance().isLogined());
        setNetwork(true);
        AppRule.await("relogin", () -> WebSocketManager.getInstance().isLogined() && count("login") > logins);
    }

    private static void setNetwork(boolean up) {
        Application a = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Application.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; the connected case is a Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        // Changing the shadow's network notifies no one by itself; this broadcast reaches
        // receivers registered for connectivity changes.
        a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void doNotDisturbDropsACall() {
        loggedIn();
        // Do-not-disturb flag 1 for the test phone number makes the app drop incoming calls.
        AccountStateDao.updateDistrubFlag(AppRule.PHONE, 1);
        StandIns.door().ring("s2", 1101, 77, 501);
        // Waiting for the call frame proves the app received the call before the test checks that
        // nothing opened.
        awaitFrame("call");
        assertNull(started(InCallWaitActivity.class));
        // The dropped call leaves the session id empty rather than "s2".
        assertEquals("", WebSocketManager.getInstance().getSessionId());
    }
}
