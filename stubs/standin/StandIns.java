// Starts the stand-in servers on 127.0.0.1 (REST backend, door websocket) and points the app's URL settings at them.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralrolin.biz.config.ApiConfig;
import com.ralrolin.gzsh.config.SessionManager;
import com.ralrolin.gzsh.thirdapi.lexin.wifi.AirKiss;

import standin.backend.BackendServer;
import standin.door.DoorServer;
import standin.scale.ScaleStandIn;

import java.io.IOException;

public final class StandIns {

    private static BackendServer backend;
    private static DoorServer door;
    private static ScaleStandIn scale;

    private StandIns() {
    }

    /** Starts the stand-ins once per class loader; a later call puts the backend back to its seed. */
    public static synchronized void startAll() {
        try {
            if (backend == null) {
                backend = new BackendServer();
                backend.start();
                door = new DoorServer();
                door.start();
                backend.setDoorUrl(door.url());
                door.setCardStore(backend::addCard);
                scale = ScaleStandIn.start();
            } else {
                backend.reset();
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stand-ins did not start", e);
        }
        JsonObject community = backend.community();
        for (JsonElement e : backend.rooms()) {
            JsonObject room = e.getAsJsonObject();
            JsonArray gates = room.getAsJsonArray("gates");
            long[] gateIds = new long[gates.size()];
            for (int i = 0; i < gateIds.length; i++) {
                gateIds[i] = gates.get(i).getAsJsonObject().get("gate_id").getAsLong();
            }
            door.addRoom(community.get("community_id").getAsLong(), community.get("community_name").getAsString(),
                    room.get("building_id").getAsLong(), room.get("building_name").getAsString(),
                    room.get("room_id").getAsLong(), room.get("room_no").getAsString(), gateIds);
        }
        // The app's URL settings: every address the app reaches is one of these stand-ins.
        ApiConfig.baseUrl = backend.url("");
        ApiConfig.iotBaseUrl = backend.url("iot/");
        ApiConfig.dynamicResourceUrl = backend.url("h5/version.json");
        ApiConfig.LIFE_URL = backend.url("h5/index.html");
        ApiConfig.MY_ORDER_URL_CODE = backend.url("pages/orders.html");
        ApiConfig.FAQ_URL_CODE = backend.url("pages/faq.html");
        ApiConfig.HOME_JSON_URL = backend.url("inapp/home.json");
        ApiConfig.IOT_LIST_URL = backend.url("inapp/iot_list.json");
        ApiConfig.NEIGHBOUR_URL = backend.url("pages/neighbour.html");
        ApiConfig.webSocketUrl = "";
        SessionManager.serverUrls = new String[]{door.url(), door.url(), door.url()};
        AirKiss.broadcastAddress = "127.0.0.1";
        AirKiss.broadcastPort = scale.port();
    }

    /** The running scale stand-in (null before startAll). */
    public static ScaleStandIn scale() {
        return scale;
    }

    /** The running door stand-in (null before startAll). */
    public static DoorServer door() {
        return door;
    }

    /** The running backend stand-in (null before startAll). */
    public static BackendServer backend() {
        return backend;
    }
}
