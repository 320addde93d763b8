/*
 * Runs one WebRTC call on Android: it builds the factory, constraints and a local
 * camera-and-microphone stream, creates the peer connection, carries out the offer/answer exchange
 * and ICE candidates, and releases everything on close. Most public methods only post a task to
 * the executor, and those tasks are what read and write the shared fields: the connection, the
 * queued candidates, the local SDP and the error flag. The expected order is constructor, init(),
 * then createPeerConnection(); after that the SDP observer calls back into
 * onCreateDescriptionSuccess and onSetDescriptionSuccess, and these two drive negotiation. A
 * caller makes its offer once the connection exists and the callee has accepted, in either order,
 * while a callee answers the remote offer it is given. Once hasError is set, the negotiation and
 * stream tasks return early.
 */
package com.ralrolin.gzsh.webrtc;

import android.content.Context;
import android.opengl.EGLContext;
import android.util.Log;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

import com.ralrolin.core.utils.LogUtils;

public class PeerConnectionClient {

    private static final String TAG = "PeerConnectionClient";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String LOCAL_STREAM_ID = "ARDAMS";
    private static final String VIDEO_CODEC_VP8 = "VP8";
    private static final String VIDEO_CODEC_VP9 = "VP9";
    private static final String VIDEO_CODEC_H264 = "H264";
    private static final String AUDIO_CODEC_ISAC = "ISAC";
    private static final String AUDIO_CODEC_OPUS = "opus";
    private static final String VIDEO_CODEC_VP9_FIELD_TRIAL = "WebRTC-SupportVP9/Enabled/";

    /**
     * PeerConnection factory.
     */
    private PeerConnectionFactory factory;
    /**
     * Null until the createPeerConnection task runs, and null again after close(); tasks check it
     * before touching the connection.
     */
    private PeerConnection peerConnection;
    private MediaStream localMediaStream;
    private VideoTrack localVideoTrack;
    private AudioTrack localAudioTrack;

    private final Context context;
    private final PeerConnectionParameters peerConnectionParameters;
    private final PeerConnectionEvents peerConnectionEvents;
    private final boolean isCaller;

    private EGLContext eglContext = null;       //opengl context
    private VideoRenderer.Callbacks remoteRender = null;
    /**
     * Remote candidates wait here until the remote description is applied; drainQueuedCandidates
     * adds them and sets this to null, and from then on candidates go straight to the connection.
     */
    private LinkedList<IceCandidate> queuedRemoteCandidates;
    private MediaConstraints pcConstraints;
    private MediaConstraints videoConstraints;
    private MediaConstraints audioConstraints;
    private MediaConstraints sdpConstraints;

    private boolean videoCallEnabled ;
    private boolean isacEnabled = false;
    private boolean h264Enabled = false;

    private PeerConnectionFactory.Options factoryOptions = null;

    private VideoSource videoSource;
    private VideoCapturer videoCapturer;
    private AudioSource audioSource;

    /**
     * Lets at most one offer through, even though both createPeerConnection and onCalleeAcceptCall
     * can reach createOffer.
     */
    private boolean offerCreated = false;
    /**
     * Set at most once per client; a second created description is reported as an error instead of
     * replacing this one.
     */
    private SessionDescription localSdp = null; // either offer or answer SDP
    private Timer statsTimer;

    private boolean videoCapturerStopped = false;
    /**
     * Set by onCalleeAcceptCall; createPeerConnection makes the offer for a caller only when this
     * is already true.
     */
    private boolean calleeAccepted = false;
    /**
     * Set by the first reportError task; after that, further errors are logged but not forwarded,
     * and negotiation tasks return early.
     */
    private boolean hasError = false;

    private final SerialExecutor executor;
    private final PeerConnectionSdpObserver sdpObserver;

