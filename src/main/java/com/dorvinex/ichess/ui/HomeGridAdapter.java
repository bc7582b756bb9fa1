package com.dorvinex.ichess.ui;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.dorvinex.ichess.PGNFile;
import com.dorvinex.ichess.db.PgnFileDao;

import app.resources.LayoutRes;
import app.resources.ViewIds;

/**
 * One cell per pgn_details row: the set's name and how many of its puzzles are solved.
 */
public class HomeGridAdapter extends CursorAdapter {

    private final PgnFileDao dao = new PgnFileDao();

    public HomeGridAdapter(Context context, Cursor cursor) {
        super(context, cursor, 0);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(LayoutRes.home_cell, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        PGNFile pgnFile = dao.fromCursor(cursor);
        int solved = 0;
        // 1 solved and 3 solved after a miss, each possibly with the +10 favorite mark.
        for (byte state : pgnFile.detailsGrid) {
            int base = state >= 10 ? state - 10 : state;
            if (base == 1 || base == 3)
                solved++;
        }
        ((TextView) view.findViewById(ViewIds.tvTitle)).setText(pgnFile.fileName);
        ((TextView) view.findViewById(ViewIds.tvPercent))
                .setText(solved + " / " + pgnFile.detailsGrid.length);
    }

    /** The PGNFile of the row at position. */
    public PGNFile getFile(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return dao.fromCursor(cursor);
    }
}
