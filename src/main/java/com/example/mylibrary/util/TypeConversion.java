/*
 * Turns bytes into uppercase hex text, either packed or as spaced 0x-prefixed tokens, for log
 * lines.
 */
package com.example.mylibrary.util;

/**
 * 字节与十六进制字符串转换
 */
public class TypeConversion {

    /**
     * The first length bytes, two uppercase hex digits each, no separator.
     */
    public static String bytes2HexString(byte[] b, int length) {
        StringBuilder sb = new StringBuilder();
        // A length greater than b.length throws ArrayIndexOutOfBoundsException; a length of 0
        // gives an empty string.
        for (int i = 0; i < length; i++) {
            // Formatter treats a Byte as unsigned for %X, so (byte) 0xAA prints AA, not a
            // sign-extended value.
            sb.append(String.format("%02X", b[i]));
        }
        return sb.toString();
    }

    /**
     * Each byte as 0x and two uppercase hex digits, separated by one space.
     */
    public static String bytes20xHexString2(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            // The space goes before every byte but the first, so {0xAA, 0x01} gives "0xAA 0x01"
            // and an empty array gives "".
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("0x%02X", b[i]));
        }
        return sb.toString();
    }
}
