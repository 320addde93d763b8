// Stand-in for the smart scale (a device): reads the AirKiss codes sent to it on 127.0.0.1 and answers with their random byte.
package standin.scale;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;

/**
 * AirKiss carries its data in datagram lengths: 0x40+/0x50+ the password length's high and low
 * nibble; then chunks of a checksum (0x80+), an index (0x80+) and up to four data bytes (0x100+),
 * the data being the password, the random byte and the SSID. The scale reads the byte after the
 * password and sends it back as one datagram to the app's AirKiss port on 127.0.0.1. Runs point
 * AirKiss.broadcastAddress at 127.0.0.1 and AirKiss.broadcastPort at port().
 */
public final class ScaleStandIn {

    /** AirKiss's listen port in the app, where the answer goes. */
    public static final int APP_PORT = 10000;

    private final DatagramSocket socket;
    private volatile boolean answering = true;
    private volatile String lastPassword;

    private int pswHigh = -1, pswLow = -1;
    private boolean headerSeen, inChunk;
    private int chunkIndex, chunkPos;
    private final Map<Integer, Integer> data = new HashMap<>();

    private ScaleStandIn() throws SocketException {
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
    }

    /** Listens on a free port of 127.0.0.1 in a daemon thread. */
    public static ScaleStandIn start() throws IOException {
        final ScaleStandIn scale = new ScaleStandIn();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                scale.listen();
            }
        }, "ScaleStandIn");
        thread.setDaemon(true);
        thread.start();
        return scale;
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** False makes the scale hear the codes but never answer, as one out of reach would. */
    public void setAnswering(boolean answering) {
        this.answering = answering;
    }

    /** The Wi-Fi password of the last answered setup, or null. */
    public String lastPassword() {
        return lastPassword;
    }

    public void stop() {
        socket.close();
    }

    private void listen() {
        byte[] buff = new byte[1024];
        DatagramPacket packet = new DatagramPacket(buff, buff.length);
        while (!socket.isClosed()) {
            try {
                packet.setLength(buff.length);
                socket.receive(packet);
                onLength(packet.getLength());
            } catch (IOException e) {
                return;
            }
        }
    }

    private void onLength(int len) throws IOException {
        if (len >= 0x40 && len < 0x50) {
            pswHigh = len - 0x40;
        } else if (len >= 0x50 && len < 0x60) {
            pswLow = len - 0x50;
        } else if (len >= 0x80 && len < 0x100) {
            // A chunk starts with two header lengths: its checksum, then its index.
            if (headerSeen) {
                chunkIndex = len & 0x7F;
                chunkPos = 0;
                inChunk = true;
                headerSeen = false;
            } else {
                // The first header length, the chunk's checksum, is only marked as seen and never
                // compared with the chunk's data, unlike an AirKiss device, which checks each
                // chunk against its CRC8 and drops the chunk when they differ.
                headerSeen = true;
                inChunk = false;
            }
        } else if (len >= 0x100 && len < 0x200 && inChunk && chunkPos < 4) {
            data.put(chunkIndex * 4 + chunkPos++, len - 0x100);
        } else {
            headerSeen = false;
            inChunk = false;
        }
        if (pswHigh < 0 || pswLow < 0) {
            return;
        }
        int pswLen = (pswHigh << 4) | pswLow;
        Integer random = data.get(pswLen);
        if (random == null || !answering) {
            return;
        }
        byte[] password = new byte[pswLen];
        for (int i = 0; i < pswLen; i++) {
            Integer b = data.get(i);
            if (b == null) {
                return;
            }
            password[i] = (byte) (int) b;
        }
        lastPassword = new String(password, "UTF-8");
        socket.send(new DatagramPacket(new byte[]{(byte) (int) random}, 1,
                InetAddress.getLoopbackAddress(), APP_PORT));
        data.clear();
        pswHigh = -1;
        pswLow = -1;
    }
}
