// Stand-in for WebRTC's MediaCodecVideoEncoder: no hardware encoder here.
package org.webrtc;

public class MediaCodecVideoEncoder {
    public static boolean isVp8HwSupported() {
        // Always false here; WebRTC's checks the device's codecs.
        return false;
    }
}
