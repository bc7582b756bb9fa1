/*
 * Stands in for the embedded chess library (own code written from the callers).
 */
package chess.game;

/** Receives the moves of a game in PGN order from Game.traverse. */
public interface Visitor {
    /** A move, with the game standing on the node after it; ply counts from 0 along the line. */
    void onMove(chesspresso.move.Move move, char[] nag, String preComment, String comment, int ply, int level);

    void onLineStart(int level);

    void onLineEnd(int level);
}
