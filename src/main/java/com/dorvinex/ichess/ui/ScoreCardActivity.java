/*
 * Reads five counters from the default preferences, each 0 when absent, and shows them in the
 * score_card layout. It also shows two scores computed by ProgressSync: penalizedScore from
 * solved, failed and hints, and baseScore from total_count.
 */
package com.dorvinex.ichess.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.ichess.progress.ProgressSync;

import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * The stored puzzle counters, with rank and level scored as GameLoader scores them.
 */
public class ScoreCardActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.score_card);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int solved = prefs.getInt("solved", 0);
        int hints = prefs.getInt("hints", 0);
        int failed = prefs.getInt("failed", 0);
        int total = prefs.getInt("total_count", 0);
        int attempts = prefs.getInt("attempts", 0);
        setValue(ViewIds.tvSolvedValue, solved);
        setValue(ViewIds.tvHintsValue, hints);
        setValue(ViewIds.tvFailedValue, failed);
        setValue(ViewIds.tvTotalScore, total);
        setValue(ViewIds.tvAttemptedValue, attempts);
        // tvTotalScore shows the raw total_count, while tvTotalScoreValue shows this computed
        // score.
        setValue(ViewIds.tvTotalScoreValue, ProgressSync.penalizedScore(solved, failed, hints));
        setValue(ViewIds.level_details, ProgressSync.baseScore(total));
    }

    /**
     * Each id must name a TextView in score_card; the int is shown as its decimal text.
     */
    private void setValue(int viewId, int value) {
        ((TextView) findViewById(viewId)).setText(String.valueOf(value));
    }
}
