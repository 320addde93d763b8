// Stand-in for WebRTC's CameraVideoCapturer: a camera capturer, with its (unused) events handler type.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    interface CameraEventsHandler {
    }
}
