// Stand-in for the Autobahn Android websocket API (not served by Maven Central): the called members only.
package de.tavendo.autobahn;

/** Callbacks of a WebSocketConnection, delivered on the main thread. */
public class WebSocketConnectionHandler {
    public void onOpen() {
    }

    public void onTextMessage(String payload) {
    }

    public void onClose(int code, String reason) {
    }
}
