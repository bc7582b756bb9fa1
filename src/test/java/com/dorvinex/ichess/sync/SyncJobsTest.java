/*
 * Runs the app's sign-in, sync, push-message, version-check and remote-settings paths against
 * AppServerStub, an HTTP server that setUp starts on the port named by the ichess.server system
 * property. Each test begins signed out, with Firebase reset by TestApp.init and a fixed
 * ANDROID_ID. tearDown signs out, resets Robolectric's paused AsyncTask state and stops the
 * server. Background work is awaited with until, which polls a condition while idling the main
 * looper; drainRequests builds on it to wait for RequestSender. post seeds the server through its
 * own HTTP endpoints, so a test can set up what a later sync or settings fetch receives.
 */
package com.dorvinex.ichess.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvinex.common.puzzles.TestApp;
import com.dorvinex.common.util.RequestSender;
import com.dorvinex.ichess.PGNFile;
import com.dorvinex.ichess.db.DatabaseHelper;
import com.dorvinex.ichess.db.PgnFileDao;
import com.dorvinex.ichess.db.ScoreVO;
import com.dorvinex.ichess.gcm.MyFcmListenerService;
import com.dorvinex.ichess.loader.GameLoader;
import com.dorvinex.ichess.ui.HomeActivity;
import com.dorvinex.ichess.ui.LoginActivity;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.messaging.RemoteMessage;
import com.google.protobuf.ByteString;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import app.account.proto.UserProfile;
import app.sync.proto.scores.ScoreCard;
import app.sync.proto.scores.ScoreCardList;
import app.resources.ViewIds;
import app.settings.SettingsLoader;
import server.AppServerStub;

