/*
 * Base activity that reads the dark-theme flag from its launching intent before any subclass sets
 * up its views.
 */
package com.dorvinex.common.ui;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens; darkTheme comes from the "extra_dark_theme" extra and is handed on to
 * the screens it opens.
 */
public class CommonActivity extends AppCompatActivity {
    protected boolean darkTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent without the extra gives false, so screens default to the light theme.
        darkTheme = getIntent().getBooleanExtra("extra_dark_theme", false);
    }
}
