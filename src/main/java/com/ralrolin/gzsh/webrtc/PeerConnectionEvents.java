package com.ralrolin.gzsh.webrtc;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;

/**
 * Callbacks out of PeerConnectionClient for signalling, stats, close and errors.
 */
public interface PeerConnectionEvents {

    /**
     * Receives the offer (caller) or answer (callee) after it is set locally, ready to send.
     */
    void onLocalDescription(final SessionDescription sdp);

    void onIceCandidate(final IceCandidate candidate);

    /**
     * Callback fired once ICE connected.
     */
    void onIceConnected();

    /**
     * Callback fired once ICE disconnected.
     */
    void onIceDisconnected();

    /**
     * Callback fired once stats are reported.
     */
    void onPeerConnectionStatsReady(StatsReport[] reports);

    /**
     * Callback fired once local PeerConnection is closed.
     */
    void onPeerConnectionClosed();

    /**
     * reportError() delivers only the first error. The initializeGlobals() failure is passed on
     * directly.
     */
    void onPeerConnectionError(final String description);
}
