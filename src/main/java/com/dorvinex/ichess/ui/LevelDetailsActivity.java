/*
 * Shows a game's puzzles as a grid of numbered, colored cells, and lets the user pick one, retry
 * failed ones or reset progress. The game arrives and leaves through the GameHolder singleton. Its
 * detailsGrid byte array holds one status per puzzle: 0 unsolved, 1 solved, 2 failed, 3 difficult,
 * with 10 added for a favorite. The adapter reads that array directly, so a reset here changes the
 * game's own data, and a local broadcast can grow the array while the screen is open. Choices go
 * back to the caller as activity results: a 1-based puzzle number, a list of failed puzzles, or a
 * flag that progress was reset.
 */
package com.dorvinex.ichess.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dorvinex.common.util.AppSettings;
import com.dorvinex.common.util.EditorUtil;
import com.dorvinex.ichess.PGNFile;
import com.dorvinex.ichess.db.GameHolder;

import app.resources.DrawableRes;
import app.resources.LayoutRes;
import app.resources.MenuRes;
import app.resources.StringRes;
import app.resources.ViewIds;

import java.util.ArrayList;

public class LevelDetailsActivity extends AppCompatActivity {

    /**
     * Set from game.detailsGrid in onCreate and when the grid grows, so edits here write into that
     * same array.
     */
    private byte[] levelStates;
    private GridView gridView;
    /**
     * Number of puzzles that can be opened. Cells at or beyond it are drawn disabled and ignore
     * taps. It starts from the last_size extra and follows each newsize broadcast.
     */
    private int lastSize;
    private PGNFile game;

    /**
     * One animation is shared by every fade, so each fadeInGrid call restarts it with a new
     * duration.
     */
    AlphaAnimation fadeAnimation = new AlphaAnimation(0,1);
    /**
     * Set when the user confirms a reset, and returned as k_is_dty when the user leaves by back.
     */
    private boolean resetRequested;

    /**
     * Reused for every cell's accessibility text and emptied after each cell.
     */
    private StringBuilder descriptionBuilder = new StringBuilder();
    private GridAdapter adapter;
    /**
     * getView sets this to true on failed or difficult cells. The solve-failed menu item
     * recomputes it over all statuses.
     */
    private boolean hasFailedLevels;
    private boolean accessibilityEnabled;
    /**
     * Set in onCreate and when the grid grows, and getCount returns it.
     */
    private int levelCount;

    private BroadcastReceiver sizeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            // The work is posted to the UI thread because it replaces the array the adapter reads.
            LevelDetailsActivity.this.runOnUiThread(new Runnable() {
                public void run() {
                    // Example: a 100-entry grid and a newsize of 150 give a 150-byte array whose
                    // first 100 statuses are copied and whose last 50 are 0, unsolved. The new
                    // size must be at least the current grid length, since the whole old array is
                    // copied.
                    int size = intent.getIntExtra("newsize", 0);
                    if (size > 0) {
                        byte[] temp = new byte[size];
                        lastSize = size;
                        // The game, levelStates and levelCount all move to the new array together,
                        // so the adapter's count and data keep the same length.
                        game.totalGames = size;
                        System.arraycopy(game.detailsGrid, 0, temp, 0, game.detailsGrid.length);
                        game.detailsGrid = temp;
                        levelStates = temp;
                        levelCount = size;
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    };

    @Override
    public void onBackPressed() {
        // Back returns RESULT_CANCELED but still puts the game in GameHolder, carrying any reset,
        // and reports whether a reset happened.
        Intent returnIntent = new Intent();
        GameHolder gh = GameHolder.getInstance();
        gh.game = game;
        returnIntent.putExtra("k_is_dty", resetRequested);
        setResult(RESULT_CANCELED, returnIntent);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
        accessibilityEnabled = AppSettings.isAccessibilityEnabled(this);
        Intent i = getIntent();
        int currentLevel = i.getIntExtra("KEY_CURRENT_GAME_NO", 0);
        lastSize = i.getIntExtra("last_size", 0);
        GameHolder gHolder = GameHolder.getInstance();
        // The caller must have put the game in GameHolder before starting this activity. Its
        // detailsGrid must be non-null, since its length sets the cell count.
        game = gHolder.game;
        IntentFilter mStatusIntentFilter= new IntentFilter();
        mStatusIntentFilter.addAction("com.dorvinex.ichess.plc");
        // Registered here and removed in onDestroy, so the receiver lives exactly as long as the
        // activity.
        LocalBroadcastManager.getInstance(this).registerReceiver(sizeReceiver,
                mStatusIntentFilter);
        setTitle(getTitle() + " - " + game.fileName);
        setContentView(LayoutRes.grid);
        gridView = (GridView) findViewById(ViewIds.gridview);
        levelStates = game.detailsGrid;
        adapter = new GridAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent returnIntent = new Intent();
                GameHolder ggHolder = GameHolder.getInstance();
                ggHolder.game = game;
                // Positions start at 0, so tapping the first cell returns puzzle number 1.
                returnIntent.putExtra("INTENT_EXTRA_GAME_NO", position + 1);
                setResult(RESULT_OK, returnIntent);
                finish();
            }
        });
        // Positions past 350 are jumped to at once instead of being smooth-scrolled through all
        // the cells before them.
        if(currentLevel > 350) {
            gridView.setSelection(currentLevel);
        } else {
            gridView.smoothScrollToPosition(currentLevel);
        }
        fadeInGrid(1000);
        // levelCount is first set here, after the adapter is attached, from the full grid length.
        levelCount = levelStates.length;
        showTouchTipIfNeeded();
    }

