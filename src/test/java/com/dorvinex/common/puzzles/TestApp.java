package com.dorvinex.common.puzzles;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;

import org.robolectric.RuntimeEnvironment;

/** The started application with Firebase set up, as the board tests need it. */
public final class TestApp {
    public static Context init() {
        Context context = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setProjectId("board")
                .setApiKey("A" + "b".repeat(38)).build());
        return context;
    }
}
