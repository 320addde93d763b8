// Starts the stand-in servers on 127.0.0.1 (REST backend, door websocket) and points the app's URL settings at them.
package standin;

import standin.backend.BackendServer;

import java.io.IOException;

public final class StandIns {

    private static BackendServer backend;

    private StandIns() {
    }

    /** Starts the stand-ins once per class loader; a later call puts the backend back to its seed. */
    public static synchronized void startAll() {
        try {
            if (backend == null) {
                backend = new BackendServer();
                backend.start();
            } else {
                backend.reset();
            }
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
        // HOOK (door stand-in, enable when standin.door.DoorServer lands from the socket branch):
        // backend.setDoorUrl(standin.door.DoorServer.start());

        // TODO(lead): enable when com.ralrolin.biz.config.ApiConfig (HTTP branch) is on main. Must run before
        // DynamicResource and AdResourceManager load: they copy these URLs into static finals.
        // com.ralrolin.biz.config.ApiConfig.baseUrl = backend.url("");
        // com.ralrolin.biz.config.ApiConfig.iotBaseUrl = backend.url("iot/");
        // com.ralrolin.biz.config.ApiConfig.dynamicResourceUrl = backend.url("h5/version.json");
        // com.ralrolin.biz.config.ApiConfig.LIFE_URL = backend.url("h5/index.html");
        // com.ralrolin.biz.config.ApiConfig.MY_ORDER_URL_CODE = backend.url("pages/orders.html");
        // com.ralrolin.biz.config.ApiConfig.FAQ_URL_CODE = backend.url("pages/faq.html");
        // com.ralrolin.biz.config.ApiConfig.webSocketUrl = "";
    }

    /** The running backend stand-in (null before startAll). */
    public static BackendServer backend() {
        return backend;
    }
}
