/*
 * Static hooks to a games-list screen that other code checks. Nothing in this class assigns
 * instance, so getInstance returns null unless something else does. Callers must handle null for
 * it and for the two static fields.
 */
package com.dorvinex.common.ui;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvinex.common.controller.GameLoader;

/**
 * The games list of a PGN file. This app has no such screen: nothing sets these, so the loaders
 * post nothing and SaveGameActivity makes its own GameLoader.
 */
public class GamesBrowserActivity extends CommonActivity {
    public static Handler uiHandler;
    public static GameLoader gameLoader;
    private static GamesBrowserActivity instance;
    public RecyclerView.Adapter<?> adapter;

    public static GamesBrowserActivity getInstance() {
        return instance;
    }
}
