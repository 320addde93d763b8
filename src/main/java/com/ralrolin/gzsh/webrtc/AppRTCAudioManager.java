/*
 * Switches the audio system to call settings and later puts the earlier settings back. init
 * records the mode, speakerphone and mute state, then sets communication mode, speaker on and
 * microphone unmuted, and runs the callback. close restores the recorded values. The initialized
 * flag makes both calls idempotent and pairs each close with one init.
 */
package com.ralrolin.gzsh.webrtc;

import android.content.Context;
import android.media.AudioManager;

/**
 * Puts the phone in call audio for the length of a call: communication mode, speaker on,
 * microphone on. close() gives back the settings init() found.
 */
public class AppRTCAudioManager {

    private final AudioManager audioManager;
    private final Runnable onStateChangeListener;
    private boolean initialized = false;
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;
    private boolean savedMicrophoneMute;

    private AppRTCAudioManager(Context context, Runnable deviceStateChangeListener) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        onStateChangeListener = deviceStateChangeListener;
    }

    public static AppRTCAudioManager create(Context context, Runnable deviceStateChangeListener) {
        return new AppRTCAudioManager(context, deviceStateChangeListener);
    }

    public void init() {
        // A second init would overwrite the saved values with the call settings, so it is ignored.
        if (initialized) {
            return;
        }
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();

        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setSpeakerphoneOn(true);
        audioManager.setMicrophoneMute(false);
        initialized = true;
        // The callback runs only here, after the switch, and not on close.
        if (onStateChangeListener != null) {
            onStateChangeListener.run();
        }
    }

    public void close() {
        // Without an init, the saved fields hold no recorded state, so close does nothing.
        if (!initialized) {
            return;
        }
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        initialized = false;
    }
}
