// Stand-in for WebRTC's Logging: debug lines go to logcat; tracing settings are ignored.
package org.webrtc;

import android.util.Log;

import java.util.EnumSet;

public class Logging {
    public enum TraceLevel {
        TRACE_NONE, TRACE_DEFAULT, TRACE_ALL
    }

    public enum Severity {
        LS_SENSITIVE, LS_VERBOSE, LS_INFO, LS_WARNING, LS_ERROR, LS_NONE
    }

    /**
     * Ignored here; WebRTC's writes native traces to this path.
     */
    public static void enableTracing(String path, EnumSet<TraceLevel> levels) {
    }

    public static void enableLogToDebugOutput(Severity severity) {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
