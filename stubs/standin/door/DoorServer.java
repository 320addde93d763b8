// A plain stand-in for the door server: a websocket server on 127.0.0.1 that answers the app's door commands.
package standin.door;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers login, H, open_door(_by_call/_by_shortcut), accept_call (then an offer), answer, candidate,
 * reject_call, end_call, read_ic_card (then start_read_ic_card and success_read_ic_card), cancel_read_ic_card,
 * save_ic_card, save_room_password, face_recognition and its cancel. Rooms and gates it knows are seeded with
 * addRoom; ring, cancelCall and endCall speak to every logged-in app.
 */
public class DoorServer {
    private final Map<Long, JSONObject> rooms = new HashMap<>();
    private final Map<Long, List<Long>> gates = new HashMap<>();
    private final List<JSONObject> received = new ArrayList<>();
    private final AtomicLong cardSeq = new AtomicLong(3000000000L);
    private String adFileUrl, adLinkUrl;
    private long adDuration;
    private Server server;
    private CardStore cardStore;

    /** Where save_ic_card keeps a card (the backend stand-in's addCard, set by StandIns). */
    public interface CardStore {
        void add(String roomId, String cardNo, String desc, String residentId);
    }

    public synchronized void setCardStore(CardStore store) {
        cardStore = store;
    }

