/*
 * Checks SdpUtils' codec reordering and bitrate lines on a fixed offer with one audio and one
 * video section.
 */
package com.ralrolin.gzsh.webrtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SdpUtilsTest {

    private static final String SDP = "v=0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111 103 104\r\n"
            + "a=rtpmap:111 opus/48000/2\r\n"
            + "a=fmtp:111 minptime=10\r\n"
            + "a=rtpmap:103 ISAC/16000\r\n"
            + "a=rtpmap:104 ISAC/32000\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 100 107\r\n"
            + "a=rtpmap:100 VP8/90000\r\n"
            + "a=rtpmap:107 H264/90000\r\n";

    @Test
    public void rewritesCodecOrderAndBitrates() {
        // Preferring ISAC moves its payload types 103 and 104, in their order, to the front of the
        // audio m= line; true picks audio here, while false below picks video and leaves audio
        // alone.
        String isac = SdpUtils.preferCodec(SDP, "ISAC", true);
        assertTrue(isac.contains("m=audio 9 UDP/TLS/RTP/SAVPF 103 104 111\r\n"));
        String h264 = SdpUtils.preferCodec(SDP, "H264", false);
        assertTrue(h264.contains("m=video 9 UDP/TLS/RTP/SAVPF 107 100\r\n"));
        assertTrue(h264.contains("m=audio 9 UDP/TLS/RTP/SAVPF 111 103 104\r\n"));
        // A codec that is absent from the offer leaves the text unchanged.
        assertEquals(SDP, SdpUtils.preferCodec(SDP, "VP9", false));

        // Rates are given in kbps: opus gets 32 → maxaveragebitrate=32000 added to its existing
        // fmtp, while VP8 has no fmtp and gets a new line after its rtpmap with 500 kept as is.
        String opus = SdpUtils.setStartBitrate("opus", false, SDP, 32);
        assertTrue(opus.contains("a=fmtp:111 minptime=10; maxaveragebitrate=32000\r\n"));
        String vp8 = SdpUtils.setStartBitrate("VP8", true, SDP, 500);
        assertTrue(vp8.contains("a=rtpmap:100 VP8/90000\r\na=fmtp:100 x-google-start-bitrate=500\r\n"));
        assertEquals(SDP, SdpUtils.setStartBitrate("VP9", true, SDP, 500));
    }
}
