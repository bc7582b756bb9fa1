/*
 * Stands in for the embedded chess library (own code written from the callers).
 */
package chesspresso.move;

/**
 * A move. Moves travel as chars: bits 0-5 hold the from-square, bits 6-11 the to-square
 * (0 = a1, 7 = h1, 63 = h8), bits 12-14 the promotion piece (1 knight, 2 bishop, 3 rook,
 * 4 queen, 0 none) and bit 15 is set for a valid move.
 */
public class Move {
    private static final int VALID = 0x8000;

    private final char value;
    private final String san;

    public Move(char value, String san) {
        this.value = value;
        this.san = san;
    }

    public static char getShortMove(int fromSqi, int toSqi, int promotionPiece) {
        return (char) (VALID | (promotionPiece << 12) | (toSqi << 6) | fromSqi);
    }

    public static int getFromSqi(char move) {
        return move & 0x3F;
    }

    public static int getToSqi(char move) {
        return (move >> 6) & 0x3F;
    }

    public static int getPromotionPiece(char move) {
        return (move >> 12) & 0x7;
    }

    public static boolean isPromotion(char move) {
        return getPromotionPiece(move) != 0;
    }

    public static boolean isValid(char move) {
        return (move & VALID) != 0;
    }

    public char getShortMove() {
        return value;
    }

    public int getFromSqi() {
        return getFromSqi(value);
    }

    public int getToSqi() {
        return getToSqi(value);
    }

    public boolean isNullMove() {
        return !isValid(value);
    }

    /** The move in standard algebraic notation. */
    @Override
    public String toString() {
        return san;
    }
}
