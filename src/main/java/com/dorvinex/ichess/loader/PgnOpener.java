/*
 * Opens PGN game files from the home screen and keeps the bookkeeping around them. It records the
 * last opened path in default shared preferences, finds a file's row in the home grid cursor,
 * deletes rows from the pgn_details table, and runs a background check for a newer online PGN
 * version. openNewFile builds an empty PGNFile and passes it to openPgn. openPgn cancels any game
 * loading, then either launches MainBoard with the game placed in GameHolder or, when the file is
 * missing, opens MigrateActivity or shows a toast. One shared instance is kept, and cancelLoad
 * with the public running and task fields lets callers stop a BackgroundTask.
 */
package com.dorvinex.ichess.loader;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.dorvinex.common.util.PrefsUtil;
import com.dorvinex.ichess.BackgroundTask;
import com.dorvinex.ichess.PGNFile;
import com.dorvinex.ichess.db.DatabaseHelper;
import com.dorvinex.ichess.db.GameHolder;
import com.dorvinex.ichess.db.ScoreVO;
import com.dorvinex.ichess.ui.HomeActivity;
import com.dorvinex.ichess.ui.HomeGridAdapter;
import com.dorvinex.ichess.ui.MainBoard;
import com.dorvinex.ichess.ui.MigrateActivity;
import com.dorvinex.ichess.ui.ScoreCardActivity;
import com.dorvinex.ichess.util.AnalyticsHelper;
import com.dorvinex.ichess.util.Constants;

import app.resources.StringRes;

import app.util.AppAnalytics;

import java.io.File;
import java.util.HashMap;

public class PgnOpener {

	/**
	 * Cuts the file name at its first dot, not its last, so "open.main.pgn" gives "open"; a name
	 * with no dot is returned whole.
	 */
	public static String stripExtension(String fileName) {
		String name = AppAnalytics.getFileName(fileName);
		int index = name.indexOf('.');
		if (index > -1)
			return name.substring(0, index);
		return name;
	}

	/**
	 * Created on the first getInstance call and never replaced, so it keeps the first HomeActivity
	 * it was given.
	 */
	private static PgnOpener instance;
	private final HomeActivity activity;

	public boolean running;
	public BackgroundTask task;

	private PgnOpener(HomeActivity activity) {
		this.activity = activity;
	}

	/**
	 * Later calls ignore their activity argument and return the instance built around the first
	 * one.
	 */
	public static PgnOpener getInstance(HomeActivity activity) {
		if (instance == null)
			instance = new PgnOpener(activity);
		return instance;
	}

	/**
	 * Writes only when the path differs from the stored value, which avoids a preferences commit
	 * when the same file is reopened.
	 */
	public static void saveLastUsed(String filePath, Context context) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		String lastUsed = preferences.getString("last_used", null);

