/*
 * Stands in for the embedded chess library (own code written from the callers).
 */
package chesspresso.pgn;

public class PGNSyntaxError extends Exception {
    public PGNSyntaxError(String message) {
        super(message);
    }
}
