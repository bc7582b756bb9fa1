package com.dorvinex.ichess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import app.resources.ViewIds;
import com.dorvinex.common.puzzles.TestApp;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherActivityStartsAndShowsItsLayout() throws Exception {
        Context context = TestApp.init();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, launchers.size());
        String name = launchers.get(0).activityInfo.name;
        assertEquals("com.dorvinex.ichess.ui.HomeActivity", name);

        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();

        // activity_home's grid of entries is on screen
        View grid = activity.findViewById(ViewIds.gridview);
        assertTrue(grid instanceof GridView);
        assertTrue(grid.isShown());
    }
}
