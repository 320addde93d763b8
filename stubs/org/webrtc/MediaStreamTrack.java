// Stand-in for WebRTC's MediaStreamTrack: a track that can be enabled; it carries nothing, so there is no state to keep.
package org.webrtc;

public class MediaStreamTrack {
    public boolean setEnabled(boolean enable) {
        // Always true here, and nothing is stored; WebRTC's sets the native track's enabled flag.
        return true;
    }

    public void dispose() {
    }
}
