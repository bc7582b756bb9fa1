/*
 * Tests LevelDetailsActivity, the grid of per-puzzle states for one set. Each cell's colour comes
 * from the set's detailsGrid byte. Picking a cell, or asking to replay failed puzzles, returns a
 * result that MainBoard turns into its next puzzle. A reset clears the states but keeps one mark
 * and is stored on leaving. A local broadcast grows the grid, and cells past last_size ignore
 * taps. The screen is reached two ways: openLevels goes through a real board's menu, while
 * levels() builds it directly around a PGNFile placed in GameHolder.
 */
package com.dorvinex.ichess.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.ichess.PGNFile;
import com.dorvinex.ichess.R;
import com.dorvinex.ichess.db.GameHolder;
import com.dorvinex.ichess.db.PgnFileDao;
import com.dorvinex.ichess.loader.PuzzleController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class LevelGridTest {
    private ActivityController<LevelDetailsActivity> levels;

    @Test
    public void gridShowsStatesPicksReplaysAndResets() {
        Screens.app();
        MainBoard board = Screens.open(Screens.home(), 0).get();
        PuzzleController puzzles = (PuzzleController) board.gameController;
        byte[] grid = puzzles.pgnFile.detailsGrid;
        // The first three puzzles get states 1, 2 and 13. The reset at the end turns 13 into 10
        // and 1 and 2 into 0, so part of 13 is the mark that outlives a reset.
        grid[0] = 1;
        grid[1] = 2;
        grid[2] = 13;

        LevelDetailsActivity levels = openLevels(board).get();
        GridView view = levels.findViewById(ViewIds.gridview);
        assertEquals(R.drawable.drawable_level_grid_green, background(view, 0));
        assertEquals(R.drawable.drawable_level_grid_red, background(view, 1));
        assertEquals(R.drawable.drawable_level_grid_amber, background(view, 2));
        // Index 3 of getCompoundDrawables is the bottom drawable; only the amber cell with state
        // 13 is checked for one.
        assertTrue(cell(view, 2).getCompoundDrawables()[3] != null);
        assertEquals(6, view.getAdapter().getCount());

        // A picked cell opens that puzzle.
        view.performItemClick(view.getChildAt(4), 4, 4);
        // The level screen's result is handed to the board by hand, because Robolectric does not
        // deliver results between activities.
        shadowOf(board).receiveResult(levels.getIntent(), Activity.RESULT_OK,
                shadowOf(levels).getResultIntent());
        assertEquals(5, puzzles.puzzleIndex);

        // Failed and difficult puzzles are replayed first.
        levels = openLevels(board).get();
        shadowOf(levels).clickMenuItem(ViewIds.menu_solve_failed_puzzles);
        confirm();
        shadowOf(board).receiveResult(levels.getIntent(), Activity.RESULT_OK,
                shadowOf(levels).getResultIntent());
        // States 2 and 13 sit at positions 1 and 2, so puzzles 2 and 3 are queued. Puzzle 1 (state
        // 1) is left out, and the board jumps to the first queued one, 2.
        assertEquals(Arrays.asList(2, 3), puzzles.failedPuzzles);
        assertEquals(2, puzzles.puzzleIndex);

        // A reset keeps only the favourite marks and is stored when the grid is left.
        ActivityController<LevelDetailsActivity> reset = openLevels(board);
        shadowOf(reset.get()).clickMenuItem(ViewIds.menu_reset_bird_view);
        confirm();
        // Leaving by Back stores the reset even though the result handed to the board is
        // RESULT_CANCELED.
        reset.get().onBackPressed();
        shadowOf(board).receiveResult(reset.get().getIntent(), Activity.RESULT_CANCELED,
                shadowOf(reset.get()).getResultIntent());
        PGNFile stored = new PgnFileDao().loadFiles(board, "rowid=1")[0];
        // rowid 1 is the first built-in set. Its first four states go from 1, 2, 13, 0 to 0, 0,
        // 10, 0.
        assertArrayEquals(new byte[]{0, 0, 10, 0}, Arrays.copyOf(stored.detailsGrid, 4));
    }

    @Test
    public void aGrownGridShowsItsNewLevels() {
        LevelDetailsActivity levels = levels(new byte[6], 6);
        LocalBroadcastManager.getInstance(levels).sendBroadcast(
                new Intent("com.dorvinex.ichess.plc").putExtra("newsize", 8));
        Screens.idle(10);
        assertEquals(8, ((GridView) levels.findViewById(ViewIds.gridview)).getAdapter().getCount());
    }

    @Test
    public void afterAResetNothingIsLeftToSolve() {
        // After the reset, states 1 and 2 are both 0, so "solve failed" has nothing to queue and
        // the screen must stay open instead of returning a result.
        LevelDetailsActivity levels = levels(new byte[]{1, 2, 0, 0, 0, 0}, 6);
        shadowOf(levels).clickMenuItem(ViewIds.menu_reset_bird_view);
        confirm();
        shadowOf(levels).clickMenuItem(ViewIds.menu_solve_failed_puzzles);
        confirm();
        assertFalse(levels.isFinishing());
    }

    @Test
    public void aLevelNotYetLoadedTakesNoTap() {
        // Only the first 3 of the 6 games are read, so cell 4 stands for a game not yet loaded.
        LevelDetailsActivity levels = levels(new byte[6], 3);
        GridView view = levels.findViewById(ViewIds.gridview);
        View cell = view.getChildAt(4);
        float x = cell.getLeft() + cell.getWidth() / 2f;
        float y = cell.getTop() + cell.getHeight() / 2f;
        // A real down and up pair, 50 ms apart, at the cell's centre lets the GridView's own touch
        // handling decide. performItemClick would skip any check the grid makes on taps.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle(1000);
        // Not finishing means the tap sent no pick back to a board.
        assertFalse(levels.isFinishing());
    }

    /** The grid leaves the size broadcasts that later tests send. */
    @After
    public void closeLevels() {
        if (levels != null) levels.destroy();
    }

    /** The level grid of a set of these states, of which the first lastSize games are read. */
    private LevelDetailsActivity levels(byte[] states, int lastSize) {
        Screens.app();
        PGNFile file = new PGNFile();
        file.fileName = "Normal";
        file.detailsGrid = states;
        GameHolder.getInstance().game = file;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelDetailsActivity.class);
        // The builder is stored in the field so the @After method can destroy it.
        levels = Robolectric.buildActivity(LevelDetailsActivity.class, intent.putExtra("last_size", lastSize)).setup();
        return levels.get();
    }

    private static ActivityController<LevelDetailsActivity> openLevels(MainBoard board) {
        shadowOf(board).clickMenuItem(ViewIds.level_details);
        Intent intent = shadowOf(board).getNextStartedActivityForResult().intent;
        // Opening from a board on the first built-in set must report all 6 of its games as read.
        assertEquals(6, intent.getIntExtra("last_size", 0));
        return Robolectric.buildActivity(LevelDetailsActivity.class, intent).setup();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle(10);
    }

    private static TextView cell(GridView view, int position) {
        return view.getChildAt(position).findViewById(ViewIds.tvCell);
    }

    private static int background(GridView view, int position) {
        // Returns the drawable resource id the cell background was inflated from, as recorded by
        // the shadow, for comparison with R.drawable values.
        return shadowOf(cell(view, position).getBackground()).getCreatedFromResId();
    }
}
