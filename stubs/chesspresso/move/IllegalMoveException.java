/*
 * Stands in for the embedded chess library (own code written from the callers).
 */
package chesspresso.move;

public class IllegalMoveException extends Exception {
    public IllegalMoveException(char move) {
        super("illegal move " + Integer.toHexString(move));
    }

    public IllegalMoveException(String message) {
        super(message);
    }
}
