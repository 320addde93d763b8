// Stand-in for WebRTC's StatsObserver: receives statistics reports.
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
