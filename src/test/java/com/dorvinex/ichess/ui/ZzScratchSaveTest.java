package com.dorvinex.ichess.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class ZzScratchSaveTest {
    @Test
    public void save() {
        Screens.app();
        MainBoard board = Screens.open(Screens.home(), 0).get();
        shadowOf(board).clickMenuItem(ViewIds.menu_save);
        Intent i = shadowOf(board).getNextStartedActivity();
        System.out.println("SAVE " + i.getComponent() + " " + i.getSerializableExtra("pgn_headers") + " [" + i.getStringExtra("pgn_notation") + "] " + i.hasExtra("KEY_FILE_PATH"));
    }
}
