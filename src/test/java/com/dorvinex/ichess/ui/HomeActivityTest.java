/*
 * Covers the launcher's two jobs beyond listing sets. A PGN file picked from external storage
 * becomes a fourth set: it is played on MainBoard, counted in the grid when the board's result
 * comes back, and left byte for byte as written. Picking that file again reopens its stored row
 * instead of adding a second set. A long press on a grid cell offers Delete, which removes the set
 * from both the adapter and the PgnFileDao table. Screens drives the file pick, the board start
 * and the looper.
 */
package com.dorvinex.ichess.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvinex.ichess.db.GameHolder;
import com.dorvinex.ichess.db.PgnFileDao;
import com.dorvinex.ichess.loader.PuzzleController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.resources.ViewIds;

/** The launcher's own jobs: a PGN file of the user's as a new set, and deleting a set. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * One game that is mate in one from a set-up FEN: Ra8#, entered as a1 to a8. Repeated six
     * times, it gives six identical puzzles that the same move solves.
     */
    private static final String PUZZLE = "[Event \"Mine\"]\n[Result \"1-0\"]\n[SetUp \"1\"]\n"
            + "[FEN \"6k1/5ppp/8/8/8/8/5PPP/R5K1 w - - 0 1\"]\n\n1. Ra8# 1-0\n\n";

    private static String cellText(GridView grid, int cell, int id) {
        return ((TextView) grid.getChildAt(cell).findViewById(id)).getText().toString();
    }

    @Test
    public void ownPgnFilePlaysAsANewSetAndStaysUnchanged() throws Exception {
        Screens.app();
        File file = new File(Environment.getExternalStorageDirectory(), "mine.pgn");
        file.getParentFile().mkdirs();
        // Six games: the board starts with five, the scan's count grows the set.
        byte[] text = PUZZLE.repeat(6).getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), text);
        HomeActivity home = Screens.home();

        Screens.pickFile(home, file);
        // The 6 matches the number of games written to the file.
        ActivityController<MainBoard> controller = Screens.start(home, 6);
        MainBoard board = controller.get();
        PuzzleController puzzles = (PuzzleController) board.gameController;
        Screens.move(board, "a1", "a8");
        Screens.idle(1400);
        // The index counts from 1, so solving the first puzzle moves it from 1 to 2. The wait
        // gives the board time to advance.
        assertEquals(2, puzzles.puzzleIndex);
        board.finish();
        controller.pause().stop().destroy();
        // Robolectric does not return results between activities by itself, so the board's
        // cancelled result is handed to the launcher here, after the board is destroyed; the grid
        // checks below depend on it.
        shadowOf(home).receiveResult(board.getIntent(), Activity.RESULT_CANCELED, null);
        Screens.idle(10);

        GridView grid = home.findViewById(ViewIds.gridview);
        // Three built-in sets plus the picked file gives 4. The new set takes cell 3, named after
        // the file without ".pgn", with one of its six games solved.
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("mine", cellText(grid, 3, ViewIds.tvTitle));
        assertEquals("1 / 6", cellText(grid, 3, ViewIds.tvPercent));
        assertArrayEquals(text, Files.readAllBytes(file.toPath()));
        // The directory must hold only the original file, so playing the set wrote no copy or side
        // file next to it.
        assertArrayEquals(new String[]{"mine.pgn"}, file.getParentFile().list());

        // Picked again, the file opens on its row.
        Screens.pickFile(home, file);
        Intent again = shadowOf(home).getNextStartedActivityForResult().intent;
        // The default of true means a missing extra also fails; the second pick must say the set
        // is not new.
        assertFalse(again.getBooleanExtra("isnew", true));
        // The game put in GameHolder carries the id of grid row 3, so the second pick reused the
        // stored set.
        assertEquals(grid.getAdapter().getItemId(3), GameHolder.getInstance().game.id);
    }

    @Test
    public void longPressDeletesASet() {
        Screens.app();
        HomeActivity home = Screens.home();
        GridView grid = home.findViewById(ViewIds.gridview);
        // Cell 2 is "Master", the third built-in set. Its context menu comes up as an AlertDialog
        // whose list is read directly.
        grid.showContextMenuForChild(grid.getChildAt(2));
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals("Delete", menu.getAdapter().getItem(0).toString());
        menu.performItemClick(null, 0, 0);
        assertEquals(2, grid.getAdapter().getCount());
        // The query on f_n by name must find nothing, so Delete removed the database row as well
        // as the grid cell.
        assertEquals(0, new PgnFileDao().loadFiles(home, "f_n = 'Master'").length);
    }
}
