// Stand-in for WebRTC's AudioTrack: carries no sound.
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
}
