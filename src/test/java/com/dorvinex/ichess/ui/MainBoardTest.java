/*
 * Checks how the board is drawn by painting its view onto a bare Canvas and reading the shadow's
 * history of text and circles. Coordinate labels follow the board when it turns for black and
 * disappear when the preference is switched off and the activity resumes. With key_sq_highlight
 * set to "2", a dot marks the destination over the moved piece. The save menu hands
 * SaveGameActivity the game's move text, with its comments, and an ECO code that a game set up
 * from a FEN leaves empty.
 */
package com.dorvinex.ichess.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dorvinex.common.ui.SaveGameActivity;
import com.dorvinex.common.views.ParentBoardView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;

import app.resources.ViewIds;

/** The board's drawing settings, and a game handed from the board to the save screen. */
@RunWith(RobolectricTestRunner.class)
public class MainBoardTest {

    private static ShadowCanvas draw(MainBoard board) {
        // Under Robolectric the shadow records each drawText and drawCircle call with its
        // position, so nothing needs to be rasterised.
        Canvas canvas = new Canvas();
        ((ParentBoardView) board.findViewById(ViewIds.boardView)).draw(canvas);
        return shadowOf(canvas);
    }

    /** The file letters left to right, then the rank numbers top to bottom, as drawn. */
    private static String coordinates(MainBoard board) {
        ShadowCanvas drawn = draw(board);
        TreeMap<Float, String> files = new TreeMap<>(), ranks = new TreeMap<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
            // Only single letters a-h and digits 1-8 count, so other drawn text is ignored.
            if (text.text.matches("[a-h]"))
                files.put(text.x, text.text);
            else if (text.text.matches("[1-8]"))
                ranks.put(text.y, text.text);
        }
        return String.join("", files.values()) + String.join("", ranks.values());
    }

    @Test
    public void coordinatesFollowTheTurnAndSwitchOff() {
        Context context = Screens.app();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_coordinates", true).commit();
        ActivityController<MainBoard> controller = Screens.open(Screens.home(), 0);
        MainBoard board = controller.get();
        assertEquals("abcdefgh87654321", coordinates(board));

        // Puzzle 3 is black's: the board turns, and its coordinates with it.
        board.findViewById(ViewIds.btnRight).performClick();
        board.findViewById(ViewIds.btnRight).performClick();
        Screens.idle(10);
        assertEquals("hgfedcba12345678", coordinates(board));

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("key_coordinates", false).commit();
        // The preference is read again on resume, so pausing and resuming is needed before the
        // empty result shows the labels are gone.
        controller.pause().resume();
        assertEquals("", coordinates(board));
    }

    @Test
    public void dotMarksTheMoveOverTheMovedPiece() {
        Context context = Screens.app();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_sq_highlight", "2").commit();
        MainBoard board = Screens.open(Screens.home(), 0).get();
        Screens.move(board, "a1", "a8");
        Screens.idle(10);

        ParentBoardView view = board.findViewById(ViewIds.boardView);
        // a8, the top left square of the unturned board
        float centre = (view.getWidth() - 8 * view.squareSize) / 2 + view.squareSize / 2f;
        ShadowCanvas drawn = draw(board);
        int piece = -1, dot = -1;
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            ShadowCanvas.CirclePaintHistoryEvent circle = drawn.getDrawnCircle(i);
            if (circle.centerX == centre && circle.centerY == centre) {
                // A circle of radius squareSize / 6 at a8's centre is the dot; any other circle
                // there counts as the piece, and the last such index wins.
                if (circle.radius == view.squareSize / 6f) dot = i;
                else piece = i;
            }
        }
        assertTrue(piece >= 0);
        // A higher history index means the dot was drawn later, and so on top of the piece.
        assertTrue("dot " + dot + " after piece " + piece, dot > piece);
    }

    @Test
    public void savedGameCarriesItsOpeningAndAllItsMoves() throws Exception {
        Screens.app();
        File file = new File(Environment.getExternalStorageDirectory(), "club.pgn");
        file.getParentFile().mkdirs();
        // Two games: an ordinary opening with a clock comment, and a position set up from a FEN
        // with a single knight move.
        Files.write(file.toPath(), ("[Event \"Club\"]\n[Result \"*\"]\n\n"
                + "1. e4 {[%clk 0:05:00]} e5 2. Nf3 Nc6 3. Bb5 a6 *\n\n"
                + "[Event \"Club\"]\n[Result \"*\"]\n[SetUp \"1\"]\n"
                + "[FEN \"4k3/8/8/8/8/8/8/4K1N1 w - - 0 1\"]\n\n1. Nf3 *\n\n").getBytes(StandardCharsets.UTF_8));
        HomeActivity home = Screens.home();
        Screens.pickFile(home, file);
        MainBoard board = Screens.start(home, 2).get();
        // Runs paused AsyncTasks inline on the calling thread, so work the save screen starts
        // completes before its fields are read.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        Intent save = openSave(board);
        // The clock comment is kept, and the black move after it is written as "1... e5".
        assertEquals("1. e4 {[%clk 0:05:00]} 1... e5 2. Nf3 Nc6 3. Bb5 a6", save.getStringExtra("pgn_notation"));
        assertEquals("C60", eco(save));

        // A position set up from a FEN has no opening, though its move starts one.
        board.findViewById(ViewIds.btnRight).performClick();
        Screens.idle(10);
        save = openSave(board);
        assertEquals("1. Nf3", save.getStringExtra("pgn_notation"));
        assertEquals("", eco(save));
    }

    /**
     * Returns the intent that the save menu started, without launching it.
     */
    private static Intent openSave(MainBoard board) {
        shadowOf(board).clickMenuItem(ViewIds.menu_save);
        return shadowOf(board).getNextStartedActivity();
    }

    private static String eco(Intent save) {
        // The ECO field is filled on the save screen itself, so the activity is built from the
        // intent and the looper is run before reading the field.
        SaveGameActivity activity = Robolectric.buildActivity(SaveGameActivity.class, save).setup().get();
        Screens.idle(10);
        return activity.<EditText>findViewById(ViewIds.save_eco).getText().toString();
    }
}
