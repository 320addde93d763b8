// Stand-in for the Autobahn Android websocket API (not served by Maven Central): hands on to org.java-websocket.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/** A websocket client whose handler calls arrive on the main thread. */
public class WebSocketConnection implements WebSocket {
    private final Handler main = new Handler(Looper.getMainLooper());
    private Client client;

    @Override
    public void connect(String wsUri, WebSocketConnectionHandler handler) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        if (client != null) {
            // a pending attempt is dropped, its callbacks with it
            client.dropped = true;
            client.close();
        }
        try {
            client = new Client(new URI(wsUri), handler);
        } catch (Exception e) {
            throw new WebSocketException("invalid websocket URI: " + wsUri);
        }
        client.connect();
    }

    @Override
    public void disconnect() {
        if (client != null) {
            client.close();
        }
    }

    @Override
    public boolean isConnected() {
        return client != null && client.isOpen();
    }

    @Override
    public void sendTextMessage(String payload) {
        if (isConnected()) {
            client.send(payload);
        }
    }

    private class Client extends WebSocketClient {
        private final WebSocketConnectionHandler handler;
        private volatile boolean dropped;

        Client(URI uri, WebSocketConnectionHandler handler) {
            super(uri);
            this.handler = handler;
        }

        private void post(Runnable r) {
            if (!dropped) {
                main.post(r);
            }
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            post(handler::onOpen);
        }

        @Override
        public void onMessage(final String message) {
            post(() -> handler.onTextMessage(message));
        }

        @Override
        public void onClose(final int code, final String reason, boolean remote) {
            // The code is java-websocket's close code (1000 for a normal close), not one of
            // Autobahn's own small close codes such as CLOSE_NORMAL.
            post(() -> handler.onClose(code, reason));
        }

        @Override
        public void onError(Exception ex) {
            // onClose follows
        }
    }
}
