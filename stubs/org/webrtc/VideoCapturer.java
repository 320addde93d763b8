// Stand-in for WebRTC's VideoCapturer: a camera that captures nothing.
package org.webrtc;

public interface VideoCapturer {
    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();
}
