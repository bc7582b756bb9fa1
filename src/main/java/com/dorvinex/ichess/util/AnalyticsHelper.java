/*
 * Static helpers that send events and screen views to Firebase Analytics, pass error messages to
 * ErrorReporter, and answer app checks: the app name string, the package name and the full-version
 * flag from AppAnalytics. The file extension used by the migration code is rebuilt from
 * EXTENSION_KEY on each call.
 */
package com.dorvinex.ichess.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorvinex.common.util.ErrorReporter;
import com.dorvinex.ichess.MyApplication;

import app.shared.core.ApiConstants;
import app.util.AppAnalytics;
import app.resources.StringRes;

/**
 * Wraps FirebaseAnalytics static calls
 */
public class AnalyticsHelper {

    public static final char[] SECRET_A = {};
    public static final char[] SECRET_B = {};
    public static final char[] EXTENSION_KEY = {};

    /**
     * Looks up the Firebase instance from the application context on every call and logs eventName
     * with a bundle holding only the action and label strings.
     */
    public static void logEvent(String category, String eventName, String action, Application application, String label) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(application.getApplicationContext());
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

    public static String getAppName(Context applicationContext) {
        String appName;
        if (MyApplication.adsEnabled || new String(ApiConstants.PKG_NAME).equals(applicationContext.getPackageName())) {
            appName = applicationContext.getString(StringRes.ichess_app_name);
        } else {
            appName = applicationContext.getString(StringRes.ichess_app_name);
        }
        return appName;
    }

    /**
     * Builds a new String from the char array on every call; MigrationService uses it both to pick
     * local files and to name downloaded ones.
     */
    public static final String getFileExtension() {
        return new String(EXTENSION_KEY);
    }

    public static boolean isFullVersion() {
        return AppAnalytics.isFullVersion();
    }

    public static boolean isOfficialPackage(Context context) {
        // Compares against one fixed package name, so a build under any other application id
        // returns false.
        return context.getPackageName().equals("com.example.ichess");
    }

    public static void logError(String msg) {
        ErrorReporter errorReporter = ErrorReporter.getInstance();
        errorReporter.log(msg);
    }

    public static void trackScreen(Activity activity, String screenName, Class screenClass) {
        // Reports the class's simple name, not its qualified name, as the screen class.
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, screenClass.getSimpleName());
    }

}
