/*
 * Answers search-suggestion queries from a store index saved locally as StoreIndex.json under the
 * external "/store" directory. The index is parsed into a CatalogIndex on the first query that can
 * read it and kept for later queries. Each query builds a MatrixCursor of matching publishers,
 * then matching puzzles, with an icon, display text and intent data per row; insert, update,
 * delete and getType do nothing.
 */
package com.dorvinex.ichess.util.store;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.BaseColumns;

import app.resources.DrawableRes;

import com.google.api.client.json.jackson2.JacksonFactory;

import puzzle.store.model.CatalogIndex;
import puzzle.store.model.Publisher;
import puzzle.store.model.PuzzleIndex;

import java.util.List;

/**
 * Implements the Content provider cursor response for the query <br/>
 */
public class SuggestionProvider extends ContentProvider{
    /**
     * Stays null until a query reads and parses the index; any failure leaves it null, so the next
     * query tries again.
     */
    CatalogIndex config;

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
                config = JacksonFactory.getDefaultInstance().fromString(indexString, CatalogIndex.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // columns required for suggestions
        final MatrixCursor matrixCursor = new MatrixCursor(new String[]{BaseColumns._ID,
                SearchManager.SUGGEST_COLUMN_ICON_1,
                SearchManager.SUGGEST_COLUMN_TEXT_1,
                SearchManager.SUGGEST_COLUMN_INTENT_DATA});

        if (config != null){
            // The query text is the URI's last segment; it and each candidate name are
            // upper-cased, making a case-insensitive substring test: "end" becomes "END" and
            // matches a publisher named "Endgame Press".
            String q = uri.getLastPathSegment().toUpperCase();

            List<PuzzleIndex> puzzles = config.getIndexes();
            List<Publisher> publishers = config.getPublishers();
            for (int i = 0; i < publishers.size(); i++) {
                // The search engine will use this icon for the drop down items
                Publisher publisher = publishers.get(i);
                String publisherName = publisher.getPublisherName();
                String publisherPath = publisher.getPublisherId();

                if (publisherName.toUpperCase().contains(q)) {
                    // The row's _ID is the publisher's list position, and the publisher id becomes
                    // the suggestion's intent data.
                    matrixCursor.addRow(new Object[]{i,
                            DrawableRes.ic_pub_icon,
                            publisherName,
                            publisherPath});
                }
            }
            for (int i = 0; i < puzzles.size(); i++) {
                PuzzleIndex puzzle = puzzles.get(i);
                String puzzleTitle = puzzle.getTitle();
                String puzzleText = puzzle.getPublisherName();
                String puzzlePath = puzzle.getProductId();
                // filter
                if (puzzleText.toUpperCase().contains(q) || puzzleTitle.toUpperCase().contains(q)) {
                    matrixCursor.addRow(new Object[]{i,
                            DrawableRes.ic_puzzle_icon,
                            puzzleText,
                            puzzlePath});
                }
            }
        }

        // Without an index the cursor holds only the column names and no rows.
        return  matrixCursor;
    }

    @Override
    public boolean onCreate() {
        // The index is loaded lazily in query rather than here.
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
