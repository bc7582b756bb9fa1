/*
 * Activity with no layout: it passes the string extra p1 to MigrationService.start with false as
 * the last argument, then finishes at once.
 */
package com.dorvinex.ichess.ui;

import android.app.Activity;
import android.os.Bundle;

import com.dorvinex.ichess.util.MigrationService;

/**
 * Starts the download of the set named by extra "p1" and closes.
 */
public class MigrateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MigrationService.start(this, getIntent().getStringExtra("p1"), false);
        finish();
    }
}
