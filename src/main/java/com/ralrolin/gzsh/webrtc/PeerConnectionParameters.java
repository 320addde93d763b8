/*
 * Holds fixed call settings for PeerConnectionClient and VideoConstraints; the one constructor
 * supplies the defaults of 960x720 video at 30 fps, VP9 with hardware VP8 enabled, and ISAC audio.
 */
package com.ralrolin.gzsh.webrtc;

public class PeerConnectionParameters {

    public final int videoWidth;
    public final int videoHeight;
    public final int videoFps;
    public final int videoStartBitrate;
    public final String videoCodec;
    public final boolean enableVp8HwCodec;
    public final int audioStartBitrate;
    public final String audioCodec;
    public final boolean audioProcessingEnabled;

    public PeerConnectionParameters() {
        this.videoWidth = 960;
        this.videoHeight = 720;
        this.videoFps = 30;
        // A start bitrate of 0 makes setRemoteDescription leave the SDP bitrate untouched, for
        // video here and for audio below.
        this.videoStartBitrate = 0;
        this.videoCodec = "VP9";
        this.enableVp8HwCodec = true;
        this.audioStartBitrate = 0;
        this.audioCodec = "ISAC";
        this.audioProcessingEnabled = true;
    }

}
