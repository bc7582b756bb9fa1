/*
 * Static helpers with no state of their own, grouped loosely: Firebase analytics and crash-log
 * calls, file reading and PGN game counting, and Java serialization to and from byte arrays. The
 * rest covers bit flags packed in one byte, screen checks, move comparison, and intents for the
 * store, the analysis app and links. The flag helpers take the flag first and the flag set second
 * and return a new byte, so callers must store the result. normalizeMove lets an engine move and a
 * notation move be compared by plain string equality.
 */
package app.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorvinex.ichess.MyApplication;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * Analytics, logging, file and small app helpers, all static.
 */
public class AppAnalytics {

    /** Start of the paths that DatabaseHelper stores for the sets bundled in the APK's assets. */
    public static final char[] assetPrefix = {'/', 'a', 's', 's', 'e', 't', 's', '/'};

    /** Purchase check: this build is not the full version. */
    public static boolean isFullVersion() {
        // Constant false, so shouldLogUsage is always true in this build.
        return false;
    }

    /** Logs an analytics event; keys[i] names values[i]. */
    public static void logEvent(Context context, String eventName, String[] keys, Object[] values) {
        // values must have at least keys.length entries or the loop throws
        // ArrayIndexOutOfBoundsException; extra values are ignored.
        Bundle bundle = new Bundle();
        for (int i = 0; i < keys.length; i++) {
            // Every value is stored as a string: 3 becomes "3" and null becomes "null".
            bundle.putString(keys[i], String.valueOf(values[i]));
        }
        FirebaseAnalytics.getInstance(context).logEvent(eventName, bundle);
    }

    public static void sendEvent(Context context, String eventName, String[] keys, String[] values) {
        // A String[] is an Object[] in Java, so the arrays pass through unchanged.
        logEvent(context, eventName, keys, values);
    }

    public static void logScreen(Activity activity, String screenName, String screenClass) {
        FirebaseAnalytics.getInstance(activity).setCurrentScreen(activity, screenName, screenClass);
    }

