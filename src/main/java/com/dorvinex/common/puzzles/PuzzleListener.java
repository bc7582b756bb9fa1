/*
 * Callbacks a puzzle game uses to report redraws, orientation, mistakes, feedback and solving.
 */
package com.dorvinex.common.puzzles;

public interface PuzzleListener {

    void onLivesChanged(int wrongMoves);

    void onMoveFeedback(boolean canContinue);

    void onPuzzleSolved();

    void onBoardLoaded(byte[] pieces);

    void hideLives();

    void setBoardFlipped(boolean reversed);
}
