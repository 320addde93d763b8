// Stand-in for WebRTC's VideoRenderer: ties a track to a renderer's callbacks; no frames arrive.
package org.webrtc;

public class VideoRenderer {
    /** A place frames would be drawn. */
    public interface Callbacks {
    }

    public final Callbacks callbacks;

    public VideoRenderer(Callbacks callbacks) {
        this.callbacks = callbacks;
    }
}
