/*
 * Array helpers used for board orientation.
 */
package com.dorvinex.common.util;

/**
 * Byte array helpers.
 */
public class ByteCompression {

    /** A copy in reverse order, e.g. a board's squares seen from the other side. */
    public static byte[] reverse(byte[] bytes) {
        // Index i takes the byte at length - 1 - i. On a 64-square board, a8 (0) and h1 (63) swap
        // places, which turns the board around.
        byte[] reversed = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            reversed[i] = bytes[bytes.length - 1 - i];
        }
        return reversed;
    }
}
