/*
 * Drives the singleton WebSocketManager against a local DoorServer. setUp starts the server, adds
 * one room, points ApiConfig.webSocketUrl at it and registers a listener that records events as
 * strings. Commands go out through DoorCommands, and the tests wait for the recorded replies while
 * letting the main looper run.
 */
package com.ralrolin.biz.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralrolin.biz.api2.DoorCommands;
import com.ralrolin.biz.config.ApiConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.door.DoorServer;

@RunWith(RobolectricTestRunner.class)
public class WebSocketManagerTest {

    private final DoorServer door = new DoorServer();
    /**
     * A singleton shared by every test, so tearDown must disconnect it and remove the listener to
     * keep tests apart.
     */
    private final WebSocketManager manager = WebSocketManager.getInstance();
    /**
     * Written from socket and main-looper callbacks while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    private final WebSocketListener listener = new WebSocketListener() {
        public void onOpen() { events.add("open"); }
        public void onClose(int code, String reason) { events.add("close"); }
        public void onRecv(String message) { events.add(message); }
        public void onSendFaild(String cmd, String reason) { events.add("failed " + cmd + ": " + reason); }
    };

    @Before
    public void setUp() throws Exception {
        door.start();
        door.addRoom(1, "C", 2, "B", 30, "101", 345);
        // Set before connect so the manager dials this server.
        ApiConfig.webSocketUrl = door.url();
        manager.addOnMessageListener(listener);
    }

    @After
    public void tearDown() throws Exception {
        manager.disconnect();
        manager.removeOnRecvMessageListener(listener);
        door.stop();
    }

    /**
     * Polls up to 500 times, idling the main looper and sleeping 20 ms each time, about 10 seconds
     * in all. It then asserts once more so that a timeout fails the test.
     */
    private void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Matches a recorded frame by its cmd field as raw text, such as "cmd":"login_reply".
     */
    private boolean got(String cmd) {
        for (String e : events) if (e.contains("\"cmd\":\"" + cmd + "\"")) return true;
        return false;
    }

    @Test
    public void connectsLogsInAndHandsFramesToListeners() throws Exception {
        manager.connect();
        await(() -> events.contains("open"));
        assertTrue(manager.isConnected());
        // The manager sends an H frame after opening with no call from the test, and the test
        // waits for the server to receive it.
        await(() -> door.lastReceived("H") != null);

        DoorCommands.login(7L, "tok");
        await(() -> got("login_reply"));
        JSONObject login = door.lastReceived("login");
        assertEquals(7L, login.getLong("client_id"));
        assertEquals("tok", login.getString("token"));

        // Door commands need the logged-in flag, set here by hand after the reply.
        manager.setLogined(true);
        // The values match the room given to addRoom in setUp. Changing only the last one to 999
        // gets open_door_reply instead of open_door_success.
        DoorCommands.openDoorOneKey(7L, 30L, "101", 345L);
        await(() -> got("open_door_success"));
        DoorCommands.openDoorOneKey(7L, 30L, "101", 999L);
        await(() -> got("open_door_reply"));
    }

    @Test
    public void sendIsRefusedWhenNotConnectedOrNotLoggedIn() throws Exception {
        // Not connected, so the send fails at once through onSendFaild, with no waiting.
        DoorCommands.readICCard(7L, 30L, 345L);
        assertTrue(events.contains("failed read_ic_card: disconnecton"));

        manager.connect();
        await(() -> events.contains("open"));
        // Connected but not logged in, so the send is refused locally. The sleep gives any sent
        // frame time to arrive before the check that none did.
        DoorCommands.openDoorOneKey(7L, 30L, "101", 345L);
        assertTrue(events.contains("failed open_door: client not login"));
        Thread.sleep(200);
        assertNull(door.lastReceived("open_door"));

        manager.disconnect();
        await(() -> events.contains("close"));
        assertFalse(manager.isConnected());
    }
}
