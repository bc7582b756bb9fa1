/*
 * Application class that sets up process-wide services. After onCreate returns, it posts
 * initServices to the main thread, which in turn builds the image loader singleton, logs the
 * Firebase instance id, sets an analytics user property, subscribes non-full versions to a push
 * topic, logs a file count, reports settings once and creates notification channels. Its public
 * static fields are process-wide state that other classes read and write.
 */
package com.dorvinex.ichess;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.ViewConfiguration;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvinex.common.billing.util.BillingHelper;
import com.dorvinex.common.util.EditorUtil;
import com.dorvinex.ichess.util.AnalyticsHelper;
import com.dorvinex.ichess.util.Constants;
import com.squareup.picasso.Picasso;

import app.resources.StringRes;

import app.util.AppAnalytics;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyApplication extends MultiDexApplication {

	public  BillingHelper billing;
	/**
	 * Static, so it lives as long as the process and is shared by every component that uses it.
	 */
	public static Map sharedCache = new HashMap();
	public static boolean adsEnabled;
	public static boolean pendingLaunch;
	/**
	 * Assigned in onCreate before initServices is posted, so reportSettings can send events with
	 * it.
	 */
	private Context appContext;
	public static int lastPuzzleIndex=-1;
	public String userToken;
	public MyApplication(){

	}

	/**
	 * Sends the settings only while "sett_changed" is true, and that flag defaults to true, so the
	 * first run always reports and later runs report only after something sets the flag again. The
	 * flag is then cleared.
	 */
	private void reportSettings() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		if (pref.getBoolean("sett_changed", true))
		{
			String sortBy = String.valueOf(pref.getInt("home_sort", 0));
			String autoLoadPuzzle = String.valueOf(pref.getBoolean("msg_puzzle_auto_loaded", true));
			String sRandom = String.valueOf( pref.getBoolean("key_random",false));
			String sAutoNext = String.valueOf(pref.getBoolean("key_auto_next", true));
			String sMultiMoves = String.valueOf(pref.getBoolean("key_multi_move", true));
			String sHideHint = String.valueOf(pref.getBoolean("key_hide_hint", false));
			String sBoardColor = pref.getString("key_color", "0");
			String sCoords = String.valueOf( pref.getBoolean("key_coordinates", false));
			String sBoardTheme = pref.getString("key_board_theme", Constants.DEFAULT_BOARD_THEME);
			String sBoardRotation = pref.getString("key_board_rotation", ""+0);
			String sSound = String.valueOf(pref.getBoolean("key_sound", true));
			String sSidetoPlay = pref.getString("key_side_to_play", "0");
			String sPuzzleOfDay = String.valueOf(pref.getBoolean("key_puzzle_of_the_day", true));
			// keys and val are paired by position, not by the order the prefs were read: keys[4]
			// "autoLoadPuzzle" pairs with val[4] autoLoadPuzzle. Both arrays must stay the same
			// length and order.
			String[] keys = new String[]{"sortby","random", "autoNext", "multiMoves",
					"autoLoadPuzzle", "hideHint", "boardColor", "coords", "theme", "rotation", "sound", "sidetoplay","puzzleOfTheDay"};
			String[] val = new String[]{sortBy,sRandom,sAutoNext,sMultiMoves,autoLoadPuzzle,sHideHint,sBoardColor,sCoords,sBoardTheme,sBoardRotation,sSound,sSidetoPlay,sPuzzleOfDay};
			AppAnalytics.sendEvent(appContext, "Settings", keys, val);
			SharedPreferences.Editor edit = pref.edit();
			edit.putBoolean("sett_changed", false);
			EditorUtil.apply(edit);
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs right after the base context is attached and before onCreate, so classes in
		// secondary dex files can load from then on.
		MultiDex.install(this);
	}

	/**
	 * Returns the signed-in Firebase user, or null when nobody is signed in.
	 */
	public static FirebaseUser getCurrentUser(Context context)
	{
		FirebaseAuth auth = FirebaseAuth.getInstance();
		return auth.getCurrentUser();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		disablePermanentMenuKey();
		appContext = getApplicationContext();
		// A Handler created here is bound to the main looper, so the post defers initServices
		// until after onCreate returns, but still on the main thread.
		Handler handler = new Handler();
		handler.post(new Runnable() {
			@Override
			public void run() {
				initServices();
			}
		});
	}


	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so
	 * hasPermanentMenuKey() reports no hardware menu key and action bars show an overflow menu.
	 * Any exception, such as the field being absent, is ignored.
	 */
	void disablePermanentMenuKey(){
		try{
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if(menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		}
		catch(Exception ex) {}
	}

	public void initServices() {

		// An IllegalStateException from any step in this block skips the rest of the block, but
		// the topic subscription, logging, settings report and channels below still run.
		try {
			Picasso.Builder builder = new Picasso.Builder(this);
			Picasso picasso = builder.build();
			Picasso.setSingletonInstance(picasso);

			FirebaseInstanceId firebaseInstanceId= FirebaseInstanceId.getInstance();
			if (firebaseInstanceId != null)

			{
				String token=firebaseInstanceId.getId();
				AnalyticsHelper.logError("MA token " + token + " cupid " + AppAnalytics.getUserId(getApplicationContext()));
			}

			FirebaseAnalytics analytics =FirebaseAnalytics.getInstance(this);
			analytics.setUserProperty("app_id","IC");


		} catch (IllegalStateException ex) {
		}

		// Only builds that are not the full version subscribe to a topic named after the package.
		if (!AnalyticsHelper.isFullVersion()) {
			String packageName = getPackageName();
			FirebaseMessaging.getInstance().subscribeToTopic(packageName);
		}

		if (AppAnalytics.shouldLogUsage(getApplicationContext())) {
			File filesDir = getFilesDir();
			// Counts every entry in the files directory, subdirectories included, and uses 0 when
			// the directory is missing or cannot be listed.
			int pgnCount = filesDir == null || !filesDir.exists() || filesDir.list() == null ? 0 : filesDir.list().length;
			AnalyticsHelper.logEvent("", "Cheapo", "PuzzleCount", this, String.valueOf(pgnCount));
		}

		reportSettings();
		createNotificationChannels();

	}

	private void createNotificationChannels() {
		// Notification channels exist only from Android 8.0 (API 26).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Create channel to show notifications.
			Context context = getApplicationContext();
			if (context != null) {
				List<NotificationChannel> channels = new ArrayList<>();
				channels.add(AppAnalytics.createNotificationChannel(getApplicationContext(), 0, StringRes.msg_channel_title, StringRes.msg_channel_description,
						"com.dorvinex.ichess.alerts"));
				channels.add(AppAnalytics.createNotificationChannel(getApplicationContext(), 0, StringRes.msg_channel_puzzle_title, StringRes.msg_channel_puzzle_description,
						"com.dorvinex.puzzle.channel"));
				NotificationManager notificationManager =
						getSystemService(NotificationManager.class);
				notificationManager.createNotificationChannels(channels);
			}
		}
	}
}
