/*
 * A board that centres itself horizontally in a view wider than the board. It overrides only the
 * offset used by ParentBoardView's drawing. Width 1080 and height 1000 give squareSize 125 and an
 * offset of (1080 - 1000) / 2 = 40, which is applied to both x and y.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A board that centres itself in the view: the same offset, half the space left over by the eight
 * squares, is applied to both axes (as ParentBoardActivity maps touches).
 */
public class NewBaseBoardView extends ParentBoardView {
    public boolean puzzleMode;

    public NewBaseBoardView(Context context) {
        super(context);
    }

    public NewBaseBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects a square; -1, -1 selects none. */
    public void setSelection(int file, int rank) {
        // Stored as the selected square, separate from the highlighted square; clearSelection
        // resets both.
        setSelectedSquare(file, rank);
    }

    @Override
    protected int boardOffset() {
        return (getWidth() - (squareSize * 8)) / 2;
    }
}
