/*
 * Holds one shared char array constant, EMPTY.
 */
package com.dorvinex.ichess.util;

public class EmptyChars {
    public static final char[] EMPTY = {};
}
