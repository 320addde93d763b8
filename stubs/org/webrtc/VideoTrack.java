// Stand-in for WebRTC's VideoTrack: carries no frames, so a renderer added to it shows nothing.
package org.webrtc;

public class VideoTrack extends MediaStreamTrack {
    public void addRenderer(VideoRenderer renderer) {
    }
}