    public PeerConnectionClient(
            Context context,
            EGLContext renderEGLContext,
            VideoRenderer.Callbacks remoteRender,
            boolean videoCallEnabled,
            PeerConnectionParameters peerConnectionParameters,
            PeerConnectionEvents peerConnectionEvents,
            boolean isCaller,
            LinkedList<IceCandidate> candidates) {

        executor = new SerialExecutor();
        executor.requestStart();

        this.context = context;
        this.eglContext = renderEGLContext;
        this.remoteRender = remoteRender;
        this.videoCallEnabled = videoCallEnabled;

        this.peerConnectionParameters = peerConnectionParameters;
        this.peerConnectionEvents = peerConnectionEvents;
        this.isCaller = isCaller;
        this.queuedRemoteCandidates = new LinkedList<>();
        // The given list must be non-null; its candidates go into a fresh queue, and later
        // candidates join them there until the remote description is set.
        for(IceCandidate item: candidates) {
            queuedRemoteCandidates.add(item);
        }
        // One timer serves the whole client; once enableStatsEvents(false) or close() cancels it,
        // it cannot be scheduled again.
        statsTimer = new Timer();
        // The observer sends SDP results back into onCreateDescriptionSuccess,
        // onSetDescriptionSuccess and reportError.
        sdpObserver = new PeerConnectionSdpObserver(this);

        Log.i(TAG, "Create PeerConnectionClient object success.");
    }

    /**
     * Intialize global variables for class PeerConnectionFactory.
     */
    private void initializeGlobals() {
        // Enable the VP9 field trial only for VP9 video calls.
        if (!videoCallEnabled || peerConnectionParameters.videoCodec == null ||
                !peerConnectionParameters.videoCodec.equals(VIDEO_CODEC_VP9)) {
            // With the default parameters (videoCodec "VP9") and video enabled, the else branch
            // runs; an audio-only call, a null codec or any other codec passes null instead.
            PeerConnectionFactory.initializeFieldTrials(null);
        } else {
            PeerConnectionFactory.initializeFieldTrials(VIDEO_CODEC_VP9_FIELD_TRIAL);
        }
        // These flags later decide whether SDP is rewritten to prefer H264 and ISAC; the defaults
        // give h264Enabled false and isacEnabled true.
        h264Enabled = videoCallEnabled && peerConnectionParameters.videoCodec != null
                && peerConnectionParameters.videoCodec.equals(VIDEO_CODEC_H264);
        isacEnabled = peerConnectionParameters.audioCodec != null &&
                peerConnectionParameters.audioCodec.equals(AUDIO_CODEC_ISAC);

        // Initialize Android globals.
        if (!PeerConnectionFactory.initializeAndroidGlobals(
                context,                  // Context
                true,   // Audio Enabled
                true,  // Video Enabled
                peerConnectionParameters.enableVp8HwCodec)) {  // Hardware Acceleration Enabled
            // Sent straight to the listener instead of through reportError, so hasError stays
            // false and init() goes on to build the factory and stream.
            peerConnectionEvents.onPeerConnectionError("Failed to initializeAndroidGlobals");
        }

        Log.i(TAG, "Class PeerConnectionFactory initialization.");
    }

    /**
     * Create PeerConnectionFactory instance.
     */
    private void createPeerConnectionFactory() {
        factory = new PeerConnectionFactory();
        if (factoryOptions != null) {
            factory.setOptions(factoryOptions);
        }

        Log.i(TAG, "Create PeerConnectionFactory object.");
    }

    /**
     * Creates constraints objects for PeerConnection.
     */
    private void createPeerConnectionConstraints() {
        pcConstraints = new MediaConstraints();
        // Enable DTLS-SRTP key agreement.
        pcConstraints.optional.add(new MediaConstraints.KeyValuePair(
                "DtlsSrtpKeyAgreement", "true"));

        Log.i(TAG, "Create peer connection constraints.");
    }

    /**
     * Creates contraints objects for video stream.
     */
    private void createVideoConstraints() {
        // Create video constraints if video call is enabled.
        if (videoCallEnabled) {
            // Audio-only calls leave videoConstraints null; VideoConstraints caps the requested
            // size and frame rate.
            videoConstraints = new VideoConstraints(peerConnectionParameters);
        }

        Log.i(TAG, "Create video constraints.");
    }

