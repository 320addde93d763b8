// Stand-in for WebRTC's VideoSource: the source of a capturer's (absent) frames.
package org.webrtc;

public class VideoSource {
    /**
     * Empty here; WebRTC's frees the native video source.
     */
    public void dispose() {
    }
}
