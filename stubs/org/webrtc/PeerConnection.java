// Stand-in for WebRTC's PeerConnection: runs the offer/answer exchange on SDP text and trickles a loopback host candidate; no media flows.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PeerConnection {
    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum TcpCandidatePolicy { ENABLED, DISABLED }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri) {
            this(uri, "", "");
        }

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }

        @Override
        public String toString() {
            return uri + "[" + username + ":" + password + "]";
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    private final Observer observer;
    /** All observer calls run in order on this one thread, as on WebRTC's signalling thread. */
    private final ScheduledExecutorService signaling = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "webrtc-standin-signaling");
        t.setDaemon(true);
        return t;
    });
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<IceCandidate> remoteCandidates = new ArrayList<>();
    private volatile SessionDescription localDescription;
    private volatile SessionDescription remoteDescription;
    private IceConnectionState iceState = IceConnectionState.NEW;
    private volatile boolean closed;

    /**
     * The configuration is ignored here, so no ICE servers or TCP policy take part; WebRTC's
     * gathers and connects through them.
     */
    PeerConnection(RTCConfiguration config, Observer observer) {
        this.observer = observer;
    }

    public SessionDescription getLocalDescription() {
        return localDescription;
    }

    public SessionDescription getRemoteDescription() {
        return remoteDescription;
    }

    public boolean addStream(MediaStream stream) {
        synchronized (localStreams) {
            return localStreams.add(stream);
        }
    }

    public void createOffer(final SdpObserver sdpObserver, final MediaConstraints constraints) {
        post(() -> {
            boolean video = "true".equals(constraints == null ? null : constraints.get("OfferToReceiveVideo"));
            synchronized (localStreams) {
                for (MediaStream s : localStreams) video |= !s.videoTracks.isEmpty();
            }
            String sdp = "v=0\r\no=- " + sessionId() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                    + section("audio", 111, "opus/48000/2") + (video ? section("video", 100, "VP8/90000") : "");
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp));
        });
    }

    /** The answer keeps the remote offer's media lines, takes the active DTLS role, mirrors one-way directions and drops the offer's candidates. */
    public void createAnswer(final SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            SessionDescription offer = remoteDescription;
            if (offer == null || offer.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("No remote offer to answer");
                return;
            }
            String ufrag = token(4), pwd = token(22);
            StringBuilder sb = new StringBuilder();
            for (String line : offer.description.split("\r?\n")) {
                if (line.isEmpty() || line.startsWith("a=candidate:") || line.equals("a=end-of-candidates")) continue;
                if (line.startsWith("o=")) line = "o=- " + sessionId() + " 2 IN IP4 127.0.0.1";
                else if (line.startsWith("a=setup:")) line = "a=setup:active";
                else if (line.startsWith("a=ice-ufrag:")) line = "a=ice-ufrag:" + ufrag;
                else if (line.startsWith("a=ice-pwd:")) line = "a=ice-pwd:" + pwd;
                else if (line.equals("a=sendonly")) line = "a=recvonly";
                else if (line.equals("a=recvonly")) line = "a=sendonly";
                sb.append(line).append("\r\n");
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sb.toString()));
        });
    }

    /** Stores the description; a remote one with media also brings the remote stream. */
    public void setRemoteDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            if (sdp == null || sdp.description == null || !sdp.description.contains("m=")) {
                sdpObserver.onSetFailure("SessionDescription has no media");
                return;
            }
            boolean first = remoteDescription == null;
            remoteDescription = sdp;
            observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_REMOTE_OFFER : SignalingState.STABLE);
            if (first) {
                MediaStream remote = new MediaStream("remote");
                for (String kind : mediaKinds(sdp.description)) {
                    if (kind.equals("audio") && remote.audioTracks.isEmpty()) remote.addTrack(new AudioTrack());
                    if (kind.equals("video") && remote.videoTracks.isEmpty()) remote.addTrack(new VideoTrack());
                }
                observer.onAddStream(remote);
            }
            sdpObserver.onSetSuccess();
            checkConnected();
        });
    }

    /** Stores the description, then gathers one loopback host candidate per media section. */
    public void setLocalDescription(final SdpObserver sdpObserver, final SessionDescription sdp) {
        post(() -> {
            if (sdp == null || sdp.description == null) {
                sdpObserver.onSetFailure("Empty SessionDescription");
                return;
            }
            localDescription = sdp;
            observer.onSignalingChange(sdp.type == SessionDescription.Type.OFFER
                    ? SignalingState.HAVE_LOCAL_OFFER : SignalingState.STABLE);
            sdpObserver.onSetSuccess();
        });
        try {
            signaling.schedule(guard(() -> {
                if (closed || sdp == null || sdp.description == null) return;
                observer.onIceGatheringChange(IceGatheringState.GATHERING);
                List<String> kinds = mediaKinds(sdp.description);
                List<String> mids = mids(sdp.description);
                for (int i = 0; i < kinds.size(); i++) {
                    String mid = i < mids.size() ? mids.get(i) : kinds.get(i);
                    observer.onIceCandidate(new IceCandidate(mid, i,
                            "candidate:1 1 udp 2122260223 127.0.0.1 " + (40000 + i) + " typ host generation 0"));
                }
                observer.onIceGatheringChange(IceGatheringState.COMPLETE);
                checkConnected();
            }), 20, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException ignored) {
        }
    }

    /** Records the remote candidate; false once closed. */
    public boolean addIceCandidate(IceCandidate candidate) {
        if (closed || candidate == null) return false;
        synchronized (remoteCandidates) {
            remoteCandidates.add(candidate);
        }
        post(this::checkConnected);
        return true;
    }

    public boolean getStats(final StatsObserver statsObserver, MediaStreamTrack track) {
        if (closed) return false;
        // Here the only report has id "connection" and the ICE state name as its type; WebRTC's
        // returns reports per candidate pair, transport and track.
        post(() -> statsObserver.onComplete(new StatsReport[]{
                new StatsReport("connection", iceState.name(), System.currentTimeMillis())}));
        return true;
    }

    /** Ends the connection and reports the closed state to the observer before returning. */
    public void close() {
        if (closed) return;
        closed = true;
        ExecutorService done = signaling;
        try {
            done.submit(() -> {
                iceState = IceConnectionState.CLOSED;
                observer.onIceConnectionChange(IceConnectionState.CLOSED);
                observer.onSignalingChange(SignalingState.CLOSED);
            }).get(2, TimeUnit.SECONDS);
        } catch (Exception ignored) {
        }
    }

    public void dispose() {
        close();
        signaling.shutdownNow();
    }

    /** ICE "connects" once both descriptions are set and the remote side has sent a candidate. */
    private void checkConnected() {
        boolean haveCandidate;
        synchronized (remoteCandidates) {
            haveCandidate = !remoteCandidates.isEmpty();
        }
        if (closed || iceState != IceConnectionState.NEW || localDescription == null
                || remoteDescription == null || !haveCandidate) return;
        // Here CHECKING and CONNECTED are reported at once, with no connectivity check; WebRTC's
        // reaches CONNECTED only after a candidate pair passes its checks.
        iceState = IceConnectionState.CHECKING;
        observer.onIceConnectionChange(iceState);
        iceState = IceConnectionState.CONNECTED;
        observer.onIceConnectionChange(iceState);
    }

    private void post(Runnable task) {
        if (closed) return;
        try {
            signaling.execute(guard(task));
        } catch (RejectedExecutionException ignored) {
        }
    }

    /** Observer faults are printed, not lost in the executor. */
    private static Runnable guard(Runnable task) {
        return () -> {
            try {
                task.run();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        };
    }

    private static List<String> mediaKinds(String sdp) {
        List<String> kinds = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("m=")) {
                int sp = line.indexOf(' ');
                kinds.add(line.substring(2, sp > 2 ? sp : line.length()));
            }
        }
        return kinds;
    }

    private static List<String> mids(String sdp) {
        List<String> mids = new ArrayList<>();
        for (String line : sdp.split("\r?\n")) {
            if (line.startsWith("a=mid:")) mids.add(line.substring(6));
        }
        return mids;
    }

    private static String section(String kind, int payload, String codec) {
        return "m=" + kind + " 9 UDP/TLS/RTP/SAVPF " + payload + "\r\nc=IN IP4 0.0.0.0\r\na=mid:" + kind
                + "\r\na=ice-ufrag:" + token(4) + "\r\na=ice-pwd:" + token(22)
                + "\r\na=setup:actpass\r\na=sendrecv\r\na=rtpmap:" + payload + " " + codec + "\r\n";
    }

    private static String sessionId() {
        return Long.toString(UUID.randomUUID().getMostSignificantBits() & Long.MAX_VALUE);
    }

    private static String token(int length) {
        return (UUID.randomUUID().toString() + UUID.randomUUID()).replace("-", "").substring(0, length);
    }
}
