/*
 * Changes three settings on the settings screen, then opens the first set from the launcher. It
 * checks that the board follows them: the board is flipped, the hint button is hidden, and the
 * board stays on the puzzle after a solve.
 */
package com.dorvinex.ichess.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;

import com.dorvinex.ichess.loader.PuzzleController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    @SuppressWarnings("deprecation")
    public void settingsChangeWhatTheBoardDoes() {
        Context context = Screens.app();
        HomeActivity home = Screens.home();
        // Lets the launcher's start-up posts run before the menu click.
        Screens.idle(10);
        shadowOf(home).clickMenuItem(ViewIds.settings);
        // getNextStartedActivity takes the intent that the settings menu item started.
        MainSettings settings = Robolectric.buildActivity(MainSettings.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((CheckBoxPreference) settings.findPreference("key_auto_next")).setChecked(false);
        ((CheckBoxPreference) settings.findPreference("key_hide_hint")).setChecked(true);
        ((ListPreference) settings.findPreference("key_board_rotation")).setValue("1");
        // The context from app() reads the same default preferences that the settings screen
        // writes.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sett_changed", false));

        // Cell 0 is the first set; open() waits until 5 games are loaded.
        MainBoard board = Screens.open(home, 0).get();
        PuzzleController puzzles = (PuzzleController) board.gameController;
        // Rotation turns the board of a puzzle White solves.
        assertTrue(puzzles.flipped);
        assertEquals(View.GONE, board.findViewById(ViewIds.btnHint).getVisibility());
        // Without auto next the board stays on the solved puzzle.
        Screens.move(board, "a1", "a8");
        // 1400 ms of looper time is enough for delayed posts after the solve to run, so the index
        // and gameOver show where the board ends up.
        Screens.idle(1400);
        assertEquals(1, puzzles.puzzleIndex);
        assertTrue(puzzles.gameOver);
    }
}
