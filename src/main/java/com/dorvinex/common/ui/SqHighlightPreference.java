/*
 * A list preference for the square-highlight style whose dialog rows each draw a small sample
 * board in that style. The constructor takes a boardcolor XML attribute as the fallback board
 * color, and onPrepareDialogBuilder installs HighlightAdapter, which draws one sample per entry
 * and checks the row matching the stored value. Each change is broadcast locally as
 * intent_sq_high_type_changed carrying the new value.
 */
package com.dorvinex.common.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.common.views.BaseBoardView;

import app.shared.core.ApiConstants;
import app.resources.ViewIds;
import app.resources.LayoutRes;

public class SqHighlightPreference extends ListPreference implements Preference.OnPreferenceChangeListener {

    private String boardColor;
    private final LayoutInflater inflater;

    private ListAdapter adapter;

    public SqHighlightPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = LayoutInflater.from(context);

        // Stops at the first boardcolor attribute; without one boardColor stays null.
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String attrName = attrs.getAttributeName(i);
            String attrVal = attrs.getAttributeValue(i);
            if ("boardcolor".equals(attrName)) {
                boardColor = attrVal;
                break;
            }
        }
        setOnPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning true lets the preference store the new value after the broadcast is sent.
        Intent i = new Intent("intent_sq_high_type_changed");
        i.putExtra("key_sq_highlight", String.valueOf(newValue));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(i);
        return true;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // findIndexOfValue gives -1 when the stored value is not among the entries, and then no
        // row is checked.
        int curIndex = findIndexOfValue(getSharedPreferences().getString(
                "key_sq_highlight", "0"));

        adapter = new HighlightAdapter(getContext(), LayoutRes.row_square_highlight, getEntries(), curIndex);
        builder.setAdapter(adapter, this);

        super.onPrepareDialogBuilder(builder);
    }

    private class HighlightAdapter extends ArrayAdapter<CharSequence> {

        private final int selectedIndex;

        private final int color;

        public HighlightAdapter(Context context, int resource, CharSequence[] objects, int curIndex) {
            super(context, resource, objects);
            selectedIndex = curIndex;
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The board color comes from key_color, falling back to the boardcolor attribute, and
            // must parse as an integer.
            this.color = Integer.parseInt(prefs.getString("key_color", boardColor));
        }

        /**
         * Copies the initial board into a new array before drawing; the row position is used as
         * the highlight type, so entry order must match the type numbers.
         */
        void drawSample(BaseBoardView boardView, int highlightType) {
            byte[] squares = new byte[64];
            System.arraycopy(ApiConstants.initialBoard, 0, squares, 0, 64);
            boardView.highlightType = highlightType;
            boardView.setLastMove(4, 6, 4, 4);//e2->e4 example
            boardView.setColor(color);
            boardView.setSquares(squares);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, and convertView is not reused.
            View view = inflater.inflate(LayoutRes.row_square_highlight, parent, false);
            BaseBoardView boardView = view.findViewById(ViewIds.boardView);
            drawSample(boardView, position);
            CheckedTextView checkedTextView = view.findViewById(ViewIds.tvColor);
            if (position == selectedIndex) {
                checkedTextView.setChecked(true);
            }
            return view;
        }
    }

}
