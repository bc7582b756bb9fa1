/*
 * Lets the user edit PGN header fields for a game and write it to a PGN file, either appending it
 * as a new game or replacing an existing game in place. loadIntentData fills the header views from
 * the intent's header map, picks the result spinner entry and starts an EcoLookupTask when no ECO
 * code is present; an empty or nonexistent file path opens FileBrowserActivity, whose result sets
 * the target file and marks the game as new. On save, buildPgnText copies the edited fields back
 * into that map and renders tags plus movetext, then the click handler appends the text or calls
 * FileIoUtils.replaceGame and shifts the marks of later games. The status, file path, game
 * position fields and headers go back to the caller through setResult.
 */
package com.dorvinex.common.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvinex.common.controller.GameLoader;
import com.dorvinex.common.controller.PgnUtils;
import com.dorvinex.common.util.EcoDatabase;
import com.dorvinex.common.util.FileIoUtils;
import com.dorvinex.common.util.RecentFiles;
import com.dorvinex.eco.ECOVO;

import app.util.AppAnalytics;
import lib.chess.common.RAnim;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.resources.StringRes;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class SaveGameActivity extends CommonActivity {
    /**
     * These seven tags are written first, in this order, on every save.
     */
    public static final String[] TAG_NAMES = new String[] { "Event", "Site", "Date",
            "Round", "White", "Black", "Result"
    };
    private static final List<String> REQUIRED_TAGS = Arrays.asList(TAG_NAMES);
    /**
     * Written after the required tags, and only when their value is neither empty nor "?".
     */
    private static final String[] OPTIONAL_TAGS = new String[] { "ECO", "WhiteElo", "BlackElo" };
    private static final List<String> OPTIONAL_TAG_LIST = Arrays.asList(OPTIONAL_TAGS);
    private EditText whiteField;
    private Button saveButton;
    private Spinner resultSpinner;
    private String filePath;

    private RelativeLayout headerLayout;
    private Button chooseButton;
    /**
     * -1 when the game has no known index in the loaded game list.
     */
    int gameNumber = -1;
    /**
     * First line of this game in the file; combined with the next game's start line it bounds the
     * text that is replaced.
     */
    private int gameStartLine = -1;
    /**
     * -1 marks a new game (see isNewGame); after a successful append it holds the file length
     * before the append, the byte offset where the game starts.
     */
    private long gameMark = -1;
    /**
     * Filled from the intent, updated by buildPgnText and returned to the caller in the result
     * intent.
     */
    private HashMap<String, String> headers;
    private String notation;
    private SharedPreferences prefs;
    private EditText ecoField;

    /**
     * Writes one tag line, e.g. name "Round" and value "?" gives [Round "?"] followed by a
     * newline.
     */
    private void appendTag(StringBuilder data, String name, String value) {
        data.append('[').append(name).append(' ').append("\"").append(value).append("\"")
                .append(']').append('\n');
    }

    private void animateClose() {
        overridePendingTransition(RAnim.fade_in, RAnim.right_slide_out);
    }

    /**
     * Request code 1 is the one onActivityResult checks; the extras pass a regex that selects .pgn
     * files and the stored recent-files string.
     */
    private void openFileBrowser() {
        Intent intent = new Intent(this, FileBrowserActivity.class);
        intent.putExtra("file_type", ".*\\.pgn");
        SharedPreferences mPrefs = PreferenceManager
                .getDefaultSharedPreferences(SaveGameActivity.this);
        intent.putExtra("recent_files",
                mPrefs.getString("recent_files", null));
        intent.putExtra("extra_dark_theme", darkTheme);
        startActivityForResult(intent, 1);
        overridePendingTransition(RAnim.right_slide_in, RAnim.fade_out);
    }

    /**
     * Walks the header layout's children: any TextView with a String tag, EditText included,
     * stores its text under that tag, with an empty field saved as "?". A tagged Spinner supplies
     * the result, with the ½-½ entry stored as 1/2-1/2. The result starts as "*" and is also
     * appended after the movetext as the game terminator.
     */
    private String buildPgnText() {
        String result = "*";
        for (int i = 0; i < headerLayout.getChildCount(); i += 1) {
            TextView field;
            String headerString;
            String headerVal;
            if (headerLayout.getChildAt(i) instanceof TextView) {
                field = (TextView) headerLayout.getChildAt(i);
                headerString = (String) field.getTag();
                if (headerString != null) {
                    headerVal = field.getText().toString();
                    if (TextUtils.isEmpty(headerVal)) {
                        headerVal = "?";
                    }
                    headers.put(headerString, headerVal);
                }
            } else if (headerLayout.getChildAt(i) instanceof Spinner) {
                Spinner spinner = (Spinner) headerLayout.getChildAt(i);
                headerString = (String) spinner.getTag();
                if (headerString != null) {
                    result = (String) spinner.getSelectedItem();
                    if (result.equals("½-½")) {
                        result = "1/2-1/2";
                    }
                    headers.put((String) spinner.getTag(), result);
                }
            }
        }
        // add source if missing
        if (TextUtils.isEmpty(headers.get("Source"))) {
            String appName = getAppLabel(getApplicationContext());
            if (appName != null) {
                headers.put("Source", appName);
            }
        }
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < REQUIRED_TAGS.size(); i += 1) {
            appendTag(data, REQUIRED_TAGS.get(i), headers.get(REQUIRED_TAGS.get(i)));
        }
        for (int i = 0; i < OPTIONAL_TAG_LIST.size(); i += 1) {
            String value = headers.get(OPTIONAL_TAG_LIST.get(i));
            if (TextUtils.isEmpty(value) || "?".equals(value)) {
                continue;
            }
            appendTag(data, OPTIONAL_TAG_LIST.get(i), value);
        }

        // Any other non-null tags follow in the HashMap's iteration order, which is unspecified,
        // skipping values equal to the string "null".
        for (String tagName : headers.keySet()) {
            String tagValue = headers.get(tagName);
            if (tagName != null && !REQUIRED_TAGS.contains(tagName)
                    && !OPTIONAL_TAG_LIST.contains(tagName) && tagValue != null
                    && !"null".equals(tagValue)) {
                appendTag(data, tagName, tagValue);
            }
        }
        // A blank line separates tags from movetext, and the trailing blank line separates this
        // game from whatever follows in the file.
        return data.append('\n').append(notation).append(' ').append(result).append('\n')
                .append('\n').toString();
    }

    /**
     * Counts the lines readLine returns, e.g. "a\nb\n\n" gives 3 because the final empty line is
     * counted; if reading fails, the count so far is returned.
     */
    protected static int countLines(String str) {
        BufferedReader reader = new BufferedReader(new StringReader(str));
        String line = null;
        int lines = 0;

        try {
            while ((line = reader.readLine()) != null) {
                ++lines;
            }
        } catch (IOException e) {
        } finally {
            try {
                reader.close();
            } catch (IOException closeError) {
            }
        }
        return lines;
    }

    /**
     * The save button and the White field are bound before loadIntentData, which sets their text
     * and focus.
     */
    private void bindViews() {
        whiteField = (EditText) findViewById(ViewIds.save_white);
        ecoField = (EditText) findViewById(ViewIds.save_eco);
        resultSpinner = (Spinner) findViewById(ViewIds.save_result);
        saveButton = (Button) findViewById(ViewIds.btnSaveReplace);
        setupSaveButton();
        chooseButton = (Button) findViewById(ViewIds.btnChoose);
        setupBrowseButton();
        loadIntentData();

    }

    private boolean isNewGame() {
        return -1 == gameMark;
    }

    /**
     * "?" is the placeholder for an unknown tag, so it is treated like a missing value and the
     * view keeps its own text.
     */
    private boolean hasValue(String value) {
        return value != null && !"?".equals(value);
    }

    @SuppressWarnings("unchecked")
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            String filename = "";
            if (intent.hasExtra("KEY_FILE_PATH")) {
                filePath = intent.getStringExtra("KEY_FILE_PATH");
                // An empty path or one naming a nonexistent file sends the user to pick a file
                // instead.
                if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
                    openFileBrowser();
                } else {
                    // Keeps only the last path segment for the title.
                    filename = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
                    setTitleFor(StringRes.replace_in, filename);
                }
            }
            if (intent.hasExtra("KEY_CURRENT_GAME_NO")) {

                gameNumber = intent.getIntExtra("KEY_CURRENT_GAME_NO",
                        gameNumber);
                gameStartLine = intent.getIntExtra("KEY_CURRENT_GAME_START_LINE",
                        gameStartLine);
                gameMark = intent.getLongExtra("KEY_CURRENT_GAME_MARK",
                        gameMark);
                // With no stored mark, the screen is worded as saving a new game instead of
                // replacing one.
                if (isNewGame()) {
                    setTitleFor(StringRes.save_to, filename);
                    saveButton.setText(StringRes.save);
                    whiteField.requestFocus();
                }
            }
            // The header map is used directly below, so the caller is expected to supply it.
            headers = (HashMap<String, String>) intent
                    .getSerializableExtra("pgn_headers");
            notation = intent.getStringExtra("pgn_notation");
            headerLayout = (RelativeLayout) findViewById(ViewIds.gameHeader);
            for (int i = 0; i < headerLayout.getChildCount(); i += 1) {
                if (headerLayout.getChildAt(i) instanceof TextView) {
                    TextView view = (TextView) headerLayout.getChildAt(i);
                    String key = (String) view.getTag();
                    String value = headers.get(key);
                    if (hasValue(value)) {
                        view.setText(value);
                    }
                }
            }
            // Spinner indices: 0 for 1-0, 1 for 0-1, 2 for a draw, and 3 for anything else only
            // when the game has a list index; otherwise the spinner keeps its default entry.
            String result = headers.get("Result");
            if ("1-0".equals(result)) {
                resultSpinner.setSelection(0);
            } else if ("0-1".equals(result)) {
                resultSpinner.setSelection(1);
            } else if ("1/2-1/2".equals(result) || "½-½".equals(result)) {
                resultSpinner.setSelection(2);
            } else {
                // analysis game
                if (gameNumber != -1) {
                    resultSpinner.setSelection(3);
                }
            }
            // The ECO lookup runs off the UI thread and fills ecoField when it finishes.
            String eco = headers.get("ECO");
            if (TextUtils.isEmpty(eco)) {
                new EcoLookupTask(this)
                        .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

        }

    }

    private void setupBrowseButton() {
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFileBrowser();
            }
        });
    }

    /**
     * On compact screens a name without spaces longer than 10 characters is cut to its first 10
     * plus "...", e.g. "club_games_2.pgn" becomes "club_games...".
     */
    private void setTitleFor(int titleId, String filename) {
        String name = filename;
        // TODO do via fragment
        if (AppAnalytics.isCompactScreen(this) && name.indexOf(' ') == -1 && name.length() > 10) {
            name = name.substring(0, 10) + "...";
        }
        setTitle(getString(titleId, name));
    }

    private void setupSaveButton() {
        saveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String text = buildPgnText();
                boolean status = false;
                if (isNewGame()) {
                    long oldLength = new File(filePath).length();
                    int newStartLine = FileIoUtils.countLines(filePath) + 1;
                    status = FileIoUtils.appendToFile(filePath, text);
                    if (status) {
                        gameStartLine = newStartLine;
                        gameMark = oldLength;
                    }

                } else {

                    // Reuses the browser's shared loader when one exists, otherwise a fresh
                    // GameLoader.
                    GameLoader loader = GamesBrowserActivity.gameLoader != null ? GamesBrowserActivity.gameLoader
                            : new GameLoader();
                    int nextGameStartLine = -1;
                    if (gameNumber != -1) {
                        // The next game's start line is where the replaced text ends; it stays -1
                        // when this game has no list index.
                        nextGameStartLine = loader.getStartLine(gameNumber + 1, filePath,
                                gameStartLine, gameMark);
                    }

                    long gameSize = FileIoUtils.replaceGame(text, gameStartLine,
                            nextGameStartLine, filePath);
                    // Long.MAX_VALUE is treated as failure; any other value is passed as the size
                    // to shiftGameMarks.
                    if (gameSize != Long.MAX_VALUE) {
                        int shiftNum = SaveGameActivity.this.computeGameOffset(text);
                        // computeGameOffset returns Integer.MAX_VALUE when no game follows, and
                        // then no marks are shifted.
                        if (shiftNum != Integer.MAX_VALUE) {
                            GameLoader.shiftGameMarks(gameNumber + 1, shiftNum, gameSize,
                                    false);
                        }
                        status = true;
                    }

                }
                // On failure the save state and the full text are logged.
                if (!status) {
                    AppAnalytics.log("newgame=" + isNewGame()
                            + "\nmfilepathtosave=" + filePath + "\nmcurrentgamenum="
                            + gameNumber + "\nmCurrentGameStartLine=" + gameStartLine);
                    AppAnalytics.log(text);
                }
                // The result is always RESULT_OK; callers must read the status extra to learn
                // whether the write succeeded.
                Intent intent = new Intent();
                intent.putExtra("status", status);
                intent.putExtra("KEY_FILE_PATH", filePath);
                intent.putExtra("KEY_CURRENT_GAME_NO", gameNumber);
                intent.putExtra("KEY_CURRENT_GAME_START_LINE", gameStartLine);
                intent.putExtra("KEY_CURRENT_GAME_MARK", gameMark);
                intent.putExtra("pgn_headers", headers);
                setResult(RESULT_OK, intent);
                finish();

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picked file resets the game number, start line and mark to -1, so the next save
        // appends as a new game to that file.
        if (requestCode == 1
                && resultCode == RESULT_OK) {

            String filePath = data.getStringExtra("KEY_FILE_PATH");
            gameNumber = -1;
            gameStartLine = -1;
            gameMark = -1;
            String filename = filePath.substring(filePath.lastIndexOf(File.separator) + 1);
            setTitleFor(StringRes.save_to, new File(filename).getPath());
            this.filePath = filePath;
            saveButton.setText(StringRes.save);
            RecentFiles.add(filePath, prefs);

        } else {
            // if there was no filepath this is useless - finish immediately
            if (TextUtils.isEmpty(filePath)) {
                finish();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        animateClose();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.layout_save);
        bindViews();
        // prefs is only read in onActivityResult, which runs after onCreate has finished.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

    /**
     * Returns by how many lines the new game text differs from the stored game,
     * or Integer.MAX_VALUE when there is no following game
     *
     * @param text
     * @return
     */
    public int computeGameOffset(String text) {
        int nextGame = gameNumber + 1;
        if (nextGame < GameLoader.gameList.size()) {
            int oldSize
                    = GameLoader.gameList.get(gameNumber + 1).startLineNumber
                    - gameStartLine;
            int newSize = countLines(text);
            return newSize - oldSize;
        }
        return Integer.MAX_VALUE;
    }

    public String getAppLabel(Context context) {
        String name = null;
        if (context != null) {
            // Reads the string resource named by the application's labelRes.
            name = context.getString(context.getApplicationInfo().labelRes);
        }
        return name;
    }

    /**
     * Looks up eco for this game
     *
     */
    public static class EcoLookupTask extends AsyncTask<String, String, ECOVO> {
        /**
         * Holds the activity directly; onPostExecute checks isFinishing before writing to its
         * views.
         */
        private final SaveGameActivity activity;

        public EcoLookupTask(SaveGameActivity activity) {
            this.activity = activity;
        }

        @Override
        protected ECOVO doInBackground(String... params) {
            EcoDatabase database = EcoDatabase.getInstance(activity
                    .getApplicationContext());
            // The lookup uses the static PgnUtils.game rather than the headers or notation from
            // this activity's intent.
            if (database != null && PgnUtils.game != null) {
                return database.lookup(PgnUtils.game);
            }
            return null;

        }

        @Override
        protected void onPostExecute(ECOVO result) {
            super.onPostExecute(result);
            if (result!=null && activity != null && !activity.isFinishing()) {
                activity.ecoField.setText(result.eco);
            }
        }
    }
}
