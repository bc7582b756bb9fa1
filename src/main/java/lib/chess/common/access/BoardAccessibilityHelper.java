/*
 * Gives accessibility services and keyboard users one virtual node per board square.
 * getVirtualViewAt maps touch points to square ids, and onPopulateNodeForVirtualView names each
 * square and sets its bounds. Clicks and keyboard focus changes are forwarded to the
 * SquareListener, always with nativeDrawn false. All geometry comes from the board view's
 * squareSize plus, for NewBaseBoardView, a centring offset, so hit testing and node bounds must
 * use the same formula.
 */
package lib.chess.common.access;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;

import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.customview.widget.ExploreByTouchHelper;

import com.dorvinex.common.util.AppSettings;
import com.dorvinex.common.views.NewBaseBoardView;
import com.dorvinex.common.views.ParentBoardView;

import java.util.List;

/**
 * Exposes the 64 squares of a board view to accessibility services as virtual views, numbered
 * file + rank * 8 in drawn order (rank 0 at the top), and reports them to a SquareListener.
 */
public class BoardAccessibilityHelper extends ExploreByTouchHelper {

    public interface SquareListener {
        /** A square got accessibility input focus. */
        void onSquareChanged(int square, boolean nativeDrawn);

        /** A square lost it. */
        void onSquareReleased(int square, boolean nativeDrawn);

        /** A square was activated (double tap with TalkBack). */
        void onSquareSelected(int square, boolean nativeDrawn);
    }

    private final Context context;
    private final ParentBoardView boardView;
    private final SquareListener listener;

    public BoardAccessibilityHelper(Context context, ParentBoardView boardView, SquareListener listener) {
        super(boardView);
        this.context = context;
        this.boardView = boardView;
        this.listener = listener;
    }

    /** Space left of and above the board: NewBaseBoardView centres it. */
    private int padding() {
        // For example, a 500-pixel-wide view with 60-pixel squares leaves (500 - 480) / 2 = 10;
        // the same value is used for the vertical offset too.
        if (boardView instanceof NewBaseBoardView) {
            return (boardView.getWidth() - boardView.squareSize * 8) / 2;
        }
        return 0;
    }

    @Override
    protected int getVirtualViewAt(float x, float y) {
        int size = boardView.squareSize;
        // Before layout squareSize can be 0, which would make the divisions below meaningless.
        if (size <= 0) {
            return INVALID_ID;
        }
        // floor is used instead of an int cast, so points just left of or above the board give -1
        // instead of truncating to 0. With offset 10 and size 60, point (75, 140) is file 1, rank
        // 2, square 17.
        int file = (int) Math.floor((x - padding()) / size);
        int rank = (int) Math.floor((y - padding()) / size);
        if (file < 0 || file > 7 || rank < 0 || rank > 7) {
            return INVALID_ID;
        }
        return file + rank * 8;
    }

    @Override
    protected void getVisibleVirtualViews(List<Integer> virtualViewIds) {
        for (int square = 0; square < 64; square++) {
            virtualViewIds.add(square);
        }
    }

    @Override
    protected void onPopulateNodeForVirtualView(int square, AccessibilityNodeInfoCompat node) {
        int file = square % 8;
        int rank = square / 8;
        boolean flipped = boardView.isFlipped();
        // Square 17 (file 1, rank 2) reads b6 unflipped and g3 flipped; square 0 is a8 unflipped
        // or h1 flipped.
        char fileName = (char) (flipped ? 'h' - file : 'a' + file);
        int rankName = flipped ? rank + 1 : 8 - rank;
        String description = "" + fileName + rankName;
        byte piece = boardView.squares[square];
        // Piece code 0 is an empty square, which is described by its name alone.
        if (piece != 0) {
            description += " " + AppSettings.pieceName(context, piece);
        }
        node.setContentDescription(description);
        int size = boardView.squareSize;
        int left = padding() + file * size;
        int top = padding() + rank * size;
        node.setBoundsInParent(new Rect(left, top, left + size, top + size));
        node.addAction(AccessibilityNodeInfoCompat.ACTION_CLICK);
    }

    @Override
    protected boolean onPerformActionForVirtualView(int square, int action, Bundle arguments) {
        // Only clicks are handled; returning false reports every other action as not performed.
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            listener.onSquareSelected(square, false);
            return true;
        }
        return false;
    }

    @Override
    protected void onVirtualViewKeyboardFocusChanged(int square, boolean hasFocus) {
        if (hasFocus) {
            listener.onSquareChanged(square, false);
        } else {
            listener.onSquareReleased(square, false);
        }
    }
}
