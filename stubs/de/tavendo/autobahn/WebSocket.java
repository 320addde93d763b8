// Stand-in for the Autobahn Android websocket API (not served by Maven Central): the called members only.
package de.tavendo.autobahn;

public interface WebSocket {
    void connect(String wsUri, WebSocketConnectionHandler handler) throws WebSocketException;

    void disconnect();

    boolean isConnected();

    void sendTextMessage(String payload);
}
