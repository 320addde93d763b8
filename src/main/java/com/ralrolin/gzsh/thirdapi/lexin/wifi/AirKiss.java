/*
 * Sends a Wi-Fi SSID and password to a device by turning each encoded value into the length of a
 * UDP broadcast packet, then waits for the device to echo a random byte back. configWifiInfo
 * builds the code tables and starts a send thread and a receive thread; both share running,
 * resultCode and randomByte. The send thread repeats guide, SSID, password and data codes until
 * running is cleared or the timeout passes. The receive thread listens on port for a one-byte
 * reply equal to randomByte and posts the result to the handler. Results are 10000 for success,
 * 10001 for timeout and 10002 for failure.
 */
package com.ralrolin.gzsh.thirdapi.lexin.wifi;

import android.os.Handler;

import com.ralrolin.core.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

public class AirKiss {
    public interface OnConfigResult {
        void onResult(int result);
    }

    /**
     * Where the codes are sent: an address, and a port (0: the listen port).
     */
    public static String broadcastAddress = "255.255.255.255";
    /**
     * Any value of 0 or less falls back to port.
     */
    public static int broadcastPort = 0;

    // listener
    private OnConfigResult listener ;
    // 运行线程
    private Thread sendThread ;
    private Thread receiveThread ;
    // 运行控制
    private boolean running ;
    /**
     * Written by both worker threads and delivered through the handler when the receive loop ends.
     */
    private int resultCode ;
    private int timeout ;
    private int port ;
    /**
     * Kept in 1 to 126 so it can be matched against the nonzero byte the receiver accepts.
     */
    private int randomByte;
    /**
     * One code array per chunk of up to four data bytes.
     */
    private List<int[]> sequenceCodes;
    private int[] guideCodes;
    private int[] ssidCodes;
    private int[] passwordCodes;
    private Handler handler;

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // Out-of-range ports are ignored and the old value is kept.
        if (port < 0 || port > 65535) {
            return;
        }
        this.port = port;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        // Values of zero or less are ignored.
        if (timeout <= 0) {
            return;
        }
        this.timeout = timeout;
    }

    public AirKiss(OnConfigResult listener) {
        this.listener = listener;
        this.running = true;
        // The same port is the local listen port and, unless broadcastPort is set, the broadcast
        // target.
        this.timeout = 1000 * 30;
        this.port = 10000;
        // The Handler binds to the constructing thread's Looper, so the result is posted back to
        // that thread, and that thread must have a Looper.
        handler = new Handler();
    }

    private Runnable broadcastTask = new Runnable() {
        @Override
        public void run() {
            try {
                LogUtils.e("AirKiss", "run: Start broadcast socket!");
                resultCode = 0;
                long startTime = System.currentTimeMillis() ;
                InetAddress broadcastAddress = InetAddress.getByName(AirKiss.broadcastAddress);
                DatagramSocket broadcastSocket = new DatagramSocket();
                broadcastSocket.setSendBufferSize(40960);
                byte[] sendMSG = "AirKiss".getBytes();
                DatagramPacket dataPacket = new DatagramPacket(sendMSG, sendMSG.length, broadcastAddress,
                        broadcastPort > 0 ? broadcastPort : port);
                while (running) {
                    long guideTime = System.currentTimeMillis();
                    // Guide phase: the four guide codes are sent as a burst every 50 ms for about
                    // 400 ms.
                    while(System.currentTimeMillis() - guideTime <= 400) {
                        for(int data : guideCodes) { // real data socket length, you can select random number
                            // Only the length matters: each code becomes a packet of that many
                            // zero bytes, e.g. code 3 sends three bytes.
                            dataPacket.setData(new byte[data]);
                            dataPacket.setLength(data);
                            broadcastSocket.send(dataPacket);
                        }
                        Thread.sleep(50);
                    }
                    Thread.sleep(100);
                    // The SSID header codes are sent in 20 bursts, 50 ms apart.
                    for(int i = 0; i < 20; i++) {
                        for(int data : ssidCodes) { // real data socket length, you can select random number
                            dataPacket.setData(new byte[data]);
                            dataPacket.setLength(data);
                            broadcastSocket.send(dataPacket);
                        }
                        Thread.sleep(50);
                    }
                    Thread.sleep(100);
                    // Each of the 20 rounds sends the password header and then every data chunk,
                    // pausing 50 ms after each.
                    for(int i = 0; i < 20; i++) {
                        for(int data : passwordCodes) { // real data socket length, you can select random number
                            dataPacket.setData(new byte[data]);
                            dataPacket.setLength(data);
                            broadcastSocket.send(dataPacket);
                        }
                        Thread.sleep(50);
                        for(int[] codes : sequenceCodes) {
                            for (int data : codes) {
                                dataPacket.setData(new byte[data]);
                                dataPacket.setLength(data);
                                broadcastSocket.send(dataPacket);
                            }
                            Thread.sleep(50);
                        }
                        Thread.sleep(50);
                    }
                    // The timeout is checked only after a whole round, so a round already started
                    // always finishes.
                    if (System.currentTimeMillis() - startTime > timeout) {
                        running = false ;
                        resultCode = 10001 ; // timed out
                    }
                }
                // Packets now go to the local listen port, which unblocks receive() so the receive
                // thread can see running is false; this repeats until that thread exits.
                dataPacket.setPort(port);
                while(receiveThread != null && receiveThread.isAlive()) {
                    byte[] closeSocket = "Close receive socket!".getBytes() ;
                    dataPacket.setData(closeSocket);
                    dataPacket.setLength(closeSocket.length);
                    broadcastSocket.send(dataPacket);
                }
                broadcastSocket.close();
            } catch (InterruptedException e) {
                e.printStackTrace();
                running = false ;
                if (listener != null) {
                    listener.onResult(10002); // failure
                }
            } catch (IOException e) {
                e.printStackTrace();
                running = false ;
                if (listener != null) {
                    listener.onResult(10002); // failure
                }
            }
        }
    };

    private Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            try {
                DatagramSocket receiveSocket = new DatagramSocket(port);
                byte[] buff = new byte[512];
                DatagramPacket dataPacket = new DatagramPacket(buff, buff.length);
                while (running) {
                    receiveSocket.receive(dataPacket);
                    // Only one-byte nonzero packets count, so the longer closing packets are
                    // ignored while they still wake the loop.
                    if (dataPacket.getLength() == 1 && buff[0] != 0) {
                        int receiveNumber = buff[0];
                        if(randomByte == receiveNumber) {
                            running = false ;
                            resultCode = 10000; // success
                        }
                    }
                }
                receiveSocket.close();
                // The result is 10000 on a match, 10001 on timeout, or 0 when stopConfigWifiInfo
                // ended the run.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onResult(resultCode);
                        }
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
                running = false ;
                if (listener != null) {
                    listener.onResult(10002); // failure
                }
            }
        }
    };

    public boolean configWifiInfo(String ssid, String password) {
        boolean result = false;
        // An empty or null SSID or password returns false without starting anything.
        if (ssid == null || "".equals(ssid) || password == null || "".equals(password)) {
            return result ;
        }
        // Gives 0 to 126; 0 is then moved to 1 so the value is never zero.
        randomByte = (int) (Math.random() * 127) ;
        if (randomByte == 0) {
            randomByte = 1;
        }
        byte random = (byte) randomByte;
        byte[] ssidByte = ssid.getBytes();
        byte[] passwordByte = password.getBytes();
        // The data is laid out as password, random byte, SSID; password "abc" and SSID "net" give
        // 7 bytes: a b c R n e t.
        int dataLength = ssidByte.length + passwordByte.length + 1;
        byte[] data = new byte[dataLength];
        System.arraycopy(passwordByte, 0, data, 0, passwordByte.length);
        System.arraycopy(ssidByte, 0, data, passwordByte.length + 1, ssidByte.length);
        data[passwordByte.length] = random;
        guideCodes = new int[]{1, 2, 3, 4};
        ssidCodes = new int[4];
        byte ssidCrc8 = CRC8.calculateCrc8(ssid.getBytes());
        // Length 7 splits into nibbles 0 and 7, and the codes become 0 and 23; each position gets
        // its own offset (0x00, 0x10, 0x20, 0x30).
        ssidCodes[0] = ((dataLength & 0xF0) >> 4);
        ssidCodes[1] = (dataLength & 0XF) + 0X10;
        ssidCodes[2] = ((ssidCrc8 & 0XF0) >> 4) + 0X20;
        ssidCodes[3] = (ssidCrc8 & 0XF) + 0X30;
        passwordCodes = new int[4];
        int pswLen = password.getBytes().length;
        byte pswLenCrc8 = CRC8.calculateCrc8(new byte[]{(byte) pswLen});
        // The password length and its CRC use offsets 0x40 to 0x70, so these codes never match the
        // SSID header codes.
        passwordCodes[0] = ((pswLen & 0XF0) >> 4) + 0X40;
        passwordCodes[1] = (pswLen & 0XF) + 0X50;
        passwordCodes[2] = ((pswLenCrc8 & 0XF0) >> 4) + 0X60;
        passwordCodes[3] = (pswLenCrc8 & 0XF) + 0X70;
        int sequenceId = 0;
        byte[] dataCode = new byte[5];
        sequenceCodes = new ArrayList<int[]>();
        // Splits the data into chunks of four; each dataCode is the sequence number followed by up
        // to four bytes, and a chunk is encoded when the next one starts. Seven bytes give chunk 0
        // with bytes 0-3 and chunk 1 with bytes 4-6.
        for (int i = 0; i < dataLength; i++) {
            if ((i % 4) == 0) {
                if (i != 0) {
                    byte crc8 = CRC8.calculateCrc8(dataCode);
                    int[] sequenceCode = new int[dataCode.length + 1];
                    // The CRC and sequence number become 0x80 to 0xFF and the data bytes 0x100 to
                    // 0x1FF, so data codes never match header codes.
                    sequenceCode[0] = (crc8 & 0X7F) + 0X80;
                    sequenceCode[1] = (dataCode[0] & 0X7F) + 0X80;
                    sequenceCode[2] = (dataCode[1] & 0XFF) + 0X100;
                    sequenceCode[3] = (dataCode[2] & 0XFF) + 0X100;
                    sequenceCode[4] = (dataCode[3] & 0XFF) + 0X100;
                    sequenceCode[5] = (dataCode[4] & 0XFF) + 0X100;
                    sequenceCodes.add(sequenceCode) ;
                }
                int dataLeft = dataLength - sequenceId * 4;
                if (dataLeft >= 4) {
                    dataCode = new byte[5];
                } else {
                    dataCode = new byte[dataLeft + 1];
                }
                dataCode[0] = (byte) sequenceId; // sequence code, not exceed than 127
                sequenceId++;
            }
            dataCode[(i % 4) + 1] = data[i]; // real data byte, not exceed than 255
        }
        // send last sequence code
        byte crc8 = CRC8.calculateCrc8(dataCode);
        int[] sequenceCode = new int[dataCode.length + 1];
        sequenceCode[0] = (crc8 & 0X7F) + 0X80;
        sequenceCode[1] = (dataCode[0] & 0X7F) + 0X80;
        for(int i = 1; i < dataCode.length; i++) {
            sequenceCode[i + 1] = (dataCode[i] & 0XFF) + 0X100;
        }
        sequenceCodes.add(sequenceCode) ;
        // Reset because an earlier run or stop may have cleared it.
        this.running = true ;
        // Threads start only when no send thread is alive; true is returned only when both are
        // newly started, otherwise the new codes replace the old ones and false is returned.
        if (sendThread == null || !sendThread.isAlive()) {
            sendThread = new Thread(broadcastTask) ;
            sendThread.start() ;
            if (receiveThread == null || !receiveThread.isAlive()) {
                receiveThread = new Thread(receiveTask) ;
                receiveThread.start() ;
                result = true ;
            }
        }
        return result ;
    }

    public void stopConfigWifiInfo() {
        // The send loop ends after its current round, then unblocks the receiver, which posts the
        // result.
        this.running = false ;
    }
}
