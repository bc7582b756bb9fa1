/*
 * Gives the Robolectric screen tests their shared steps. app() starts the test app and stamps the
 * version check as just done. home() builds the launcher. open() and start() read the intent the
 * launcher started for a result, build the board from it, and step the main looper until the board
 * has loaded enough games. move() turns square names into the board's square indices, following
 * the controller's flipped flag. idle() is the pacing used throughout: a short real sleep for
 * background threads, then virtual main-looper time.
 */
package com.dorvinex.ichess.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;

import com.dorvinex.common.puzzles.TestApp;
import com.dorvinex.common.ui.FileBrowserActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;

import app.resources.ViewIds;

/** What the screen tests share: a started app, a set opened from the launcher, moves by square. */
final class Screens {
    static {
        // The version check goes to this machine, not to the default server.
        if (System.getProperty("ichess.server") == null) System.setProperty("ichess.server", "http://127.0.0.1:9/");
    }

    static Context app() {
        Context context = TestApp.init();
        // Writes the current time before any screen starts; commit() writes synchronously, so the
        // value is stored before home() builds the launcher.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("last_version_check", System.currentTimeMillis()).commit();
        return context;
    }

    static HomeActivity home() {
        // setup() runs the whole create-to-resume sequence and makes the activity visible, so the
        // grid's children are laid out before open() reads them.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Taps set number cell on the launcher and starts the board it asks for. */
    static ActivityController<MainBoard> open(HomeActivity home, int cell) {
        GridView grid = home.findViewById(ViewIds.gridview);
        // getChildAt(cell) only finds a cell that is laid out on screen; the cell is passed as
        // both position and id.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        // Every set opened from the launcher waits for 5 games.
        return start(home, 5);
    }

    /** Starts the board that the launcher asked for and waits until it knows that many games. */
    static ActivityController<MainBoard> start(HomeActivity home, int games) {
        // Robolectric's queue hands out each started-for-result intent once, so this reads the
        // start that the previous click made.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        ActivityController<MainBoard> board = Robolectric.buildActivity(MainBoard.class, intent).setup();
        // At most 500 rounds, each a 20 ms real sleep plus 10 ms of looper time, so about 10 s of
        // real time at most; past the cap it returns without failing, and the test's own asserts
        // catch a short load.
        for (int i = 0; i < 500 && board.get().gameLoader.games.size() < games; i++)
            idle(10);
        // One more round after the count is reached lets the main-thread posts queued by the last
        // load run.
        idle(10);
        return board;
    }

    /** Picks a file through the launcher's "open file" and its file browser. */
    static void pickFile(HomeActivity home, File file) {
        shadowOf(home).clickMenuItem(ViewIds.open_pgn);
        Intent browse = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(".*\\.pgn", browse.getStringExtra("file_type"));
        // Answers the browser's request as it would on a pick; Robolectric matches the intent to
        // its request code and delivers it to onActivityResult.
        shadowOf(home).receiveResult(browse, Activity.RESULT_OK, new Intent().putExtra("KEY_FILE_PATH", file.getPath()));
    }

    /** Lets the background scan end and runs what the main thread has due in ms. */
    static void idle(long ms) {
        try {
            // The real sleep is always 20 ms whatever ms is; ms only moves the looper's virtual
            // clock.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays from-to ("a1", "a8") by tapping the two squares as drawn. */
    static void move(MainBoard board, String from, String to) {
        tap(board, from);
        tap(board, to);
    }

    private static void tap(MainBoard board, String square) {
        int file = square.charAt(0) - 'a';
        int rank = square.charAt(1) - '1';
        boolean flipped = board.gameController.flipped;
        // Indexes count from the top-left square as drawn. Unflipped, e4 (file 4, rank 3) gives 4
        // + (7 - 3) * 8 = 36; flipped, it gives (7 - 4) + 3 * 8 = 27.
        board.onSquareSelected((flipped ? 7 - file : file) + (flipped ? rank : 7 - rank) * 8, false);
    }

    static String text(Activity activity, int id) {
        // The cast throws if the view with this id is not a TextView.
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
