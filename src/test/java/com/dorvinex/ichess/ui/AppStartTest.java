/*
 * Starts the app the way the launcher would and checks what the first start leaves behind. It
 * resolves the MAIN/LAUNCHER activity through the package manager and builds it with Robolectric.
 * It then checks for two notification channels, the cleared settings flag and a grid of the three
 * built-in sets, none of them yet solved. Screens supplies the application context and runs the
 * queued work.
 */
package com.dorvinex.ichess.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.resources.ViewIds;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithChannelsReportAndThreeSets() {
        Context context = Screens.app();
        // the launcher as the manifest names it (MAIN/LAUNCHER)
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Flags of 0 ask for every match, so a second activity declared as a launcher would make
        // the size check fail.
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, launchers.size());
        assertEquals(HomeActivity.class.getName(), launchers.get(0).activityInfo.name);
        // setup() carries the activity through create, start and resume; the channel, preference
        // and grid checks below read what that start-up produced.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        Screens.idle(10);

        NotificationManager nm = context.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel("com.dorvinex.ichess.alerts"));
        assertNotNull(nm.getNotificationChannel("com.dorvinex.puzzle.channel"));
        // The settings were reported, so the flag is down until a setting changes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sett_changed", true));

        GridView grid = home.findViewById(ViewIds.gridview);
        assertTrue(grid.isShown());
        assertEquals(3, grid.getAdapter().getCount());
        String[] names = {"Normal", "Advanced", "Master"};
        // Cell i shows the set's title and "solved / games". For example, cell 0 must read
        // "Normal" and "0 / 6", and cell 2 "Master" and "0 / 3".
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(grid.getChildAt(i), ViewIds.tvTitle));
            assertEquals("0 / " + new int[]{6, 3, 3}[i], text(grid.getChildAt(i), ViewIds.tvPercent));
        }
    }

    /**
     * Throws if the cell has no view with this id (NullPointerException) or the view is not a
     * TextView (ClassCastException).
     */
    private static String text(View cell, int id) {
        return ((TextView) cell.findViewById(id)).getText().toString();
    }
}
