package com.dorvinex.ichess.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithChannelsReportAndThreeSets() {
        Context context = Screens.app();
        HomeActivity home = Screens.home();
        Screens.idle(10);

        NotificationManager nm = context.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("com.dorvinex.ichess.alerts"));
        assertNotNull(nm.getNotificationChannel("com.dorvinex.puzzle.channel"));
        // The settings were reported, so the flag is down until a setting changes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sett_changed", true));

        GridView grid = home.findViewById(ViewIds.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        String[] names = {"Normal", "Advanced", "Master"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(grid.getChildAt(i), ViewIds.tvTitle));
            assertEquals("0 / " + new int[]{6, 3, 3}[i], text(grid.getChildAt(i), ViewIds.tvPercent));
        }
    }

    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
