/*
 * Delivers a type "1" FCM data message carrying a puzzle as JSON to MyFcmListenerService, then
 * inspects what NotificationManager posted. receive sets the puzzle-of-the-day switch and
 * key_color before the message arrives. The tests check that the switched-off preference posts
 * nothing, and that the posted notification opens PuzzleOfTheDayActivity on the same puzzle with
 * the colour passed along.
 */
package com.dorvinex.ichess.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.dorvinex.common.puzzles.PuzzleOfTheDayActivity;
import com.dorvinex.common.puzzles.TestApp;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.resources.ViewIds;

/** Puzzle of the day: FCM data message (t=1) to notification to PuzzleOfTheDayActivity. */
@RunWith(RobolectricTestRunner.class)
public class PuzzleNotificationTest {
    /**
     * A one-move mate puzzle, with the JSON fields the service reads into the puzzle.
     */
    static final String PUZZLE = "{\"puzzleId\":\"p42\",\"title\":\"Ann vs Bob\",\"gameInfo\":\"White to play and win\","
            + "\"fen\":\"6k1/5ppp/8/8/8/8/5PPP/R5K1 w - - 0 1\",\"notation\":\"1. Ra8#\"}";

    private List<Notification> receive(boolean enabled) {
        Context context = TestApp.init();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("key_puzzle_of_the_day", enabled).putString("key_color", "2").commit();
        Map<String, String> data = new HashMap<>();
        data.put("t", "1");
        data.put("message", PUZZLE);
        // The message is handed straight to onMessageReceived on the test thread, and the test
        // asserts on the notification manager right after it returns.
        Robolectric.setupService(MyFcmListenerService.class)
                .onMessageReceived(new RemoteMessage.Builder("x").setData(data).build());
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void puzzleNotificationWithBoardOpensThePuzzle() {
        List<Notification> posted = receive(true);
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("com.dorvinex.puzzle.channel", n.getChannelId());
        assertEquals("Ann vs Bob", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The big picture is a bitmap of the puzzle board, and it must have a nonzero width.
        Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertNotNull(picture);
        assertTrue(picture.getWidth() > 0);

        // getSavedIntent reads the intent wrapped in the PendingIntent. Starting the activity with
        // it must show the puzzle's title and FEN.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PuzzleOfTheDayActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(2, tap.getIntExtra("key_bo_co", -1));
        PuzzleOfTheDayActivity activity = Robolectric.buildActivity(PuzzleOfTheDayActivity.class, tap).setup().get();
        assertEquals("Ann vs Bob", ((TextView) activity.findViewById(ViewIds.tvTitle)).getText().toString());
        assertEquals("6k1/5ppp/8/8/8/8/5PPP/R5K1 w - - 0 1", activity.gameController.game.getPosition().getFen());
    }

    @Test
    public void noNotificationWhenSwitchedOff() {
        assertEquals(0, receive(false).size());
    }
}
