/*
 * Sends WebRTC SDP results to a PeerConnectionClient: created descriptions go to
 * onCreateDescriptionSuccess, successful sets go to onSetDescriptionSuccess, and both kinds of
 * failure go to reportError with a prefix telling creation from setting.
 */
package com.ralrolin.gzsh.webrtc;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class PeerConnectionSdpObserver implements SdpObserver {

    private PeerConnectionClient client;

    public PeerConnectionSdpObserver(PeerConnectionClient client) {
        this.client = client;
    }

    @Override
    public void onCreateSuccess(SessionDescription origSdp) {
        client.onCreateDescriptionSuccess(origSdp);
    }

    @Override
    public void onSetSuccess() {
        client.onSetDescriptionSuccess();
    }

    @Override
    public void onCreateFailure(String error) {
        client.reportError("Create sdp error: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        client.reportError("Set sdp error: " + error);
    }
}