    /** Adds a line to the crash reports' log. */
    public static void log(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

    public static void logMessage(String message) {
        // Same as log; both end up in the same crash log.
        log(message);
    }

    /** The last path component, e.g. "/assets/Normal.pgn" gives "Normal.pgn". */
    public static String getFileName(String path) {
        // With no slash lastIndexOf gives -1, so the whole string comes back.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static String readFile(String path) throws IOException {
        return StreamUtils.readStream(new FileInputStream(path));
    }

    public static long getFileSize(String path) {
        // File.length returns 0 for a missing file, so 0 does not tell an empty file from an
        // absent one.
        return new File(path).length();
    }

    public static boolean inspectPath(String path) {
        // A null path gives false rather than an exception.
        return path != null && new File(path).exists();
    }

    /** Number of games in a PGN file, counted by their [Event tags. */
    public static int countGamesInFile(String path) throws IOException {
        int count = 0;
        // FileReader decodes with the platform's default charset.
        BufferedReader reader = new BufferedReader(new FileReader(path));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Only lines that start with the tag at column 0 count: leading spaces, or a byte
                // order mark read as the first character of the file, make that game's tag miss.
                if (line.startsWith("[Event ")) {
                    count++;
                }
            }
        } finally {
            // Closed in finally, so an IOException in the middle of the file still releases the
            // reader before it propagates.
            reader.close();
        }
        return count;
    }

    /** Java serialization of a Serializable object; null when it cannot be written. */
    public static byte[] serialize(Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // A non-Serializable object throws NotSerializableException, an IOException, and the
            // method returns null.
            out.writeObject(object);
            // Closing before toByteArray flushes the object stream's buffer; reading the bytes
            // first could return an incomplete stream.
            out.close();
            return bytes.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Reverse of serialize; null for null bytes or bytes that cannot be read. */
    public static Object deserialize(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            try {
                return in.readObject();
            } finally {
                // The inner finally closes the stream even when readObject throws; the outer catch
                // then turns the error into null.
                in.close();
            }
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte setFlag(byte flag, byte flags) {
        // Flag first, set second: setFlag(4, 2) gives 6, and the caller must keep the returned
        // byte.
        return (byte) (flags | flag);
    }

    public static byte clearFlag(byte flag, byte flags) {
        // clearFlag(4, 6) gives 2; clearing a flag that is not set leaves the set unchanged.
        return (byte) (flags & ~flag);
    }

    /**
     * True while the flag is not set: PuzzleController sets flag 4 when a puzzle (or its next
     * move) comes up, and its first hint must then show the from-square; flag 2 is set on a
     * puzzle not tried before, whose first result counts into totalCount.
     */
    public static boolean isFlagClear(byte flag, byte flags) {
        // With flags 6, isFlagClear(4, 6) is false and isFlagClear(1, 6) is true.
        return (flags & flag) == 0;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A phone-sized screen, narrower than 600dp. */
    public static boolean isCompactScreen(Context context) {
        // smallestScreenWidthDp does not change with rotation, so the answer is the same in
        // portrait and landscape.
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    /**
     * Reduces a move to its target square and promotion piece, in lower case, so that an engine's
     * coordinate move and the same move in algebraic notation compare equal: "g1f3" and "Nf3"
     * give "f3", "e7e8q" and "e8=Q+" give "e8q".
     */
    public static String normalizeMove(String move) {
        String m = move.trim();
        // Scans backwards, so the last letter-digit pair wins: in "g1f3" i starts at 2 and finds
        // "f3" before reaching "g1"; strings shorter than two characters skip the loop.
        for (int i = m.length() - 2; i >= 0; i--) {
            char file = m.charAt(i);
            char rank = m.charAt(i + 1);
            // Trace of "e8=Q+": i = 3 ("Q+") and i = 2 ("=Q") fail, i = 1 fails because '8' is not
            // a file, and i = 0 matches "e8".
            if (file >= 'a' && file <= 'h' && rank >= '1' && rank <= '8') {
                StringBuilder sb = new StringBuilder().append(file).append(rank);
                // Only characters after the square are searched, and only the first piece letter
                // is taken; "Qxd8" gives "d8" because its Q comes before the square.
                for (int j = i + 2; j < m.length(); j++) {
                    char c = m.charAt(j);
                    if ("QRBNqrbn".indexOf(c) >= 0) {
                        sb.append(Character.toLowerCase(c));
                        break;
                    }
                }
                return sb.toString();
            }
        }
        // Nothing square-like was found, so castling written as "O-O" comes back trimmed but
        // otherwise unchanged.
        return m;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package the package manager does
            // not know, and that case maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Comma-separated. */
    public static String join(List<String> items) {
        // No spaces are added; an empty list gives an empty string.
        return TextUtils.join(",", items);
    }

    /** Id of the signed-in user, null when nobody is signed in. */
    public static String getUserId(Context context) {
        FirebaseUser user = MyApplication.getCurrentUser(context);
        // The uid, not the email, identifies the user.
        return user != null ? user.getUid() : null;
    }

    /** Id of this installation. */
    public static String getClientId(Context context) {
        // Settings.Secure.ANDROID_ID, read through the content resolver.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** Usage counts are logged for users of the free version. */
    public static boolean shouldLogUsage(Context context) {
        return !isFullVersion();
    }

    /** priority is a NotificationCompat priority (0 = default). */
    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createNotificationChannel(Context context, int priority, int titleRes,
                                                                int descriptionRes, String channelId) {
        // Notification priorities run from -2 to 2 and channel importances from 1 to 5, with 3 as
        // the default, so the sum maps 1 to 4 (high), -1 to 2 (low) and 2 to 5 (max). The channel
        // is only built: the caller must register it, and may only call this at API level O or
        // newer.
        NotificationChannel channel = new NotificationChannel(channelId, context.getString(titleRes),
                NotificationManager.IMPORTANCE_DEFAULT + priority);
        channel.setDescription(context.getString(descriptionRes));
        return channel;
    }

    /** Store page of packageName, with the calling app and screen as referrer. */
    public static Uri buildStoreUri(String packageName, String callerPackage, String source) {
        return new Uri.Builder().scheme("market").authority("details")
                .appendQueryParameter("id", packageName)
                .appendQueryParameter("referrer", "utm_source=" + callerPackage + "&utm_campaign=" + source)
                .build();
    }

    /** Opens the position in the analysis app; throws ActivityNotFoundException when it is missing. */
    public static void analyzePosition(Activity activity, String fen, boolean flipped, int color) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.dorvinex.analysis");
        intent.setType("text/plain");
        // The FEN travels as EXTRA_TEXT, with orientation and colour as extras; setPackage keeps
        // the intent from reaching any other app.
        intent.putExtra(Intent.EXTRA_TEXT, fen);
        intent.putExtra("flipped", flipped);
        intent.putExtra("color", color);
        activity.startActivity(intent);
    }

    /** Opens the link in an app that handles it, other than a browser (ActivityNotFoundException if none). */
    public static void openUrl(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // With this flag the system starts only a non-browser handler, hence the exception when
        // browsers are the only match.
        intent.addFlags(Intent.FLAG_ACTIVITY_REQUIRE_NON_BROWSER);
        activity.startActivity(intent);
    }

    public static void openUrlInBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        // Without that flag here, a browser may handle the link.
        activity.startActivity(intent);
    }
}
