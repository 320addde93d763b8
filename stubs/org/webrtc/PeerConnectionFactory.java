// Stand-in for WebRTC's PeerConnectionFactory: makes stand-in connections, sources and tracks; no native engine.
package org.webrtc;

import android.content.Context;

public class PeerConnectionFactory {
    public static class Options {
    }

    public static void initializeFieldTrials(String fieldTrials) {
    }

    public static boolean initializeAndroidGlobals(Context context, boolean initializeAudio,
                                                   boolean initializeVideo, boolean videoHwAcceleration) {
        // Always true and does nothing here; WebRTC's loads and sets up the native engine for this
        // context.
        return true;
    }

    public void setOptions(Options options) {
    }

    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration config,
                                               MediaConstraints constraints, PeerConnection.Observer observer) {
        return new PeerConnection(config, observer);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }

    public VideoSource createVideoSource(VideoCapturer capturer) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        return new VideoTrack();
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource();
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack();
    }

    public void dispose() {
    }
}
