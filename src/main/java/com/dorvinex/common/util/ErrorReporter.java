/*
 * A lazily created singleton that sends breadcrumb messages and caught exceptions to Firebase
 * Crashlytics. Both methods fetch the Crashlytics instance on each call, so this object holds no
 * state.
 */
package com.dorvinex.common.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Sends log lines and caught exceptions to the crash reports.
 */
public class ErrorReporter {
    private static ErrorReporter instance;

    public static synchronized ErrorReporter getInstance() {
        if (instance == null) {
            instance = new ErrorReporter();
        }
        return instance;
    }

    public void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    /**
     * Records a handled exception as a non-fatal report, along with the messages logged before it.
     */
    public void logException(Exception e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