    /**
     * Creates contraints objects for audio stream.
     */
    private void createAudioConstraints() {
        // Create audio constraints.
        audioConstraints = new MediaConstraints();

        Log.i(TAG, "Create audio constraints.");
    }

    /**
     * Creates contraints objects for sdp.
     */
    private void createSdpConstraints() {
        // Video is asked for from the remote side only when there is a renderer to show it; audio
        // is always asked for.
        String receiveVideo = (remoteRender != null) ? "true" : "false";
        sdpConstraints = new MediaConstraints();
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        sdpConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", receiveVideo));

        Log.i(TAG, "Create sdp constraints.");
    }

    //! Create video capturer
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        // Two passes over the same names, front-facing cameras first and then the rest; a device
        // whose capturer comes back null is skipped, and null is returned when none works,
        // including when there are no cameras.
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    private VideoCapturer createVideoCapturer() {
        Logging.d(TAG, "Creating capturer using camera1 API.");
        return createCameraCapturer(new Camera1Enumerator(false));
    }

    private VideoTrack createVideoTrack(VideoCapturer videoCapturer) {
        videoSource = factory.createVideoSource(videoCapturer);
        // Capture starts as soon as the source exists, at the parameter size and rate, which is
        // 960x720 at 30 fps by default.
        videoCapturer.startCapture(
                peerConnectionParameters.videoWidth,
                peerConnectionParameters.videoHeight,
                peerConnectionParameters.videoFps);

        localVideoTrack = factory.createVideoTrack(VIDEO_TRACK_ID, videoSource);
        return localVideoTrack;
    }

    private AudioTrack createAudioTrack() {
        // Uses audioConstraints from createAudioConstraints, so that step has to run first.
        audioSource = factory.createAudioSource(audioConstraints);
        localAudioTrack = factory.createAudioTrack(AUDIO_TRACK_ID, audioSource);
        return localAudioTrack;
    }

    /**
     * Creates local media stream for the call.
     */
    private void createLocalStream() {
        // init() creates the factory just before this, so this guard only trips when that step
        // left no factory.
        if (factory == null) {
            Log.e(TAG, "PeerConnection factory is not created");
            return;
        }

        // Set default WebRTC tracing and INFO logging.
        Logging.enableTracing(
                "logcat:",
                EnumSet.of(Logging.TraceLevel.TRACE_DEFAULT));
        Logging.enableLogToDebugOutput(Logging.Severity.LS_INFO);

        localMediaStream = factory.createLocalMediaStream(LOCAL_STREAM_ID);

        // Create video track if video call is enabled.
        if (videoCallEnabled) {
            logMessage("Opening camera: ");
            videoCapturer = createVideoCapturer();
            // With no usable camera the error is reported and the method returns before the audio
            // track is added, so the stream has no tracks.
            if (videoCapturer == null) {
                reportError("mVideoCapturer == null, Failed to open camera.");
                return;
            }
            localMediaStream.addTrack(createVideoTrack(videoCapturer));
            logMessage("Local video initialization.");
        }
        // Create audio track.
        localMediaStream.addTrack(createAudioTrack());
        Log.i(TAG, "Local audio initialization.");
    }

    void logMessage(String msg) {
        LogUtils.d("PeerConnectionClient", "rtc_" + msg);
    }

    /**
     * API functions.
     */

