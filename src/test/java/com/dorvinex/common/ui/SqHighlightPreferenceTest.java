/*
 * Checks the square highlight setting from end to end. A stored value of "2" is written before
 * MainSettings opens; then the preference's dialog is opened and its rows are inspected. Picking a
 * row must both store the new value and send exactly one local broadcast. The receiver is
 * registered on LocalBroadcastManager before the click, so it records the key_sq_highlight extra
 * of every broadcast.
 */
package com.dorvinex.common.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.common.puzzles.TestApp;
import com.dorvinex.common.views.BaseBoardView;
import com.dorvinex.ichess.ui.MainSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import app.resources.ViewIds;

/** The square highlight setting: one sample board per type, the stored one checked, choice broadcast. */
@RunWith(RobolectricTestRunner.class)
public class SqHighlightPreferenceTest {

    @Test
    public void dialogListsSampleBoardsAndBroadcastsTheChoice() {
        Context context = TestApp.init();
        // commit writes at once, so the settings screen reads "2" when it builds the preference.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("key_sq_highlight", "2").commit();
        final List<String> received = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                received.add(intent.getStringExtra("key_sq_highlight"));
            }
        }, new IntentFilter("intent_sq_high_type_changed"));

        MainSettings settings = Robolectric.buildActivity(MainSettings.class).setup().get();
        SqHighlightPreference pref = (SqHighlightPreference) settings.findPreference("key_sq_highlight");
        // performClick needs the PreferenceScreen. Idling the looper afterwards lets the dialog
        // show.
        pref.performClick(settings.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        ListAdapter adapter = list.getAdapter();
        assertEquals(3, adapter.getCount());
        // Each row is built through the adapter: row i's sample board uses highlight type i, and
        // only the row matching the stored "2" is checked.
        for (int i = 0; i < 3; i++) {
            View row = adapter.getView(i, null, list);
            BaseBoardView board = row.findViewById(ViewIds.boardView);
            assertEquals(i, board.highlightType);
            assertEquals(i == 2, ((CheckedTextView) row.findViewById(ViewIds.tvColor)).isChecked());
        }

        // Picking position 1 stores "1" as a string and sends one broadcast carrying it. The idle
        // lets LocalBroadcastManager deliver that broadcast through the main looper.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, received.size());
        assertEquals("1", received.get(0));
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(context).getString("key_sq_highlight", null));
    }
}
