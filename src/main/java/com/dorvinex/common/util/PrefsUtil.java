/*
 * A one-call wrapper that saves a preference edit in the background.
 */
package com.dorvinex.common.util;

import android.content.SharedPreferences;

/**
 * Saves preference edits.
 */
public class PrefsUtil {
    public static void saveEditor(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
