// Stand-in for WebRTC's Camera1Enumerator: one front camera whose capturer captures nothing.
package org.webrtc;

public class Camera1Enumerator implements CameraEnumerator {
    private static final String FRONT = "Camera 0, Facing front";

    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        // Always this one fixed name here, whatever cameras the device has; WebRTC's lists the
        // device's real cameras.
        return new String[]{FRONT};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        if (!FRONT.equals(deviceName)) return null;
        return new CameraVideoCapturer() {
            @Override
            public void startCapture(int width, int height, int framerate) {
            }

            @Override
            public void stopCapture() {
            }

            @Override
            public void dispose() {
            }
        };
    }
}
