/*
 * Turns the call parameters into mandatory camera constraints that pin width, height and frame
 * rate to single capped values. A zero width or height is replaced by 1280x720 only when hardware
 * VP8 is both enabled and supported; otherwise no size constraints are added.
 */
package com.ralrolin.gzsh.webrtc;

import org.webrtc.MediaCodecVideoEncoder;
import org.webrtc.MediaConstraints;

public class VideoConstraints extends MediaConstraints {

    private static final int HD_VIDEO_WIDTH = 1280;
    private static final int HD_VIDEO_HEIGHT = 720;
    private static final int MAX_VIDEO_HEIGHT = 1280;
    private static final int VIDEO_FPS = 30;

    private static MediaConstraints.KeyValuePair createKeyValuePair(String key, int value) {
        return new MediaConstraints.KeyValuePair(key, Integer.toString(value));
    }

    public VideoConstraints(PeerConnectionParameters peerConnectionParameters) {

        int videoWidth = peerConnectionParameters.videoWidth;
        int videoHeight = peerConnectionParameters.videoHeight;
        // The defaults, 960x720 at 30 fps, give minWidth=maxWidth=960, minHeight=maxHeight=720 and
        // both frame rates at 30; a request of 1920x1080 at 60 becomes 1280x1080 at 30.
        if ((videoWidth == 0 || videoHeight == 0)
                && peerConnectionParameters.enableVp8HwCodec
                && MediaCodecVideoEncoder.isVp8HwSupported()) {
            videoWidth = HD_VIDEO_WIDTH;
            videoHeight = HD_VIDEO_HEIGHT;
        }
        if (videoWidth > 0 && videoHeight > 0) {
            videoWidth = Math.min(videoWidth, HD_VIDEO_WIDTH);
            videoHeight = Math.min(videoHeight, MAX_VIDEO_HEIGHT);
            this.mandatory.add(createKeyValuePair("minWidth", videoWidth));
            this.mandatory.add(createKeyValuePair("maxWidth", videoWidth));
            this.mandatory.add(createKeyValuePair("minHeight", videoHeight));
            this.mandatory.add(createKeyValuePair("maxHeight", videoHeight));
        }

        int videoFps = peerConnectionParameters.videoFps;
        // A zero or negative rate adds no frame-rate constraints.
        if (videoFps > 0) {
            videoFps = Math.min(videoFps, VIDEO_FPS);
            this.mandatory.add(createKeyValuePair("minFrameRate", videoFps));
            this.mandatory.add(createKeyValuePair("maxFrameRate", videoFps));
        }
    }


}
