/*
 * Checks the head frame layout: 0xAA, 01, 08, the vendor ID 0x0621, the command ID high byte
 * first, and an XOR checksum of the bytes after 0xAA.
 */
package com.example.myapplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HeadTest {

    @Test
    public void frameHasHeaderIdsHighByteFirstAndXorChecksum() {
        head frame = new head();
        frame.init();
        frame.setCommandID((short) 0x1234);
        frame.setChecksum();
        // 01^08 = 09, ^06 = 0F, ^21 = 2E, ^12 = 3C, ^34 = 08.
        byte checksum = (byte) (0x01 ^ 0x08 ^ 0x06 ^ 0x21 ^ 0x12 ^ 0x34);
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x01, 0x08, 0x06, 0x21, 0x12, 0x34, checksum}, frame.getContent());
        assertEquals(0x0621, frame.getVendorID());
        assertEquals(0x1234, frame.getCommandID());
    }
}
