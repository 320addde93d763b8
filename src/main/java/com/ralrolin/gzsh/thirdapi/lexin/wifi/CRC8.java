package com.ralrolin.gzsh.thirdapi.lexin.wifi;

/**
 * The CRC-8 of AirKiss: polynomial x^8 + x^5 + x^4 + 1 taken bit-reversed (0x8C), start 0, no final
 * xor ("123456789" gives 0xA1).
 */
public class CRC8 {

    public static byte calculateCrc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        return (byte) crc;
    }
}