    private void fadeInGrid(int durationMillis) {
        gridView.startAnimation(fadeAnimation);
        fadeAnimation.setDuration(durationMillis);
        // Fill-after keeps the grid opaque when the fade ends instead of snapping back to
        // transparent.
        fadeAnimation.setFillAfter(true);
        gridView.setVisibility(View.VISIBLE);
    }

    public void showTouchTipIfNeeded() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The tip shows only once, because the flag is cleared right after it is shown.
        boolean showTip = prefs.getBoolean("show_touch_tip", true);
        if(showTip) {
            Toast.makeText(this, StringRes.tip_touch_to_load, Toast.LENGTH_LONG).show();
            SharedPreferences.Editor e = prefs.edit();
            e.putBoolean("show_touch_tip", false);
            EditorUtil.apply(e);
        }
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        if(id == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringRes.solve_failed_puzzles);
            builder.setMessage(StringRes.msg_solve_failed_puzzles);
            builder.setCancelable(true);
            builder.setPositiveButton(StringRes.start, new OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // removeDialog drops the cached dialog, so the next showDialog with the same
                    // id builds a fresh one.
                    removeDialog(1);
                    ArrayList<Integer> failList = new ArrayList<Integer>();
                    for(int j=0;j<levelStates.length;j++) {
                        byte b = levelStates[j];
                        // Favorites are folded back to their base status. Example: statuses {1,
                        // 12, 0, 3} give failed puzzles [2, 4].
                        if(b >= 10) {
                            b -= 10;
                        }
                        // 2 = failed, 3 = difficult
                        if (b == 2 || b == 3) {
                            failList.add(j + 1);
                        }
                    }
                    GameHolder gHolder = GameHolder.getInstance();
                    Intent returnIntent = new Intent().putIntegerArrayListExtra(
                            "failed_puzzles", failList);
                    // As with a tap, the game goes back through GameHolder with RESULT_OK, and the
                    // caller gets the 1-based numbers in failed_puzzles.
                    gHolder.game = game;
                    setResult(RESULT_OK, returnIntent);
                    finish();
                }});

            builder.setNegativeButton(StringRes.close, new OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        removeDialog(1);
                    }
                });
            dialog = builder.create();
            dialog.show();
        } else if(id == 2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringRes.solve_failed_puzzles);
            builder.setMessage(StringRes.msg_nothing_to_solve);
            builder.setCancelable(true);
            builder.setPositiveButton(StringRes.close, new OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(2);
                }});
            dialog = builder.create();
            dialog.show();
        } else if(id  == 3) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringRes.reset);
            builder.setMessage(StringRes.msg_reset_bird_view);
            builder.setCancelable(true);
            builder.setPositiveButton(StringRes.ok, new OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    resetRequested = true;
                    removeDialog(3);

                    if(levelStates != null) {
                        for(int i = 0; i < levelStates.length; i++) {
                            byte r = levelStates[i];
                            // Clears progress but keeps favorite marks: 13 becomes 10, 2 becomes
                            // 0, and 10 stays 10. This writes into game.detailsGrid itself.
                            r = (r < 10) ? (byte) 0 : 10;
                            levelStates[i] = r;
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Fades the cleared grid in over half a second so the reset is visible.
                    fadeInGrid(500);
                }});

            builder.setNegativeButton(StringRes.cancel, new OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    removeDialog(3);
                }});
            dialog = builder.create();
            dialog.show();
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuRes.menu_birdview, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.sizeReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ViewIds.menu_solve_failed_puzzles) {
            // Any failed or difficult level, drawn or not, has something to solve.
            hasFailedLevels = false;
            for (byte status : levelStates) {
                hasFailedLevels |= matchesStatus(status, 2) || matchesStatus(status, 3);
            }
            if(hasFailedLevels) {
                showDialog(1);
            } else {
                showDialog(2);
            }
        }
        else if (item.getItemId() == ViewIds.menu_reset_bird_view) {
            showDialog(3);
        }

        return super.onOptionsItemSelected(item);
    }

    // A status of 10 or more marks a favorite; its base status is status - 10.
    private boolean matchesStatus(byte status, int statusNeeded) {
        if(status == statusNeeded) {
            return true;
        }
        // Example: 12 becomes 2 and matches failed, while 1 becomes -9 and matches no status.
        status -= 10;
        if(status == statusNeeded) {
            return true;
        }
        return false;
    }

    private class GridAdapter extends BaseAdapter {
        private final Context context;
        private LayoutInflater inflater;

        public GridAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // getView still draws an unsolved cell for any position past the end of levelStates.
            return levelCount;
        }

        @Override
        public Object getItem(int position) {
            return levelStates[position];
        }

        @Override
        public boolean isEnabled(int position) {
            // A tap on a disabled position does not reach the click listener.
            return position < lastSize;
        }

        @Override
        public long getItemId(int position) {
            // Every item reports id 0. The click handler uses the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled cells keep their holder in the tag. Every branch below sets both the
            // background and the favorite icon, so nothing from a previously shown puzzle carries
            // over.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.grid_cell, parent, false);
                convertView.setTag(new CellHolder(convertView));
            }
            CellHolder cellHolder = (CellHolder) convertView.getTag();
            int level = position + 1;
            // Example: a solved favorite at position 4 reads "5." + solved text + "." + favorite
            // text.
            descriptionBuilder.append(level).append('.');
            if(position < levelStates.length) {
                byte status = levelStates[position];
                if(matchesStatus(status, 1)) {
                    cellHolder.textView.setBackgroundResource(DrawableRes.drawable_level_grid_green);
                    descriptionBuilder.append(getString(StringRes.solved));
                } else if(matchesStatus(status, 2)) {
                    hasFailedLevels = true;
                    cellHolder.textView.setBackgroundResource(DrawableRes.drawable_level_grid_red);
                    descriptionBuilder.append(getString(StringRes.failed));
                } else if(matchesStatus(status, 3)) {
                    hasFailedLevels = true;
                    cellHolder.textView.setBackgroundResource(DrawableRes.drawable_level_grid_amber);
                    descriptionBuilder.append(getString(StringRes.acc_difficult_puzzle));
                } else {
                    cellHolder.textView.setBackgroundColor(0);
                    descriptionBuilder.append(getString(StringRes.acc_unsolved_puzzle));
                }
                if(status >= 10) {
                    descriptionBuilder.append('.').append(getString(StringRes.acc_favorite_puzzle));
                    cellHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0, DrawableRes.fav);
                } else {
                    cellHolder.textView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                }
            } else {
                cellHolder.textView.setBackgroundColor(0);
                descriptionBuilder.append(getString(StringRes.acc_unsolved_puzzle));
            }
            // Content descriptions are set only when accessibility was on when the activity was
            // created.
            if(accessibilityEnabled) {
                cellHolder.textView.setContentDescription(descriptionBuilder.toString());
            }
            descriptionBuilder.delete(0, descriptionBuilder.length());
            // Matches isEnabled, so cells that ignore taps also look disabled.
            if(position >= lastSize) {
                convertView.setEnabled(false);
            } else {
                convertView.setEnabled(true);
            }
            cellHolder.textView.setText(String.valueOf(level));
            return convertView;
        }
        class CellHolder {
            TextView textView = null;
            /**
             * The text view is looked up once per inflated cell and reused on every recycle.
             */
            public CellHolder(View convertView) {
                textView = convertView.findViewById(ViewIds.tvCell);
            }
        }
    }
}
