package com.dorvinex.ichess.util.store;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import app.resources.DrawableRes;

import com.google.gson.Gson;
import com.dorvinex.ichess.util.store.pojo.Publisher;
import com.dorvinex.ichess.util.store.pojo.PuzzleIndex;
import com.dorvinex.ichess.util.store.pojo.StoreConfig;

import java.util.List;

/**
 * Implements the Content provider cursor response for the query <br/>
 */
public class SuggestionProvider extends ContentProvider{
    StoreConfig config;

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        /*
         * Generates a matrix cursor with suggestion rows 
         * Use the user query to filter the matrix
        */

        // caching the store index
        if (config == null) {
            try {
                String indexString = StoreFiles.readExternalFile("StoreIndex.json", getContext(), "/store");
                Gson gson = new Gson();
                config = gson.fromJson(indexString, StoreConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // columns required for suggestions
        final MatrixCursor matrixCursor = new MatrixCursor(new String[]{"",
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA});

        if (config != null){
            String q = uri.getLastPathSegment().toUpperCase();

            List<PuzzleIndex> puzzles = config.getPuzzles();
            List<Publisher> publishers = config.getPublishers();
            for (int i = 0; i < publishers.size(); i++) {
                // The search engine will use this icon for the drop down items
                Publisher publisher = publishers.get(i);
                String publisherName = publisher.getName();
                String publisherPath = publisher.getPath();

                if (publisherName.toUpperCase().contains(q)) {
                    matrixCursor.addRow(new Object[]{i,
                            DrawableRes.ic_pub_icon,
                            publisherName,
                            publisherPath});
                }
            }
            for (int i = 0; i < puzzles.size(); i++) {
                PuzzleIndex puzzle = puzzles.get(i);
                String puzzleTitle = puzzle.getTitle();
                String puzzleText = puzzle.getText();
                String puzzlePath = puzzle.getPath();
                // filter
                if (puzzleText.toUpperCase().contains(q) || puzzleTitle.toUpperCase().contains(q)) {
                    matrixCursor.addRow(new Object[]{i,
                            DrawableRes.ic_puzzle_icon,
                            puzzleText,
                            puzzlePath});
                }
            }
        }

        return  matrixCursor;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
