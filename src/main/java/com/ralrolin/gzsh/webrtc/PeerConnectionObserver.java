/*
 * Passes WebRTC peer connection callbacks on: local candidates and connect or disconnect changes
 * go to the events, a failed ICE connection goes to the client as an error, and stream arrivals
 * and removals go to the client. Signaling and gathering changes are ignored.
 */
package com.ralrolin.gzsh.webrtc;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * Forwards local ICE candidates and the ICE connection state to the call screen, and remote
 * streams to the client, which handles them on its executor.
 */
public class PeerConnectionObserver implements PeerConnection.Observer {

    private final PeerConnectionClient client;
    private final PeerConnectionEvents events;

    public PeerConnectionObserver(PeerConnectionClient client, PeerConnectionEvents events) {
        this.client = client;
        this.events = events;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState newState) {
    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState newState) {
    }

    @Override
    public void onIceCandidate(IceCandidate candidate) {
        // Each local candidate is forwarded as soon as WebRTC produces it, with no buffering here.
        events.onIceCandidate(candidate);
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        // Only CONNECTED, DISCONNECTED and FAILED are acted on; other states, COMPLETED among
        // them, report nothing.
        if (newState == PeerConnection.IceConnectionState.CONNECTED) {
            events.onIceConnected();
        } else if (newState == PeerConnection.IceConnectionState.DISCONNECTED) {
            events.onIceDisconnected();
        } else if (newState == PeerConnection.IceConnectionState.FAILED) {
            client.reportError("ICE connection failed.");
        }
    }

    @Override
    public void onAddStream(MediaStream stream) {
        client.onAddStream(stream);
    }

    @Override
    public void onRemoveStream(MediaStream stream) {
        client.onRemoveStream(stream);
    }
}
