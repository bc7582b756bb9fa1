/*
 * Creates and migrates the SQLite database "ichess.db", whose one table pgn_details holds a row
 * per PGN file. On a new file, onCreate builds the table at its current shape and seeds three rows
 * that point at bundled asset files. On an older database, onUpgrade runs every migration step
 * above the stored version in ascending order. The version number, the column list in
 * createPgnTable, the positional inserts and the upgrade steps must agree, so a new column needs
 * changes in all four.
 */
package com.dorvinex.ichess.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import com.dorvinex.common.util.EditorUtil;
import com.dorvinex.ichess.loader.PgnOpener;
import com.dorvinex.ichess.util.AnalyticsHelper;

import java.io.File;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Counts for the three seeded rows, indexed by rowid minus one: rowid 1 gets 6, and rowids 2
     * and 3 get 3.
     */
    private final static int[] GAME_COUNTS = {6, 3, 3};


    /**
     * Needed only by the preference and file steps of the upgrade.
     */
    private final Context context;

    public DatabaseHelper(Context context) {
        // SQLiteOpenHelper calls onCreate for a new file, or onUpgrade when the stored version is
        // below 10.
        super(context, "ichess.db", null, 10);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createPgnTable(database);
        insertDefaultFiles(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        // Versions below 2 are rebuilt from scratch; the return skips the later steps because
        // onCreate already yields the newest table.
        if (oldVersion < 2) {
            database.execSQL("drop table " + "level_details");
            onCreate(database);
            return;
        }
        // The ifs are not chained with else, so an old database passes through each later step in
        // turn: a database at version 6 runs the steps for 7, 8, 9 and 10.
        if (oldVersion < 4)
            deleteEmptyRows(database);
        if (oldVersion < 5) {
            resetGameCounts(database);
            markWhatsNewShown();
        }
        if (oldVersion < 6) {
            database.execSQL("ALTER TABLE "
                    + "pgn_details"
                    + " ADD COLUMN l_u INTEGER");

            // Seconds since the epoch, the same unit as the l_u default in createPgnTable.
            final long now = System.currentTimeMillis() / 1000;
            final String sql = "UPDATE " + "pgn_details" + " SET l_u = " + "'" + now + "'";
            database.execSQL(sql);

        }
        if (oldVersion < 7) {
            database.execSQL("ALTER TABLE "
                    + "pgn_details"
                    + " ADD COLUMN p_i TEXT");
            database.execSQL("ALTER TABLE "
                    + "pgn_details"
                    + " ADD COLUMN f_n TEXT");
            // This must come after the ALTER that adds f_n, since it writes into that column.
            updateFilePaths(database);
        }

        if(oldVersion < 8) {
            deleteCachedFiles();
        }

        if (oldVersion < 9) {
            database.execSQL("ALTER TABLE "
                    + "pgn_details"
                    + " ADD COLUMN f_p_n BLOB");
        }

        if (oldVersion < 10){
            database.execSQL("ALTER TABLE "
                    + "pgn_details"
                    + " ADD COLUMN dty INTEGER DEFAULT 1");

            database.execSQL("ALTER TABLE "
                    + "pgn_details"
                    + " ADD COLUMN score BLOB");
        }
    }

    private void updateFilePaths(SQLiteDatabase database) {
        // For each row, it sets f_n to file_path with the extension removed by
        // PgnOpener.stripExtension. An exception is printed and skips the remaining rows, and the
        // cursor is closed either way.
        String[] cols = new String[]{"rowid", "file_path"};
        Cursor cursor = database.query("pgn_details", cols, null, null, null, null, null);
        try {
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long rowid = cursor.getLong(cursor.getColumnIndex("rowid"));
                    String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    String updatedPath = PgnOpener.stripExtension(filePath);
                    String sql = "UPDATE " + "pgn_details"
                            + " SET f_n= ?"
                            + " WHERE rowid=" + rowid;
                    database.execSQL(sql, new Object[]{updatedPath});
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    private void createPgnTable(SQLiteDatabase database) {
        // The positional VALUES in insertDefaultFiles rely on this order of 15 columns, from rowid
        // to score.
        String sql = "create table if not exists " + "pgn_details" + " ("
                + "rowid" + " integer primary key, "
                + "file_path" + " text, "
                + "last_modified" + " text, "
                + "file_pointers" + " blob, "
                + "count" + " integer, "
                + "type" + " integer default 0, "
                + "details_grid" + " blob,"
                + "icon" + " text default pgn_default,"
                + "last_game" + " integer default 1,"
                + "l_u" + " integer default (strftime('%s', 'now')),"
                + "p_i" + " text,"
                + "f_n" + " text,"
                + "f_p_n" + " blob,"
                + "dty" + " integer default 1,"
                + "score" + " blob"
                + ")";

        database.execSQL(sql);
    }

    private void deleteEmptyRows(SQLiteDatabase database) {
        // Only the empty string matches; rows with a NULL file_path stay.
        database.execSQL("delete from " + "pgn_details"
                + " where " + "file_path" + " = ''");
    }

    private void insertDefaultFiles(SQLiteDatabase database) {

        final long now = System.currentTimeMillis() / 1000;
        // Each tuple lists all 15 columns in table order. An explicit null stores NULL rather than
        // the column default.
        database.execSQL("INSERT INTO " + "pgn_details" + " VALUES " +
                "(1,'/assets/Normal.pgn',null,null," + GAME_COUNTS[0] + ",null,null,'pgn_normal',1, " + now + ",null,'Normal', null, 0, null)");

        database.execSQL("INSERT INTO " + "pgn_details" + " VALUES " +
                "(2,'/assets/Advanced.pgn',null,null," + GAME_COUNTS[1] + ",null,null,'pgn_advanced',1, " + now + ",null,'Advanced', null, 0, null)");

        database.execSQL("INSERT INTO " + "pgn_details" + " VALUES " +
                "(3,'/assets/Master.pgn',null,null," + GAME_COUNTS[2] + ",null,null,'pgn_master',1, " + now + ",null,'Master', null, 0, null)");
    }

    private void resetGameCounts(SQLiteDatabase db) {

        // Rows 1 to 3 are the seeded rows. Each gets its count back, a NULL details_grid and
        // last_game 1.
        for (int i = 0; i < GAME_COUNTS.length; i++) {
            ContentValues values = new ContentValues();
            values.put("count", GAME_COUNTS[i]);
            values.putNull("details_grid");
            values.put("last_game", 1);

            db.update("pgn_details", values, "rowid = " + (i + 1), null);
        }
    }

    private void markWhatsNewShown() {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("show_whats_new", true);
        EditorUtil.apply(editor);
    }

    void deleteCachedFiles() {
        // This deletes each file directly in the app files directory whose name ends with
        // AnalyticsHelper.getFileExtension().
        final File[] listFiles = context.getFilesDir().listFiles();
        for (int i = 0; i < listFiles.length; i++) {
            final File file = listFiles[i];
            if (file.getName().endsWith(AnalyticsHelper.getFileExtension()))
                file.delete();
        }
    }


}
