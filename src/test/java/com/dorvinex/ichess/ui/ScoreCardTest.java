/*
 * Plays puzzle 1 correctly and puzzle 2 first wrongly and then correctly, closes the board, and
 * opens the score card from the launcher's menu. It then checks that the card shows the board's
 * counters and the scores derived from them.
 */
package com.dorvinex.ichess.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ScoreCardTest {

    @Test
    public void scoreCardShowsTheCountersOfTheBoard() {
        Screens.app();
        HomeActivity home = Screens.home();
        ActivityController<MainBoard> controller = Screens.open(home, 0);
        MainBoard board = controller.get();
        Screens.move(board, "a1", "a8");
        Screens.idle(1400);
        Screens.move(board, "h5", "h6");
        Screens.idle(1600);
        Screens.move(board, "h5", "f7");
        Screens.idle(1400);
        board.finish();
        controller.pause().stop().destroy();

        shadowOf(home).clickMenuItem(ViewIds.scorecard);
        ScoreCardActivity card = Robolectric.buildActivity(ScoreCardActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("2", Screens.text(card, ViewIds.tvSolvedValue));
        assertEquals("1", Screens.text(card, ViewIds.tvFailedValue));
        assertEquals("0", Screens.text(card, ViewIds.tvHintsValue));
        // Three attempts: one for each move played, the wrong one included.
        assertEquals("3", Screens.text(card, ViewIds.tvAttemptedValue));
        assertEquals("2", Screens.text(card, ViewIds.tvTotalScore));
        // rank: 10 a solve, less 5 a failure; level: 10 a puzzle tried
        assertEquals("15", Screens.text(card, ViewIds.tvTotalScoreValue));
        // Level is 10 for each distinct puzzle tried: two puzzles give 20, even though three moves
        // were attempted.
        assertEquals("20", Screens.text(card, ViewIds.level_details));
    }
}
