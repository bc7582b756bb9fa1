/*
 * Drives PuzzleOfTheDayActivity under Robolectric by sending synthetic touches to its board view,
 * then checks the game controller's position, the toasts and which views are visible. start stores
 * the built activity in the activity field, which tap, move and visibility all read, so every test
 * must call start first. tap turns a board square into pixel coordinates and flushes the main
 * looper so the tap has been handled. move pairs two taps and then advances the clock so that
 * delayed work after a move has run. The tests cover the sample puzzle, a puzzle whose moves
 * cannot be read, and a promotion puzzle whose share, watch and analyse buttons are then used.
 */
package com.dorvinex.common.puzzles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dorvinex.common.controller.PgnUtils;
import com.dorvinex.common.views.NewBaseBoardView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.resources.StringRes;
import app.resources.ViewIds;

/** Solving the puzzle of the day on PuzzleOfTheDayActivity by tapping squares. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleOfTheDayActivityTest {
    /**
     * Set by start and read by every helper; each test replaces it with its own screen.
     */
    private PuzzleOfTheDayActivity activity;

    @Before
    public void setUp() {
        // Registers the Firebase init provider before any activity is built, so each test starts
        // from a freshly set up Firebase app.
        TestApp.init();
    }

    private void start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible, which lays out the
        // board so squareSize is already set when tap reads it.
        activity = Robolectric.buildActivity(PuzzleOfTheDayActivity.class, intent).setup().get();
    }

    /** Taps the square drawn at file, rank (0..7 from the top left) with a touch at its centre. */
    private void tap(int file, int rank) {
        NewBaseBoardView board = activity.findViewById(ViewIds.boardView);
        int size = board.squareSize;
        // The eight squares are centred, so pad is half of the width they leave over. For example,
        // a width of 1000 and a squareSize of 120 give pad (1000 - 960) / 2 = 20, and file 3, rank
        // 5 is then tapped at (20 + 360 + 60, 20 + 600 + 60) = (440, 680). The same offset is used
        // for the y axis.
        int pad = (board.getWidth() - size * 8) / 2;
        // Only an ACTION_UP is sent, at time 0 with meta state 0. Aiming at the centre of the
        // square keeps rounding from landing on a neighbouring square.
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
                pad + file * size + size / 2f, pad + rank * size + size / 2f, 0));
        // performClick follows the touch, so one tap drives both a touch handler and a click
        // handler on the board.
        board.performClick();
        // Runs the main-looper work posted by the tap, so the selection or the move is applied
        // before the next tap arrives.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void move(int fromFile, int fromRank, int toFile, int toRank) {
        tap(fromFile, fromRank);
        tap(toFile, toRank);
        // Moves the paused looper clock on by 500 ms, so work posted with a delay after the move
        // has run before the caller asserts, such as the opponent's reply or the take-back of a
        // wrong move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE for a view of the current activity.
     */
    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void samplePuzzleRepliesToRightMoveAndFailsOnThirdWrongMove() {
        // An intent without a puzzle extra makes the activity load its sample puzzle; its title
        // and starting FEN are checked next.
        start(new Intent());
        assertEquals("Moreno Vidal vs Kessler, 2nd San Cristobal, 8-Sep-2019",
                ((TextView) activity.findViewById(ViewIds.tvTitle)).getText().toString());
        NewBaseBoardView board = activity.findViewById(ViewIds.boardView);
        assertTrue(board.squareSize > 0);
        // The board's square array must equal one parsed from the starting FEN, so the view shows
        // the puzzle position before any move is made.
        assertArrayEquals(PgnUtils.parseFenBoard("r1b2rk1/3n1ppp/pq2p3/1pb1B3/3N4/3B1Q2/PPP2PPP/3RR1K1 w"), board.squares);

        // Squares are (file, rank) counted from the top left, with White at the bottom. So (3, 5)
        // is d3 and (7, 1) is h7.
        move(3, 5, 7, 1); // Bxh7+, answered by Kxh7
        // The FEN already contains Black's reply, because the 500 ms advance inside move let it
        // run.
        assertEquals("r1b2r2/3n1ppk/pq2p3/1pb1B3/3N4/5Q2/PPP2PPP/3RR1K1 w - - 0 19",
                activity.gameController.game.getPosition().getFen());

        // (5, 5) is f3 and (6, 5) is g3. The move is taken back, so the game returns to ply 2,
        // which is the right move plus its reply, and one life is lost.
        move(5, 5, 6, 5); // Qg3: legal but wrong, taken back
        assertEquals(2, activity.gameController.game.getPly());
        assertEquals(activity.getString(StringRes.puzzle_wrong_move), ShadowToast.getTextOfLatestToast());
        // Lives are taken from life1 onward: after one wrong move life1 is gone and life2 still
        // shows.
        assertEquals(View.GONE, visibility(ViewIds.life1));
        assertEquals(View.VISIBLE, visibility(ViewIds.life2));

        // Two more wrong moves use up the lives. The failed toast then replaces the wrong-move
        // toast, the whole life layout hides, and the position stays at ply 2.
        move(5, 5, 6, 5);
        move(5, 5, 6, 5);
        assertEquals(activity.getString(StringRes.puzzle_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, visibility(ViewIds.lifelayout));
        assertEquals(2, activity.gameController.game.getPly());
    }

    @Test
    public void olderBoardShowsItsOwnMove() {
        start(new Intent());
        // A second screen is built after the first one, but the activity field still points at the
        // first, so the move below is played on the older screen. That screen's board must still
        // follow its own game controller.
        Robolectric.buildActivity(PuzzleOfTheDayActivity.class, new Intent()).setup();
        move(3, 5, 7, 1); // Bxh7+ Kxh7 on the older screen
        NewBaseBoardView board = activity.findViewById(ViewIds.boardView);
        // Parsing the older screen's current FEN, which includes the move and the reply, must give
        // the squares its board draws.
        assertArrayEquals(PgnUtils.parseFenBoard(activity.gameController.game.getPosition().getFen()), board.squares);
    }

    @Test
    public void puzzleWithUnreadableMovesClosesWithAnError() {
        PuzzleVO puzzle = new PuzzleVO();
        puzzle.puzzleId = "typo";
        puzzle.title = "Typo";
        puzzle.fen = "7k/P7/8/8/8/8/8/K7 w - - 0 1";
        // The white king stands on a1, so Kb3 cannot be played from this FEN. The activity must
        // show the error toast and finish instead of opening the puzzle.
        puzzle.notation = "1. Kb3";
        start(new Intent().putExtra("key_pz_vo", puzzle));
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(StringRes.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void promotionAsksForThePieceAndSolvesThenButtonsAct() {
        PuzzleVO puzzle = new PuzzleVO();
        puzzle.puzzleId = "promo";
        puzzle.title = "Promotion";
        puzzle.gameInfo = "White to play";
        // A white pawn on a7 with the one-move solution a8=Q+, so the promotion is the whole
        // puzzle.
        puzzle.fen = "7k/P7/8/8/8/8/8/K7 w - - 0 1";
        puzzle.notation = "1. a8=Q+";
        puzzle.gameLink = "https://example.org/game/1";
        start(new Intent().putExtra("key_pz_vo", puzzle));

        // (0, 1) is a7 and (0, 0) is a8. A pawn moving onto the last rank opens a piece chooser
        // instead of being played at once.
        tap(0, 1);
        tap(0, 0);
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // The chooser has four entries, and entry 0 gives a queen, as the FEN below confirms.
        assertEquals(4, chooser.getListView().getAdapter().getCount());
        chooser.getListView().performItemClick(null, 0, 0); // queen
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        // After the only move of the notation the puzzle counts as solved: the solved image and
        // the share layout appear and the lives hide.
        assertEquals("Q6k/8/8/8/8/8/8/K7 b - - 0 1", activity.gameController.game.getPosition().getFen());
        assertEquals(View.VISIBLE, visibility(ViewIds.imgSolved));
        assertEquals(View.VISIBLE, visibility(ViewIds.sharelayout));
        assertEquals(View.GONE, visibility(ViewIds.lifelayout));
        // Empties Robolectric's record of started activities, so the next getNextStartedActivity
        // returns the one started by the share icon.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the solved message shared on solving
        }

        activity.findViewById(ViewIds.shareicon).performClick();
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser intent
        // does.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is built as gameInfo, a newline, the title, ". ", the replay string, a
        // space and the game link.
        assertEquals("White to play\nPromotion. " + activity.getString(StringRes.game_replay) + " " + puzzle.gameLink,
                share.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The board image is offered through the app's FileProvider authority, as a file named
        // chess_puzzle.png.
        assertEquals("com.dorvinex.ichess.fileprovider", image.getAuthority());
        assertTrue(image.getPath().endsWith("chess_puzzle.png"));

        activity.findViewById(ViewIds.watchicon).performClick();
        // The watch icon opens the game link, passed as the intent's data.
        assertEquals(Uri.parse(puzzle.gameLink), shadowOf(activity).getNextStartedActivity().getData());

        // With activity checking on, Robolectric makes startActivity throw when no activity
        // resolves the intent. The analyse button must therefore end by showing a dialog with a
        // positive button instead of failing.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(ViewIds.analyzethis).performClick();
        assertNotNull(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
