/*
 * Keeps the recent-file list in a single newline-joined preference. add builds a new list with the
 * given path first, followed by the previous entries without that path, capped at five, and writes
 * it back with apply.
 */
package com.dorvinex.common.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The recently used PGN files, newest first, kept as one preference "recent_files" with one path
 * a line. The file browser lists them first.
 */
public class RecentFiles {
    private static final int MAX_FILES = 5;

    public static void add(String path, SharedPreferences prefs) {
        List<String> files = new ArrayList<String>();
        files.add(path);
        String stored = prefs.getString("recent_files", null);
        if (!TextUtils.isEmpty(stored)) {
            for (String file : Arrays.asList(stored.split("\n"))) {
                // The cap counts the new path as well. Stored "b\na\nc" with path "a" gives
                // "a\nb\nc"; with six older distinct paths, only the first four survive.
                if (!file.equals(path) && files.size() < MAX_FILES) {
                    files.add(file);
                }
            }
        }
        EditorUtil.apply(prefs.edit().putString("recent_files", TextUtils.join("\n", files)));
    }
}
