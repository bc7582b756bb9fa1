/*
 * Reads and writes rows of pgn_details as PGNFile objects. fromCursor maps one row and decodes its
 * blob columns into the pointer list and the score array through AppAnalytics. The Context-taking
 * methods each open their own DatabaseHelper and close it before they return. insertFile and
 * updateFile instead work on a database the caller has already opened. updateFile sets the dty
 * column to 1, while insertFile, resetDirtyFlags and updateDetailsFromBatch set it to 0.
 */
package com.dorvinex.ichess.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorvinex.ichess.PGNFile;

import app.sync.proto.scores.ScoreCard;
import app.sync.proto.scores.ScoreCardList;
import app.util.AppAnalytics;

import java.util.List;

/**
 * Data access object for reading and writing pgn file rows
 */

public class PgnFileDao {

    private static final String TAG = "c";

    /**
     * Reads the row the cursor is on without moving the cursor, so the caller must position it
     * first.
     */
    public PGNFile fromCursor(Cursor cursor) {
        PGNFile pgnFile = new PGNFile();
        pgnFile.id = cursor.getLong(cursor.getColumnIndex("rowid"));
        pgnFile.filePath = cursor.getString(cursor.getColumnIndex("file_path"));
        pgnFile.totalGames = cursor.getInt(cursor.getColumnIndex("count"));

        byte[] buffer = cursor.getBlob(cursor.getColumnIndex("details_grid"));
        // A NULL grid becomes a zeroed array with one byte per game; a count of 6 gives six zero
        // bytes.
        if (buffer == null) {
            buffer = new byte[pgnFile.totalGames];
        }
        pgnFile.detailsGrid = buffer;

        pgnFile.pgnType = cursor.getInt(cursor.getColumnIndex("type"));
        AppAnalytics.inspectPath(pgnFile.filePath);
        pgnFile.lastModTime = cursor.getLong(cursor.getColumnIndex("last_modified"));
        pgnFile.iconName = cursor.getString(cursor.getColumnIndex("icon"));
        pgnFile.lastGame = cursor.getInt(cursor.getColumnIndex("last_game"));
        pgnFile.lastUsed = cursor.getLong(cursor.getColumnIndex("l_u"));
        pgnFile.puzzleId = cursor.getString(cursor.getColumnIndex("p_i"));
        pgnFile.fileName = cursor.getString(cursor.getColumnIndex("f_n"));
        final byte[] blob = cursor.getBlob(cursor.getColumnIndex("f_p_n"));
        // The cast is unchecked and applies to whatever deserializing the f_p_n blob returns.
        pgnFile.games = (List<GamePointerVO>) AppAnalytics.deserialize(blob);

        final byte[] puzzleData = cursor.getBlob(cursor.getColumnIndex("score"));
        // When no scores are stored, the result is an array of nulls sized to the game count.
        if (puzzleData == null)
            pgnFile.scores = new ScoreVO[pgnFile.totalGames];
        else {
            pgnFile.scores = (ScoreVO[]) AppAnalytics.deserialize(puzzleData);
            // A stored array shorter than the count is replaced and its entries are dropped: 4
            // stored scores with a count of 6 give 6 nulls. A null result from deserializing stays
            // null.
            if (pgnFile.scores != null && pgnFile.scores.length < pgnFile.totalGames)
                pgnFile.scores = new ScoreVO[pgnFile.totalGames];
        }
        return pgnFile;
    }

