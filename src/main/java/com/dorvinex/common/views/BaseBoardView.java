/*
 * A board view that draws at offset 0 and adds a setter for the last-move marks. All drawing,
 * including how highlightType marks squares, comes from ParentBoardView.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A small board showing a sample position with a last move, marked in its highlightType.
 */
public class BaseBoardView extends ParentBoardView {

    public BaseBoardView(Context context) {
        super(context);
    }

    public BaseBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Coordinates are drawn (display) squares, in file, rank order; -1 values clear the marks.
     */
    public void setLastMove(int fromFile, int fromRank, int toFile, int toRank) {
        highlightMove(fromFile, fromRank, toFile, toRank);
    }
}
