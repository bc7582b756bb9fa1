/*
 * Two ways to save a SharedPreferences edit: apply writes to disk in the background, commit writes
 * before returning.
 */
package com.dorvinex.common.util;

import android.content.SharedPreferences;

/**
 * Saves preference edits.
 */
public class EditorUtil {

    /** Saves in the background. */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    /** Saves at once. */
    public static boolean commit(SharedPreferences.Editor editor) {
        // Blocks until written and returns whether the write succeeded.
        return editor.commit();
    }
}
