/*
 * Static constants shared across the app: service values kept as char arrays, and the board of the
 * start position. Index 0 of initialBoard is a8 and holds 23, a black rook (20 + 3); index 63 is
 * h1 and holds 13.
 */
package app.shared.core;

/**
 * Constants of the app's services. Build a String with new String(array) to use one.
 */
public class ApiConstants {
    public static final char[] PAYLOAD_KEY = {};
    public static final char[] VERIFY_PATH = {};
    public static final char[] PKG_NAME = {};
    public static final char[] VERIFY_URL = {};
    public static final char[] VERIFY_HOST = {};
    /**
     * new String(API_VERSION) gives "1".
     */
    public static final char[] API_VERSION = {'1'};

    /** The start position, in PgnUtils.parseFenBoard's encoding (rank 8 first, white +10, black +20). */
    public static final byte[] initialBoard = {
            23, 21, 22, 24, 25, 22, 21, 23,
            20, 20, 20, 20, 20, 20, 20, 20,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0,
            10, 10, 10, 10, 10, 10, 10, 10,
            13, 11, 12, 14, 15, 12, 11, 13};
}