    public void init() {
        // createAudioConstraints has to come before createLocalStream, which uses
        // audioConstraints, and this whole task has to run before createPeerConnection, which uses
        // the factory, pcConstraints and the local stream.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "PeerConnectionClient initialization start.");
                initializeGlobals();            //WebRTC Global - Native
                createPeerConnectionFactory();  //WebRTC Global - Native
                createPeerConnectionConstraints();
                createVideoConstraints();
                createAudioConstraints();
                createSdpConstraints();
                createLocalStream();           //WebRTC Global - Native
                Log.i(TAG, "PeerConnectionClient initialization finish.");
            }
        });
    }

    public void createPeerConnection(final LinkedList<PeerConnection.IceServer> iceServers) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                PeerConnection.RTCConfiguration rtcConfig =
                        new PeerConnection.RTCConfiguration(iceServers);
                // Disable TCP candidates.
                rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;

                //!Create peer connection
                peerConnection = factory.createPeerConnection(
                        rtcConfig, pcConstraints,
                        new PeerConnectionObserver(PeerConnectionClient.this, peerConnectionEvents));
                // The local stream from init() is attached before any offer or answer is made, so
                // its tracks are part of the negotiated SDP.
                peerConnection.addStream(localMediaStream);
                Log.i(TAG, "Create PeerConnection object.");

                // If the callee has already accepted, the offer is made now, and otherwise
                // onCalleeAcceptCall makes it later; either order gives a single offer because
                // createOffer checks offerCreated.
                if (isCaller && calleeAccepted) {
                    createOffer(); // Caller, Create offer.
                }
            }
        });
    }

    public void setRemoteDescription(final SessionDescription sdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null || hasError) {
                    return;
                }
                // The remote SDP text gets the same codec preferences as local SDP, and start
                // bitrates only when they are positive; with the defaults (both bitrates 0) only
                // the ISAC preference applies.
                String sdpDescription = sdp.description;
                if (isacEnabled) {
                    sdpDescription = SdpUtils.preferCodec(sdpDescription, AUDIO_CODEC_ISAC, true);
                }
                if (videoCallEnabled && h264Enabled) {
                    sdpDescription = SdpUtils.preferCodec(sdpDescription, VIDEO_CODEC_H264, false);
                }
                if (videoCallEnabled && peerConnectionParameters.videoStartBitrate > 0) {
                    sdpDescription = SdpUtils.setStartBitrate(VIDEO_CODEC_VP8, true, sdpDescription,
                            peerConnectionParameters.videoStartBitrate);
                    sdpDescription = SdpUtils.setStartBitrate(VIDEO_CODEC_VP9, true, sdpDescription,
                            peerConnectionParameters.videoStartBitrate);
                    sdpDescription = SdpUtils.setStartBitrate(VIDEO_CODEC_H264, true, sdpDescription,
                            peerConnectionParameters.videoStartBitrate);
                }
                if (peerConnectionParameters.audioStartBitrate > 0) {
                    sdpDescription = SdpUtils.setStartBitrate(AUDIO_CODEC_OPUS, false, sdpDescription,
                            peerConnectionParameters.audioStartBitrate);
                }

                // Success comes back through the observer to onSetDescriptionSuccess, which for a
                // callee goes on to create the answer.
                peerConnection.setRemoteDescription(sdpObserver, new SessionDescription(sdp.type, sdpDescription));
                Log.i(TAG, isCaller ? "Set answer." : "Set offer.");
            }
        });
    }

    /**
     * Called only from executor tasks; a refused attempt is only logged and does not set hasError.
     */
    private void createOffer() {
        Log.i(TAG, "Start create offer.");

        if (peerConnection != null && !hasError && !offerCreated) {
            peerConnection.createOffer(sdpObserver, sdpConstraints);
            offerCreated = true;
            Log.i(TAG, "Create offer.");
        } else {
            Log.e(TAG, "Create offer failed, mPeerConnection: " + peerConnection + ", mIsError: " + hasError + ", mCreateOfferBefore: " + offerCreated);
        }
    }

    /**
     * Public, but it runs directly instead of being posted; within this class it is called from
     * the onSetDescriptionSuccess task once the remote offer is set.
     */
    public void createAnswer() {
        Log.i(TAG, "Start create answer.");

        if (peerConnection != null && !hasError) {
            peerConnection.createAnswer(sdpObserver, sdpConstraints);
            Log.i(TAG, "Create answer.");
        } else {
            Log.e(TAG, "Create answer failed, mPeerConnection: " + peerConnection + ", mIsError: " + hasError);
        }
    }

    /**
     * Queues the candidate until the list is drained. After that it adds the candidate directly,
     * unless close() has dropped the peer connection.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (queuedRemoteCandidates != null) {
                    queuedRemoteCandidates.add(candidate);
                } else if (peerConnection != null) {
                    peerConnection.addIceCandidate(candidate);
                    Log.i(TAG, "Add remote candidate.");
                }
            }
        });
    }

    /**
     * With addtocache true, the candidate is kept only while the queue exists and is dropped after
     * draining. With false, it is added directly whatever the queue state, while a peer connection
     * exists.
     */
    public void addRemoteIceCandidate(final IceCandidate candidate, final boolean addtocache) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (addtocache) {
                    if (queuedRemoteCandidates != null) {
                        queuedRemoteCandidates.add(candidate);
                    }
                } else if (peerConnection != null) {
                    peerConnection.addIceCandidate(candidate);
                }
            }
        });
    }

    /**
     * Add remote candidates to peer connection.
     */
    private void drainQueuedCandidates() {
        // peerConnection must be non-null here; both callers are in onSetDescriptionSuccess after
        // its null check. Setting the queue to null is what makes addRemoteIceCandidate add
        // candidates directly, and a second call finds null and does nothing.
        if (queuedRemoteCandidates != null) {
            for (IceCandidate candidate : queuedRemoteCandidates) {
                peerConnection.addIceCandidate(candidate);
            }
            int candidateCount = queuedRemoteCandidates.size();
            queuedRemoteCandidates = null;
            Log.i(TAG, "Add " + candidateCount + " remote candidates.");
        }
    }

    private void collectStats() {
        if (peerConnection == null || hasError) {
            return;
        }

        // The listener receives the reports from the observer's onComplete; a false return is only
        // logged.
        boolean success = peerConnection.getStats(new StatsObserver() {
            @Override
            public void onComplete(StatsReport[] reports) {
                peerConnectionEvents.onPeerConnectionStatsReady(reports);
            }
        }, null);
        if (!success) {
            Log.e(TAG, "getStats() returns false!");
        }
    }

    public void switchCamera() {

    }

    public boolean isPeerConnectionReady() {
        return peerConnection != null;
    }

    /**
     * Callback fired once offer/answer is created.
     */
    public void onCreateDescriptionSuccess(final SessionDescription origSdp) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // A second created description counts as an error, which sets hasError and stops
                // further negotiation.
                if (localSdp != null) {
                    reportError("Multiple SDP create.");
                    return;
                }
                String sdpDescription = origSdp.description;
                if (isacEnabled) {
                    sdpDescription = SdpUtils.preferCodec(sdpDescription, AUDIO_CODEC_ISAC, true);
                }
                if (videoCallEnabled && h264Enabled) {
                    sdpDescription = SdpUtils.preferCodec(sdpDescription, VIDEO_CODEC_H264, false);
                }
                // Stored before it is set, so that onSetDescriptionSuccess can send this rewritten
                // copy to the remote side.
                localSdp = new SessionDescription(origSdp.type, sdpDescription);
                Log.i(TAG, isCaller ? "Create offer success." : "Create answer success.");
                if (peerConnection != null && !hasError) {
                    peerConnection.setLocalDescription(sdpObserver, localSdp);
                    Log.i(TAG, isCaller ? "Set offer." : "Set answer.");
                }
            }
        });
    }

    /**
     * Callback fired once local or remote SDP is set.
     */
    public void onSetDescriptionSuccess() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null || hasError) {
                    return;
                }
                // Caller: no remote description yet means this success is for the local offer, so
                // the offer is sent; otherwise the answer was just set and the queued candidates
                // can be applied.
                if (isCaller) {//Caller
                    if (peerConnection.getRemoteDescription() == null) {//Answer not set
                        Log.i(TAG, "Set offer success.");
                        peerConnectionEvents.onLocalDescription(localSdp);//Send Offer
                        Log.i(TAG, "Send offer.");
                    } else {//Answer set
                        Log.i(TAG, "Set answer success.");
                        drainQueuedCandidates();
                    }
                } else {//Callee
                    // Callee: a local description means the answer was just set, so it is sent;
                    // otherwise the remote offer was just set and the answer is created, and
                    // setting that answer runs this task again.
                    if (peerConnection.getLocalDescription() != null) {//Answer set
                        Log.i(TAG, "Set answer success.");
                        peerConnectionEvents.onLocalDescription(localSdp);//Send Answer
                        Log.i(TAG, "Send answer.");
                    } else {//Offer not set
                        Log.i(TAG, "Set offer success.");
                        createAnswer();//Create answer
                    }
                    // Runs on both callee passes, since the remote offer is already set; the
                    // second pass finds the queue null and does nothing.
                    drainQueuedCandidates();
                }
            }
        });
    }

    public void onAddStream(final MediaStream stream) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null || hasError) {
                    return;
                }
                // A remote stream with more than one audio or video track is treated as an error.
                if (stream.audioTracks.size() > 1 || stream.videoTracks.size() > 1) {
                    reportError("Weird-looking stream: " + stream);
                    return;
                }
                // A single remote video track is drawn only when a renderer was given; audio
                // tracks need no handling here.
                if (stream.videoTracks.size() == 1 && remoteRender != null) {
                    VideoTrack remoteVideoTrack = stream.videoTracks.get(0);
                    remoteVideoTrack.setEnabled(true);
                    remoteVideoTrack.addRenderer(new VideoRenderer(remoteRender));
                }
            }
        });
    }

    public void onRemoveStream(final MediaStream stream) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnection == null || hasError) {
                    return;
                }
                // An audio-only stream has no video track to dispose.
                if (!stream.videoTracks.isEmpty()) {
                    stream.videoTracks.get(0).dispose();
                }
            }
        });
    }

    public void onCalleeAcceptCall() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Recorded even when no connection exists yet, so that createPeerConnection can
                // make the offer later.
                calleeAccepted = true;
                if (peerConnection != null) {
                    createOffer(); //Create offer.
                }
            }
        });
    }

    public void stopVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void startVideoSource() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    public void enableStatsEvents(boolean enable, int periodMs) {
        if (enable) {
            try {
                // The timer thread only posts collectStats to the executor, so stats are gathered
                // alongside the other tasks; the first run comes at once (delay 0) and then every
                // periodMs, so 1000 gives one report a second.
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                collectStats();
                            }
                        });
                    }
                }, 0, periodMs);
            } catch (Exception e) {
                // Timer throws on a non-positive period and on any schedule after cancel; here
                // that is only logged.
                Log.e(TAG, "Can not schedule statistics timer", e);
            }
        } else {
            // Cancelling is permanent for this timer, so stats cannot be turned back on for this
            // client.
            statsTimer.cancel();
        }
    }

    public void close() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                logMessage("Closing peer connection.");
                // Stopped first so that no new stats requests are posted; a stats task already
                // queued finds peerConnection null and returns.
                statsTimer.cancel();
                if (peerConnection != null) {
                    peerConnection.dispose();
                    peerConnection = null;
                }
                logMessage("Closing audioSource.");
                if (audioSource != null) {
                    audioSource.dispose();
                    audioSource = null;
                }
                logMessage("Stopping capture.");
                if (videoCapturer != null) {
                    try {
                        // If stopCapture is interrupted, the exception is rethrown unchecked and
                        // the remaining disposal and the closed callback in this task do not run.
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    videoCapturerStopped = true;
                    videoCapturer.dispose();
                    videoCapturer = null;
                }
                logMessage("Closing video source.");
                if (videoSource != null) {
                    videoSource.dispose();
                    videoSource = null;
                }
                logMessage("Closing peer connection factory.");
                if (factory != null) {
                    // The factory goes last, after the connection, audio source, capturer and
                    // video source.
                    factory.dispose();
                    factory = null;
                }
                factoryOptions = null;
                logMessage("Closing peer connection done.");
                // The listener hears about the close only after the objects above are released.
                peerConnectionEvents.onPeerConnectionClosed();
                Log.i(TAG, "Close peer connection.");
            }
        });
    }

    public void reportError(final String errorMessage) {
        // Logged at once on the calling thread, but hasError is set inside a task, so tasks
        // already queued ahead of it still run normally.
        Log.e(TAG, "PeerConnection error: " + errorMessage);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Only the first error reaches the listener; later ones are only logged.
                if (!hasError) {
                    peerConnectionEvents.onPeerConnectionError(errorMessage);
                    hasError = true;
                }
            }
        });
    }
}