    public PGNFile[] loadFiles(Context context, String whereClause) {
        SQLiteOpenHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getReadableDatabase();
        PGNFile[] pgnFiles = null;
        Cursor cursor = null;
        try {
            // whereClause is passed to SQLite as it is, and null selects all rows. The array gets
            // one entry per row, in cursor order, and stays null if the query throws an
            // SQLiteException.
            cursor = db.query("pgn_details", null, whereClause, null, null, null, null);
            if (cursor != null) {
                pgnFiles = new PGNFile[cursor.getCount()];
                int pgnIndex = 0;
                while (cursor.moveToNext()) {
                    pgnFiles[pgnIndex++] = fromCursor(cursor);
                }
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
            helper.close();
        }
        return pgnFiles;
    }

    public PGNFile findByIdentifier(Context context, String identifier) {
        SQLiteOpenHelper helper = new DatabaseHelper(context);
        PGNFile result = null;
        Cursor cursor = null;
        try {
            SQLiteDatabase db = helper.getReadableDatabase();
            // Only the first row matching the p_i column is returned. When there is no match or
            // any exception occurs, the result is null.
            String selection = "p_i" + "=?";
            String[] selectionArgs = new String[]{identifier};
            cursor = db.query("pgn_details", null, selection, selectionArgs, null, null, null);

            if (cursor != null && cursor.moveToFirst())
                result = fromCursor(cursor);

        } catch (Exception e) {/*Suppress*/} finally {
            if (cursor != null) cursor.close();
            helper.close();
        }
        return result;
    }

    public void resetDirtyFlags(Context context) {
        SQLiteOpenHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("dty", 0);
            // Clears the flag on every row that has it set.
            final String whereClause = "dty" + "= 1";
            db.update("pgn_details", contentValues, whereClause, null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    /**
     * The caller opens and closes db. The result is the new rowid from SQLiteDatabase.insert, or
     * -1 on failure. Because score is not written, fromCursor later finds it NULL and builds an
     * array of nulls.
     */
    public long insertFile(int gameCount, String fullFilePath, List<GamePointerVO> filePointers, long lastModified,
                           SQLiteDatabase db, int type, byte[] detailsGrid, int lastGame, String icon,
                           String identifier, String fileName) {

        ContentValues values = new ContentValues();
        values.put("file_path", fullFilePath);
        values.put("last_modified", lastModified);
        values.put("f_p_n", AppAnalytics.serialize(filePointers));
        values.put("count", gameCount);
        values.put("type", type);
        values.put("details_grid", detailsGrid);
        values.put("icon", icon);
        values.put("last_game", lastGame);
        values.put("l_u", System.currentTimeMillis() / 1000);
        values.put("p_i", identifier);
        values.put("f_n", fileName);
        values.put("dty", 0);


        return db.insert("pgn_details", null, values);
    }

    public void updateFile(SQLiteDatabase db, PGNFile file) {
        ContentValues values = new ContentValues();
        values.put("details_grid", file.detailsGrid);
        values.put("last_game", file.lastGame);
        values.put("l_u", System.currentTimeMillis() / 1000);
        values.put("count", file.totalGames);
        values.put("f_p_n", AppAnalytics.serialize(file.games));
        values.put("dty", 1);

        final ScoreVO[] scoreVos = file.scores;
        // A null score array leaves the stored score column unchanged.
        if (scoreVos != null)
            values.put("score", AppAnalytics.serialize(scoreVos));

        // Only the row whose rowid equals file.id changes. When no row matches, the method logs a
        // warning and does nothing else.
        int rows = db.update("pgn_details", values,
                "rowid" + " = " + file.id, null);

        if (rows <= 0)
            Log.w(TAG, "Details not updated for rowid " + file.id);
    }

    public void updateIdentifier(Context context, String filePath, String identifier) {
        SQLiteOpenHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {

            ContentValues values = new ContentValues();
            values.put("p_i", identifier);

            final String pathCol = "file_path";
            // Every row with exactly this file_path receives the identifier.
            final String whereClause = pathCol + "=?";
            final String[] whereArgs = new String[]{filePath};
            db.update("pgn_details", values, whereClause, whereArgs);
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            helper.close();
        }
    }

    public void updateDetailsFromBatch(Context context, ScoreCardList scoreCardList) {

        if (scoreCardList == null)
            return;

        if (scoreCardList.getCardsCount() <= 0)
            return;

        SQLiteOpenHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        List<ScoreCard> scoreCards = scoreCardList.getCardsList();
        for (ScoreCard scoreCard : scoreCards) {
            ContentValues values = new ContentValues();
            // When a card has no progress, the stored details_grid is kept and only last_game and
            // dty change.
            if (scoreCard.getProgress() != null) {
                values.put("details_grid", scoreCard.getProgress().toByteArray());
            }
            values.put("last_game", scoreCard.getLastPosition());
            values.put("dty", 0);

            // Only a trailing lowercase ".pgn" is removed, so "Master.pgn" matches the seeded row
            // whose f_n is 'Master'.
            String fileName = scoreCard.getFileName().replaceAll("\\.pgn$", "");
            String whereClause = "f_n" + " = ?";
            String[] whereArgs = new String[]{fileName};

            final int rows = db.update("pgn_details", values, whereClause, whereArgs);
            if (rows <= 0)
                Log.w(TAG, "Details not updated for file " + fileName);
        }
        helper.close();
    }


}
