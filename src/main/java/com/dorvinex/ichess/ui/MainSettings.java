/*
 * Shows the preference screen built from XmlRes.main_settings. While the activity is in the
 * foreground, it sets sett_changed to true in the default preferences whenever any other key
 * changes. The listener is registered in onResume and removed in onPause, so changes made while
 * the screen is paused are not flagged.
 */
package com.dorvinex.ichess.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.dorvinex.common.util.EditorUtil;

import app.resources.XmlRes;

/**
 * Settings screen. Any change sets sett_changed, so MyApplication reports the settings again.
 */
public class MainSettings extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    public static final char[] PURCHASE_PAYLOAD = {};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(XmlRes.main_settings);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PreferenceManager.getDefaultSharedPreferences(this)
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        PreferenceManager.getDefaultSharedPreferences(this)
                .unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Skipping sett_changed itself keeps the write below from calling this listener again in
        // an endless loop.
        if (!"sett_changed".equals(key)) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("sett_changed", true);
            EditorUtil.apply(editor);
        }
    }
}
