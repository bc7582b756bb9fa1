/*
 * Hands tests the Robolectric application after clearing FirebaseApp instances and registering
 * FirebaseInitProvider under the app's provider authority, so each test sets up Firebase afresh.
 */
package com.dorvinex.common.puzzles;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app started as a device starts it: the merged manifest's FirebaseInitProvider first. */
public final class TestApp {
    public static Context init() {
        Context context = RuntimeEnvironment.getApplication();
        // Instances left by an earlier test in the same sandbox are dropped, so the provider can
        // create the default app again.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.dorvinex.ichess.firebaseinitprovider");
        return context;
    }
}
