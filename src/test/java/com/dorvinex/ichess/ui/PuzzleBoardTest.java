/*
 * Plays through the first built-in set with one board and checks PuzzleController after each step.
 * It covers solving, a wrong move being taken back, two-step hints, moving back and forth between
 * puzzles, a turned board for black, and a two-move line with the reply played between. Leaving
 * the board stores the progress, the launcher's count picks it up, and reopening resumes at the
 * first unsolved puzzle. puzzleIndex counts from 1; detailsGrid holds one state byte per puzzle
 * from 0.
 */
package com.dorvinex.ichess.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvinex.ichess.R;
import com.dorvinex.ichess.loader.PuzzleController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class PuzzleBoardTest {

    @Test
    public void solveFailHintNavigateAndResume() {
        Screens.app();
        HomeActivity home = Screens.home();
        ActivityController<MainBoard> controller = Screens.open(home, 0);
        MainBoard board = controller.get();
        PuzzleController puzzles = (PuzzleController) board.gameController;
        assertEquals(1, puzzles.puzzleIndex);
        assertEquals("6k1/5ppp/8/8/8/8/5PPP/R5K1 w - - 0 1", puzzles.fen);
        // The set holds six games, matching "0 / 6" on the launcher.
        assertEquals(6, board.gameLoader.games.size());

        // The right move solves, says so and moves on.
        Screens.move(board, "a1", "a8");
        Screens.idle(1400);
        // State 1 marks a puzzle solved on the first try.
        assertEquals(1, puzzles.pgnFile.detailsGrid[0]);
        assertEquals(board.getString(R.string.msg_solved), ShadowToast.getTextOfLatestToast());
        assertEquals(2, puzzles.puzzleIndex);

        // A wrong move is failed and taken back.
        Screens.move(board, "h5", "h6");
        Screens.idle(1600);
        assertEquals(board.getString(R.string.please_try_again), ShadowToast.getTextOfLatestToast());
        assertEquals(2, puzzles.pgnFile.detailsGrid[1]);
        assertEquals("1", Screens.text(board, ViewIds.tvFailedValue));
        // Ply 0 means the wrong move was taken back to the starting position.
        assertEquals(0, puzzles.game.getPly());

        // The hint shows the from-square, then the to-square.
        board.findViewById(ViewIds.btnHint).performClick();
        // The first hint names the from-square in capitals and the second the to-square; playing
        // that move then solves the puzzle.
        assertEquals("H5", ShadowToast.getTextOfLatestToast());
        board.findViewById(ViewIds.btnHint).performClick();
        assertEquals("F7", ShadowToast.getTextOfLatestToast());
        Screens.move(board, "h5", "f7");
        Screens.idle(1400);
        // A failed puzzle solved afterwards goes from state 2 to 3.
        assertEquals(3, puzzles.pgnFile.detailsGrid[1]);
        assertEquals(3, puzzles.puzzleIndex);

        // Back shows the last puzzle, next comes back.
        board.findViewById(ViewIds.btnLeft).performClick();
        // Moving back and forth changes only the index; no state is touched.
        assertEquals(2, puzzles.puzzleIndex);
        board.findViewById(ViewIds.btnRight).performClick();
        assertEquals(3, puzzles.puzzleIndex);

        // Black to move: the board is turned; then a line of two moves with the reply between.
        assertEquals(true, puzzles.flipped);
        Screens.move(board, "d8", "h4");
        Screens.idle(1400);
        assertEquals(4, puzzles.puzzleIndex);
        // After the first move of this line, ply is 2 because the board has already played the
        // reply; c7 to a8 then finishes the puzzle and moves on to 5.
        Screens.move(board, "d5", "c7");
        Screens.idle(400);
        assertEquals(2, puzzles.game.getPly());
        Screens.move(board, "c7", "a8");
        Screens.idle(1400);
        assertEquals(5, puzzles.puzzleIndex);

        // Leaving saves; the launcher shows the progress and the set opens where it was left.
        board.finish();
        controller.pause().stop().destroy();
        shadowOf(home).receiveResult(board.getIntent(), Activity.RESULT_CANCELED, null);
        GridView grid = home.findViewById(ViewIds.gridview);
        Screens.idle(10);
        // Puzzles 1 to 4 are solved (states 1, 3, 1, 1), so 4 of 6. The result must be handed to
        // the launcher for it to refresh.
        assertEquals("4 / 6", ((TextView) grid.getChildAt(0).findViewById(ViewIds.tvPercent)).getText().toString());

        MainBoard again = Screens.open(home, 0).get();
        PuzzleController resumed = (PuzzleController) again.gameController;
        // The reopened set starts at puzzle 5, the first one with state 0.
        assertEquals(5, resumed.puzzleIndex);
        assertArrayEquals(new byte[]{1, 3, 1, 1, 0}, Arrays.copyOf(resumed.pgnFile.detailsGrid, 5));
        assertEquals("4", Screens.text(again, ViewIds.tvSolvedValue));
    }
}