    /** Starts on a free port of 127.0.0.1 and returns when it listens. */
    public void start() throws InterruptedException {
        server = new Server();
        server.setReuseAddr(true);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) throw new IllegalStateException("door server did not start");
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/api/v1/ws/app";
    }

    public void stop() throws InterruptedException {
        if (server != null) server.stop(1000);
    }

    /** A room the door knows, with the gates (door machines) that open it. */
    public synchronized void addRoom(long communityId, String communityName, long buildingId, String buildingName,
                                     long roomId, String roomNo, long... gateIds) {
        List<Long> ids = new ArrayList<>();
        for (long g : gateIds) ids.add(g);
        gates.put(roomId, ids);
        rooms.put(roomId, put(new JSONObject(), "community_id", communityId, "community_name", communityName,
                "building_id", buildingId, "building_name", buildingName, "room_no", roomNo));
    }

    /** An ad that open_door_success carries from now on (null file: none). */
    public synchronized void setOpenDoorAd(String fileUrl, String linkUrl, long durationSeconds) {
        adFileUrl = fileUrl;
        adLinkUrl = linkUrl;
        adDuration = durationSeconds;
    }

    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    public synchronized JSONObject lastReceived(String cmd) {
        for (int i = received.size() - 1; i >= 0; i--) {
            if (cmd.equals(received.get(i).optString("cmd"))) return received.get(i);
        }
        return null;
    }

    /** A visitor rings at a gate of a room: the app gets a call. */
    public synchronized void ring(String sessionId, long roomId, long doorId, long gateId) {
        JSONObject room = rooms.get(roomId);
        JSONObject call = msg("call", "session_id", sessionId, "room_id", roomId, "door_id", doorId, "gate_id", gateId);
        for (String k : new String[]{"community_id", "community_name", "building_id", "building_name", "room_no"}) {
            put(call, k, room == null ? null : room.opt(k));
        }
        broadcast(call);
    }

    public void cancelCall(String sessionId) {
        broadcast(msg("cancel_call", "session_id", sessionId));
    }

    public void endCall(String sessionId) {
        broadcast(msg("end_call", "session_id", sessionId));
    }

    private void broadcast(JSONObject m) {
        for (WebSocket c : server.getConnections()) {
            if (c.getAttachment() != null && c.isOpen()) send(c, m.toString());
        }
    }

    /**
     * Sends a frame. The library's server can leave a frame queued unwritten when it comes just as the
     * previous write ends (the selector then waits for reads only), so the write is asked for again
     * until the frame has left.
     */
    private void send(WebSocket conn, String text) {
        conn.send(text);
        for (int i = 0; i < 100 && conn.isOpen() && !((WebSocketImpl) conn).outQueue.isEmpty(); i++) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            server.onWriteDemand(conn);
        }
    }

    private synchronized boolean opens(long roomId, long gateId) {
        return gates.containsKey(roomId) && gates.get(roomId).contains(gateId);
    }

    private synchronized void handle(WebSocket conn, JSONObject in) {
        received.add(in);
        String cmd = in.optString("cmd");
        long roomId = in.optLong("room_id"), gateId = in.optLong("gate_id");
        String session = in.optString("session_id", null);
        if (cmd.equals("H")) {
            send(conn, msg("H").toString());
        } else if (cmd.equals("login")) {
            boolean ok = in.optLong("client_id") > 0 && !in.optString("token").isEmpty();
            if (ok) conn.setAttachment(in.optLong("client_id"));
            send(conn, reply("login_reply", ok, ok ? null : "login failed: client_id and token required").toString());
        } else if (conn.getAttachment() == null) {
            send(conn, reply(cmd + "_reply", false, "client not login").toString());
        } else if (cmd.startsWith("open_door")) {
            if (opens(roomId, gateId) || cmd.equals("open_door_by_shortcut") && rooms.containsKey(roomId)) {
                JSONObject ok = msg(cmd.equals("open_door_by_shortcut") ? "open_door_by_shortcut_success" : "open_door_success",
                        "session_id", session, "client_id", in.opt("client_id"));
                if (adFileUrl != null) {
                    put(ok, "ad_file_url", adFileUrl, "ad_link_url", adLinkUrl, "ad_duration", adDuration);
                }
                send(conn, ok.toString());
            } else {
                JSONObject no = reply("open_door_reply", false, "unknown room or gate");
                put(no, "session_id", session, "notice_content", "门禁未找到该房间或大门");
                send(conn, no.toString());
            }
        } else if (cmd.equals("accept_call")) {
            send(conn, put(reply("accept_call_reply", true, null), "session_id", session).toString());
            send(conn, msg("offer", "session_id", session, "door_id", in.opt("door_id"),
                    "msg", offerSdp("video".equals(in.optString("session_type")))).toString());
        } else if (cmd.equals("read_ic_card")) {
            boolean ok = opens(roomId, gateId);
            send(conn, reply("read_ic_card_reply", ok, ok ? null : "unknown room or gate").toString());
            if (ok) {
                send(conn, msg("start_read_ic_card", "door_id", gateId, "room_id", roomId).toString());
                send(conn, msg("success_read_ic_card", "door_id", gateId, "room_id", roomId,
                        "card_no", String.valueOf(cardSeq.incrementAndGet())).toString());
            }
        } else if (cmd.equals("save_ic_card")) {
            boolean ok = rooms.containsKey(roomId) && !in.optString("card_no").isEmpty();
            if (ok && cardStore != null) cardStore.add(String.valueOf(roomId), in.optString("card_no"), in.optString("card_desc"),
                    in.optString("resident_id"));
            send(conn, reply("save_ic_card_reply", ok, ok ? null : "unknown room or card").toString());
        } else if (cmd.equals("face_recognition")) {
            send(conn, msg(rooms.containsKey(roomId) ? "success_face_recognition" : "bad_face_recognition",
                    "room_id", roomId).toString());
        } else if (!cmd.equals("candidate")) {
            // answer, reject_call, end_call, cancel_read_ic_card, save_room_password, cancel_face_recognition
            send(conn, put(reply(cmd + "_reply", true, null), "session_id", session).toString());
        }
    }

    private static String offerSdp(boolean video) {
        String sdp = "v=0\r\no=- 1 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=rtpmap:111 opus/48000/2\r\na=sendrecv\r\n";
        return video ? sdp + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=rtpmap:96 VP8/90000\r\na=sendrecv\r\n" : sdp;
    }

    private static JSONObject reply(String cmd, boolean ok, String error) {
        JSONObject r = msg(cmd, "is_success", ok);
        return error == null ? r : put(r, "error", 1, "error_description", error, "notice_content", error);
    }

    private static JSONObject msg(String cmd, Object... kv) {
        return put(put(new JSONObject(), "cmd", cmd), kv);
    }

    private static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    private class Server extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Server() {
            super(new InetSocketAddress("127.0.0.1", 0));
        }

        @Override
        public void onStart() {
            started.countDown();
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            try {
                handle(conn, new JSONObject(message));
            } catch (JSONException e) {
                send(conn, reply("error", false, "bad json").toString());
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }
}
