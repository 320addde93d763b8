// Stand-in for the Autobahn Android websocket API (not served by Maven Central): the called members only.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}
