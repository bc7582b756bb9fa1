/*
 * Stands in for the embedded chess library (own code written from the callers).
 */
package chess;

public class Notation {
    /** Square 0..63 (a1 = 0, h8 = 63) as its name, e.g. 28 gives "e4". */
    public static String squareName(int sqi) {
        return "" + (char) ('a' + sqi % 8) + (char) ('1' + sqi / 8);
    }
}
