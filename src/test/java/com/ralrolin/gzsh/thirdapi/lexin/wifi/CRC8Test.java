/*
 * Checks the CRC-8 used for AirKiss against the usual "123456789" check string, against empty
 * input, and against the property that a byte followed by its own CRC gives zero.
 */
package com.ralrolin.gzsh.thirdapi.lexin.wifi;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CRC8Test {

    @Test
    public void airKissChecksums() {
        assertEquals((byte) 0xA1, CRC8.calculateCrc8("123456789".getBytes()));
        // With no bytes to process the result is 0.
        assertEquals(0, CRC8.calculateCrc8(new byte[0]));
        // AirKiss checks a password length byte; a crc over the data followed by its own crc is 0.
        byte crc = CRC8.calculateCrc8(new byte[]{8});
        assertEquals(0, CRC8.calculateCrc8(new byte[]{8, crc}));
    }
}
