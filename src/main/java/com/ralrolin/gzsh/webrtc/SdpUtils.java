/*
 * Rewrites SDP text line by line. Both methods split on LF or CRLF, find a codec's payload types
 * through its a=rtpmap lines, then edit one line or insert one. They rejoin with CRLF after every
 * line, the last one included. Nothing is shared between calls, and when a needed line is missing
 * the input string itself is returned untouched.
 */
package com.ralrolin.gzsh.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Rewrites SDP text: puts a codec first on its media line, and sets a codec's start bitrate in its
 * fmtp line. Text without the codec or the media line comes back unchanged.
 */
public class SdpUtils {

    /**
     * Every rewritten line ends with this whatever the input used, so a changed result always has
     * CRLF endings.
     */
    private static final String LINE_END = "\r\n";

    /**
     * Moves the payload types of the codec to the front of the first m=audio or m=video line.
     */
    public static String preferCodec(String sdpDescription, String codec, boolean isAudio) {
        // split drops trailing empty strings, so a changed result ends with exactly one CRLF
        // however many blank lines the input ended with.
        String[] lines = sdpDescription.split("\r?\n");
        String mediaPrefix = isAudio ? "m=audio " : "m=video ";
        int mLineIndex = -1;
        List<String> codecTypes = new ArrayList<>();
        // The codec name is quoted literally and matched case-sensitively, and at least one
        // /number part must follow, so a=rtpmap:111 opus/48000/2 yields 111 for codec opus.
        Pattern rtpmap = Pattern.compile("^a=rtpmap:(\\d+) " + Pattern.quote(codec) + "(/\\d+)+$");
        for (int i = 0; i < lines.length; i++) {
            // Only the first m= line of the requested kind is taken, but payload types are
            // gathered from every matching rtpmap line in the text, in order of appearance.
            if (mLineIndex == -1 && lines[i].startsWith(mediaPrefix)) {
                mLineIndex = i;
            }
            Matcher matcher = rtpmap.matcher(lines[i]);
            if (matcher.matches()) {
                codecTypes.add(matcher.group(1));
            }
        }
        if (mLineIndex == -1 || codecTypes.isEmpty()) {
            return sdpDescription;
        }
        // m=<media> <port> <proto> <fmt> ...: the first three parts stay, the codec's types lead.
        String[] parts = lines[mLineIndex].split(" ");
        // An m= line with no format list has nothing to reorder.
        if (parts.length <= 3) {
            return sdpDescription;
        }
        StringBuilder mLine = new StringBuilder(parts[0] + " " + parts[1] + " " + parts[2]);
        for (String type : codecTypes) {
            mLine.append(' ').append(type);
        }
        // The codec's types are skipped here so they do not appear twice: m=video 9
        // UDP/TLS/RTP/SAVPF 96 97 98 with VP9 mapped to 98 becomes m=video 9 UDP/TLS/RTP/SAVPF 98
        // 96 97.
        for (int i = 3; i < parts.length; i++) {
            if (!codecTypes.contains(parts[i])) {
                mLine.append(' ').append(parts[i]);
            }
        }
        lines[mLineIndex] = mLine.toString();
        return join(lines);
    }

    /**
     * Sets the start bitrate in kbps of the codec: x-google-start-bitrate for a video codec,
     * maxaveragebitrate in bps for an audio codec. An existing fmtp line gets the parameter
     * appended; otherwise a new fmtp line follows the codec's rtpmap line.
     */
    public static String setStartBitrate(String codec, boolean isVideoCodec, String sdpDescription,
                                         int bitrateKbps) {
        String[] lines = sdpDescription.split("\r?\n");
        Pattern rtpmap = Pattern.compile("^a=rtpmap:(\\d+) " + Pattern.quote(codec) + "(/\\d+)+$");
        int rtpmapIndex = -1;
        String codecType = null;
        // Only the first matching rtpmap line is used, and break keeps its index for the insertion
        // further down.
        for (int i = 0; i < lines.length; i++) {
            Matcher matcher = rtpmap.matcher(lines[i]);
            if (matcher.matches()) {
                rtpmapIndex = i;
                codecType = matcher.group(1);
                break;
            }
        }
        if (codecType == null) {
            return sdpDescription;
        }
        // Audio takes bps, so 32 kbps gives maxaveragebitrate=32000. The multiply is int
        // arithmetic and wraps above 2147483 kbps.
        String param = isVideoCodec
                ? "x-google-start-bitrate=" + bitrateKbps
                : "maxaveragebitrate=" + (bitrateKbps * 1000);
        String fmtpPrefix = "a=fmtp:" + codecType + " ";
        // The first fmtp line for the payload type is extended in place, so a=fmtp:111 minptime=10
        // becomes a=fmtp:111 minptime=10; maxaveragebitrate=32000.
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith(fmtpPrefix)) {
                lines[i] = lines[i] + "; " + param;
                return join(lines);
            }
        }
        // No fmtp line exists, so the text is rebuilt with a new a=fmtp:<type> <param> line placed
        // right after the rtpmap line found above.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lines.length; i++) {
            sb.append(lines[i]).append(LINE_END);
            if (i == rtpmapIndex) {
                sb.append(fmtpPrefix).append(param).append(LINE_END);
            }
        }
        return sb.toString();
    }

    /**
     * Puts CRLF after each line, the last one included.
     */
    private static String join(String[] lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append(LINE_END);
        }
        return sb.toString();
    }
}