/** The jobs of sign-in, sync, push messages, version check and settings, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {

    /**
     * The one account email used for signing in, looking up profiles and seeding the server.
     */
    private static final String EMAIL = "ann@example.org";
    private Context context;
    private SharedPreferences prefs;
    private AppServerStub server;
    /**
     * The server takes the current set version from this temporary file, so tests write a number
     * into it.
     */
    private File versionFile;

    @Before
    public void setUp() throws Exception {
        // The app's servers are read once from ichess.server: the stand-in listens where it points.
        String url = System.getProperty("ichess.server");
        // The app reads the property once per process. The first test picks a free port and later
        // tests reuse it, so the server binds the same port every time.
        if (url == null) {
            // Opening a ServerSocket on port 0 lets the OS pick a free port. The socket closes
            // before the server binds that port.
            try (ServerSocket free = new ServerSocket(0)) {
                url = "http://127.0.0.1:" + free.getLocalPort() + "/";
            }
            System.setProperty("ichess.server", url);
        }
        versionFile = File.createTempFile("ver", ".txt");
        server = new AppServerStub(URI.create(url).getPort(), versionFile);
        server.start();

        context = TestApp.init();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The uploaded profile must report "device-1" as its client id.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // Drops any user left by an earlier test in this sandbox. The idle runs any work the
        // sign-out posted.
        FirebaseAuth.getInstance().signOut();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        FirebaseAuth.getInstance().signOut();
        // Undoes an executor override, such as the inline one in the version-check test, so it
        // does not reach the next test.
        ShadowPausedAsyncTask.reset();
        server.stop();
        versionFile.delete();
    }

    private void until(BooleanSupplier done) throws InterruptedException {
        // Polls up to 250 times, 20 ms apart (about 5 s), running main-looper tasks each round so
        // results posted from background threads arrive. If the condition is still false,
        // assertTrue fails the test.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void signIn() {
        // Makes the fixed account the current FirebaseAuth user without going through any screen.
        FirebaseAuth.getInstance().signInWithCredential(new AuthCredential("uid-7", EMAIL, "Ann", null));
    }

    private void post(String path, byte[] body) throws Exception {
        // A 200 is required, so a failed seed stops the test here and not at a later, less clear
        // assertion.
        HttpURLConnection post = (HttpURLConnection) new URL(server.getUrl() + path).openConnection();
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        // Closing the stream finishes the body before getResponseCode waits for the reply.
        try (OutputStream out = post.getOutputStream()) {
            out.write(body);
        }
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void googleSignInSignsInUploadsProfileAndQueuesTheSync() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(ViewIds.btnGoogle).performClick();
        // The Google button starts the sign-in screen for a result, and the test answers it with
        // an account built from JSON.
        Intent googleScreen = shadowOf(login).getNextStartedActivityForResult().intent;
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"email\":\"" + EMAIL
                + "\",\"displayName\":\"Ann\",\"expirationTime\":\"" + (System.currentTimeMillis() / 1000 + 3600)
                + "\",\"obfuscatedIdentifier\":\"o\",\"grantedScopes\":[\"email\"]}");
        shadowOf(login).receiveResult(googleScreen, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        // The login screen finishes only once the whole sign-in has completed, which happens in
        // the background, so this waits for it.
        until(login::isFinishing);

        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The Firebase user takes its uid and display name from the Google account.
        assertEquals("g-42", user.getUid());
        assertEquals("Ann", user.getDisplayName());
        // The profile upload happens in the background, so this polls the server until it holds a
        // profile for this package and email.
        until(() -> server.getUserProfile(context.getPackageName(), EMAIL) != null);
        UserProfile profile = server.getUserProfile(context.getPackageName(), EMAIL);
        assertEquals("g-42", profile.getUid());
        assertEquals("device-1", profile.getClientId());
        // the sync job is queued
        assertEquals(9998, context.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());
    }

    @Test
    public void laterClosesAndSkipsNextTimeAndSignOutClearsTheUser() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Skipping closes the screen and records the skip, so the next start closes at once.
        login.findViewById(ViewIds.btnSignInLater).performClick();
        assertTrue(login.isFinishing());
        // once skipped, the screen closes at its next start
        assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());

        signIn();
        // A last_version_check of now keeps this start from checking the version again, as the
        // version-check test shows.
        prefs.edit().putLong("last_version_check", System.currentTimeMillis()).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The login/logout menu item signs the current user out.
        shadowOf(home).clickMenuItem(ViewIds.menu_login_logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void loginScreenComesBackAfterFourSkippedStarts() {
        // One skip covers four later starts, each finishing at once; the fifth start shows the
        // screen again.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(ViewIds.btnSignInLater).performClick();
        for (int i = 0; i < 4; i++) {
            assertTrue(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
        }
        assertFalse(Robolectric.buildActivity(LoginActivity.class).setup().get().isFinishing());
    }

    @Test
    public void launcherStartAboveOtherScreensFinishes() {
        // A launcher start of a screen that is not the task root finishes at once instead of
        // stacking another login screen.
        ActivityController<LoginActivity> start = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        shadowOf(start.get()).setIsTaskRoot(false);
        assertTrue(start.setup().get().isFinishing());
    }

    @Test
    public void failedUploadsKeepTheChangesForTheNextSync() throws Exception {
        signIn();
        PgnFileDao dao = new PgnFileDao();
        // The row is found by its f_n column. Saving the changed grid leaves it matching dty= 1,
        // the rows still to upload.
        PGNFile normal = dao.loadFiles(context, "f_n = 'Normal'")[0];
        normal.detailsGrid[0] = 1;
        DatabaseHelper helper = new DatabaseHelper(context);
        dao.updateFile(helper.getWritableDatabase(), normal);
        helper.close();

        // With the server stopped, the upload cannot connect, and the row must still match dty= 1
        // afterwards.
        server.stop(); // unreachable
        new SyncAdapterService().performSync(context, 1);
        // Waits for the requests performSync handed to RequestSender before the row is checked.
        drainRequests();
        assertEquals(1, dao.loadFiles(context, "dty= 1").length);

        // A server on the same port that answers 503 to everything: a reachable but failing server
        // must also leave the row marked.
        HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                URI.create(server.getUrl()).getPort()), 0);
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(503, -1);
            exchange.close();
        });
        busy.start();
        new SyncAdapterService().performSync(context, 1);
        drainRequests();
        busy.stop(0);
        assertEquals(1, dao.loadFiles(context, "dty= 1").length);
    }

    /** Waits until the requests sent so far have run and handed back their results. */
    private void drainRequests() throws InterruptedException {
        // The marker request does nothing in the background; setting done in onPostExecute is what
        // until waits for. This relies on RequestSender finishing requests in the order they were
        // sent.
        AtomicBoolean done = new AtomicBoolean();
        RequestSender.send(new RequestSender.RequestCallback() {
            public Object doInBackground(Object... args) {
                return null;
            }

            public void onPostExecute(Object result) {
                done.set(true);
            }
        });
        until(done::get);
    }

    @Test
    public void solvedPuzzlesGoUpAndComeBackToAFreshInstall() throws Exception {
        signIn();
        // The five counters come back as solved 3, hints 2, failed 1, total_count 1 and attempts
        // 4, in argument order.
        GameLoader.saveStats(context, 3, 2, 1, 1, 4);
        PgnFileDao dao = new PgnFileDao();
        PGNFile normal = dao.loadFiles(context, "f_n = 'Normal'")[0];
        // The grid, lastGame and score slot 0 are changed, so the row has something to upload.
        normal.detailsGrid[0] = 1;
        normal.detailsGrid[1] = 2;
        normal.lastGame = 3;
        normal.scores[0] = new ScoreVO(40, 0, 1, 1);
        DatabaseHelper helper = new DatabaseHelper(context);
        dao.updateFile(helper.getWritableDatabase(), normal);
        helper.close();

        new SyncAdapterService().performSync(context, 1);
        // The upload counts as done only when no row matches dty= 1 and ls_sy_ky has been stored,
        // so this waits for both.
        until(() -> dao.loadFiles(context, "dty= 1").length == 0 && prefs.contains("ls_sy_ky"));

        // a fresh install, signed in as the same user
        FirebaseAuth.getInstance().signOut();
        // Deleting ichess.db and clearing preferences make a fresh install. The next database open
        // recreates the bundled rows, which is why Normal can be loaded again below.
        context.deleteDatabase("ichess.db");
        prefs.edit().clear().commit();
        signIn();
        // This pull must restore the counters into preferences and Normal's grid and lastGame,
        // leaving no row marked dty= 1.
        new SyncAdapterService().performSync(context, 2);

        assertEquals(3, prefs.getInt("solved", 0));
        assertEquals(2, prefs.getInt("hints", 0));
        assertEquals(1, prefs.getInt("failed", 0));
        assertEquals(1, prefs.getInt("total_count", 0));
        assertEquals(4, prefs.getInt("attempts", 0));
        PGNFile back = dao.loadFiles(context, "f_n = 'Normal'")[0];
        assertArrayEquals(normal.detailsGrid, back.detailsGrid);
        assertEquals(3, back.lastGame);
        assertEquals(0, dao.loadFiles(context, "dty= 1").length);
    }

    @Test
    public void syncedProgressShowsOnTheOpenHomeScreen() throws Exception {
        // Seeds the server with progress for Normal.pgn (a six-byte grid, last position 4) before
        // any sync runs.
        post("datasync/puzzledetails?pkg=" + context.getPackageName() + "&email=" + EMAIL, ScoreCardList.newBuilder()
                .addCards(ScoreCard.newBuilder().setFileName("Normal.pgn").setFileKey("normal.pgn")
                        .setProgress(ByteString.copyFrom(new byte[]{1, 2, 1, 0, 0, 0})).setLastPosition(4))
                .build().toByteArray());
        signIn();
        prefs.edit().putLong("last_version_check", System.currentTimeMillis()).commit();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Keeps the first grid cell's TextView from before the sync, so the assertion proves the
        // open screen updated that view.
        TextView normal = ((GridView) home.findViewById(ViewIds.gridview)).getChildAt(0).findViewById(ViewIds.tvPercent);

        new SyncAdapterService().performSync(context, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2 / 6", normal.getText().toString());
    }

    @Test
    public void pushMessagePostsOnceWithItsLink() {
        // create() runs the service's onCreate before messages are delivered.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        Bundle data = new Bundle();
        // A type "2" message with message_id m-1, whose action link becomes the notification's
        // data.
        data.putString("t", "2");
        data.putString("message", "{\"title\":\"New set\",\"message\":\"Mates in two\","
                + "\"action\":\"https://example.org/sets/7\",\"message_id\":\"m-1\"}");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        ShadowNotificationManager shadow = shadowOf(manager);

        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadow.size());
        Notification notification = shadow.getAllNotifications().get(0);
        assertNotNull(manager.getNotificationChannel(notification.getChannelId()));
        assertEquals("https://example.org/sets/7",
                shadowOf(notification.contentIntent).getSavedIntent().getDataString());

        // After cancelAll the same message_id posts nothing, so an id once shown is remembered.
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadow.size());
    }

    @Test
    public void pushMessagesWithoutAnIdAreAllShown() {
        // Without t and without message_id, the second copy after cancelAll is posted again,
        // leaving one notification.
        MyFcmListenerService service = Robolectric.buildService(MyFcmListenerService.class).create().get();
        Bundle data = new Bundle();
        data.putString("message", "{\"title\":\"Tip\",\"message\":\"Try the master set\","
                + "\"action\":\"https://example.org/sets\"}");
        NotificationManager manager = context.getSystemService(NotificationManager.class);

        service.onMessageReceived(new RemoteMessage(data));
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(1, shadowOf(manager).size());
    }

    /**
     * The launcher's start checks the version (HomeActivity, PgnOpener.startVersionCheck). The
     * opener keeps the first HomeActivity of the process, and app statics live as long as
     * Robolectric's sandbox, which all tests of one configuration share. A configuration of its
     * own (the stand-in server's package instrumented, which changes nothing it runs) gives this
     * test a sandbox of its own: its first start is the app's first.
     */
    @Test
    @Config(instrumentedPackages = "server")
    public void versionCheckFlagsANewerVersionAtMostOnceADay() throws Exception {
        // Runs AsyncTasks inline, so the version check finishes inside setup().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the check ends within the start
        // The server reports 3 and the stored version is 2, but the last check was just now, so no
        // check runs and no flag is set.
        Files.write(versionFile.toPath(), "3".getBytes());
        long now = System.currentTimeMillis();
        prefs.edit().putLong("online_pgn_version", 2).putLong("last_version_check", now).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertFalse(prefs.getBoolean("new_pgn_available", false));

        // 25 hours ago is more than a day, so the check runs, finds 3 above the stored 2, sets the
        // flag and stores 3.
        prefs.edit().putLong("last_version_check", now - 25 * 60 * 60 * 1000L).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertTrue(prefs.getBoolean("new_pgn_available", false));
        assertEquals(3, prefs.getLong("online_pgn_version", 0));

        // The server now reports 4, but the check has just run, so the stored version stays 3.
        Files.write(versionFile.toPath(), "4".getBytes());
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertEquals(3, prefs.getLong("online_pgn_version", 0));
    }

    @Test
    public void settingsComeForTheSignedInUserOnly() throws Exception {
        AtomicReference<String> answer = new AtomicReference<>();
        // While signed out the call yields no answer. The 100 ms wait and the idle give any late
        // callback time to show up.
        SettingsLoader.loadSettings(context.getPackageName(), answer::set);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(answer.get());

        // Seeds settings JSON for this package and email.
        post("getsettings?packageName=" + context.getPackageName() + "&emailId=" + EMAIL,
                "{\"board\":\"green\"}".getBytes());

        signIn();
        // Once signed in, the same call returns the seeded JSON. trim drops any whitespace around
        // it.
        SettingsLoader.loadSettings(context.getPackageName(), answer::set);
        until(() -> answer.get() != null);
        assertEquals("{\"board\":\"green\"}", answer.get().trim());
    }
}