		if (!filePath.equals(lastUsed)) {
			SharedPreferences.Editor edit = preferences.edit();
			edit.putString("last_used", filePath);
			PrefsUtil.saveEditor(edit);
		}
	}

	/**
	 * On API 11 and above the task goes to the shared thread pool so it runs in parallel; older
	 * platforms run execute, which was already parallel there.
	 */
	public void startVersionCheck() {
		VersionCheckTask checkTask = new VersionCheckTask(PgnOpener.this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			checkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			checkTask.execute();
		}
	}

	/**
	 * Runs at most one network check per day and only updates preferences; it returns nothing and
	 * has no UI step.
	 */
	public static class VersionCheckTask extends AsyncTask<String, Long, String> {

		HomeActivity activity;

		public VersionCheckTask(PgnOpener opener) {
			activity = opener.activity;
		}

		@Override
		protected String doInBackground(String... params) {
			long currentTimeMillis = System.currentTimeMillis();

			SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(activity);

			// Starts from 0 when no check has been stored, so the first run always passes the
			// 24-hour test.
			long timeDiff = System.currentTimeMillis()
					- preferences.getLong("last_version_check", 0);

			// 24 * 60 * 60 * 1000 is 86,400,000 ms; a check 23 hours after the last one is
			// skipped.
			if (timeDiff > 24 * 60 * 60 * 1000) {
				StringBuilder builder = new StringBuilder(9);
				char[] chars = { 't', 'x', 't', '.', 'r', 'e', 'v' };

				// Appends the characters from the last index back to the first, so the builder
				// holds the array reversed.
				for (int i = 6; i >= 0; i--)
					builder.append(chars[i]);

				String url = new String(Constants.BASE_URL) + builder.toString();

				HashMap<String, Long> requestJson = HttpUtil.requestJson(url);
				if (requestJson != null) {
					Long version = requestJson.get("version");
					if (version != null) {
						SharedPreferences.Editor editor = preferences.edit();
						long oldVersion = preferences.getLong("online_pgn_version", 0);
						// The flag is set only for a strictly higher version; an equal or lower
						// one leaves both keys unchanged.
						if (oldVersion < version) {
							editor.putLong("online_pgn_version", version);
							editor.putBoolean("new_pgn_available", true);
						}
						// The time is stored only when a version came back, so a failed request or
						// a reply without a version is retried on the next run.
						editor.putLong("last_version_check", System.currentTimeMillis());
						PrefsUtil.saveEditor(editor);
					}
				}
			}
			return null;
		}
	}

	/**
	 * Clears running first so a task that checks the flag can stop, then interrupts the task only
	 * while it is in the RUNNING state.
	 */
	public void cancelLoad() {

		running = false;
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING)
			task.cancel(true);

	}

	public void deletePgnDetails(Context ctx, long rowId) {
		SQLiteOpenHelper helper = null;

		// The helper is closed in finally, so the database is released even when the delete
		// throws.
		try {
			helper = new DatabaseHelper(ctx);
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete("pgn_details", "rowid=?",
					new String[] { String.valueOf(rowId) });
		} finally {
			if (helper != null)
				helper.close();
		}
	}

	public void openScoreCard(View view, HomeActivity activity) {
		Intent intent = new Intent(activity, ScoreCardActivity.class);
		activity.startActivity(intent);
	}

	public int indexOfFile(String filePath, HomeGridAdapter adapter) {
		return findRowByPath(adapter, filePath);
	}

	/**
	 * A game with an id above 3 must exist on disk; for ids of 3 or less the disk check is skipped
	 * and the game is always treated as present.
	 */
	public void openPgn(String filePath, HomeActivity activity, PGNFile pgnFile, boolean isNew,
			boolean autoLoaded) {
		AnalyticsHelper.logError("HC hLF " + filePath + " pgnfile " + pgnFile +
				" auto " + autoLoaded + " isnew " + isNew);

		boolean exists = true;

		if (pgnFile.id > 3 && !new File(filePath).exists())
			exists = false;

		GameLoader.cancelLoading();

		// The game goes to MainBoard through the GameHolder singleton rather than the intent, and
		// the result comes back under request code 14.
		if (exists) {

			Intent intent = new Intent(activity, MainBoard.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("isnew", isNew);
			GameHolder.getInstance().game = pgnFile;
			intent.putExtra("atlded", autoLoaded);
			activity.startActivityForResult(intent, 14);
			PgnOpener.saveLastUsed(filePath, activity);
		} else {
			// A missing file with the analytics extension is sent to MigrateActivity with its name
			// plus ".pgn"; any other missing path only shows the not-found toast.
			if (filePath.endsWith(AnalyticsHelper.getFileExtension())) {
				Intent intent = new Intent(activity, MigrateActivity.class);
				intent.putExtra("p1", pgnFile.fileName + ".pgn");
				activity.startActivity(intent);
			} else {
				activity.showToastMessage(
						activity.getString(StringRes.pgn_not_found_1,
								filePath), Toast.LENGTH_LONG);
			}
		}
	}

	public int findRowByPath(HomeGridAdapter adapter, String absolutePath) {
		// The scan leaves the adapter's cursor at the matched row, or past the last row when
		// nothing matches.
		Cursor cursor = adapter.getCursor();
		if (cursor != null && cursor.moveToFirst()) {
			do {
				// Only rows with the columns of HomeActivity.projection are sets.
				// Returns the position of the first row matching the path, or -1.
				if (cursor.getColumnCount() == HomeActivity.projection.length) {
					String rowPath = cursor
							.getString(cursor
							.getColumnIndex("file_path"));
					if (rowPath.equals(absolutePath)) {
						return cursor.getPosition();
					}
				}
			} while (cursor.moveToNext());
		}
		return -1;
	}

	/**
	 * The file name must contain a dot, since indexOf returning -1 would make substring throw.
	 */
	public void openNewFile(String filePath,
			HomeActivity activity) {
		PGNFile pgnFile = new PGNFile();
		pgnFile.filePath = filePath;
		pgnFile.detailsGrid = new byte[0];
		pgnFile.scores = new ScoreVO[0];
		String fileName = AppAnalytics.getFileName(filePath);
		pgnFile.fileName = fileName.substring(0, fileName.indexOf('.'));
		openPgn(filePath, activity, pgnFile, true, false);
	}

}
