/*
 * Holds one puzzle session for a MainBoard as a singleton: solve statistics kept in the default
 * SharedPreferences, display and play settings, a list of game pointers (stream mark plus start
 * line) into a PGN file, and a move history. loadGames reads the first few game headers at once
 * and then starts LoadTask, which rescans the whole file on a thread pool through readAllGames.
 * LoadTask reports progress to a dialog, and when it finishes it replaces games and broadcasts the
 * new count. A file with the app's extension is first decrypted to a temporary path by copyToTemp,
 * and every reader deletes that file when done. getInstance has to come first; cancelLoading stops
 * the scan and clears the singleton.
 */
package com.dorvinex.ichess.loader;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import chesspresso.pgn.PGNSyntaxError;
import chesspresso.pgn.PGNReader;
import chesspresso.position.Position;

import app.util.AppAnalytics;
import app.resources.StringRes;
import com.dorvinex.common.util.EditorUtil;
import com.dorvinex.ichess.db.GamePointerVO;
import com.dorvinex.ichess.progress.ProgressSync;
import com.dorvinex.ichess.ui.MainBoard;
import com.dorvinex.ichess.util.AnalyticsHelper;
import com.dorvinex.ichess.util.Constants;
import com.dorvinex.ichess.util.EmptyChars;
import com.dorvinex.ichess.util.FileDecryptor;

import chess.game.Game;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameLoader {
    /**
     * Set only when null, so a later getInstance with another board or path still returns this
     * object until cancelLoading clears it.
     */
    private static GameLoader instance;
    private final String fileName;
    private final MainBoard board;
    /**
     * Starts with the quick first batch from loadGames and is replaced by the full list when
     * LoadTask completes.
     */
    public List<GamePointerVO> games = new ArrayList<GamePointerVO>();
    public int solved;
    public int hints;
    public int failed;
    public boolean random;
    public int attempts;
    /**
     * 1 when the auto-next preference is on, otherwise 0.
     */
    public int autoNext = 0;
    public int totalCount;
    public int rank;
    public int level;
    public boolean multiMove;
    /**
     * 99 when multiMove is on, otherwise 1.
     */
    public int movesPerTurn;
    public boolean sound;
    public int boardRotation;
    /**
     * Together with historyIndex this works as a cursor list; addToHistory writes at the cursor
     * rather than always at the end.
     */
    public ArrayList<Integer> history = new ArrayList<Integer>();
    public int historyIndex = 0;
    /**
     * Holds a side value from Position.getToPlay, which updatePlayerTurn compares only with 0 and
     * 1.
     */
    public int playerSide;
    public boolean flag;
    public boolean hideHint;
    public int color;
    public boolean showCoordinates;
    private final Random rng = new Random();
    private LoadTask loadTask;
    private final String filePath;

    /**
     * The board is passed to loadStats as the Context, so counters and derived rank and level are
     * ready once the object is built.
     */
    private GameLoader(MainBoard board, String filePath) throws IOException {
        this.board = board;
        this.filePath = filePath;
        fileName = AppAnalytics.getFileName(filePath);
        loadStats(board);
    }

    /**
     * Cancels with interruption allowed and drops the instance even when no task exists, so the
     * next getInstance builds a fresh loader for its path.
     */
    public static void cancelLoading() {
        if (null != instance) {
            if (null != instance.loadTask) {
                instance.loadTask.cancel(true);
            }
        }
        instance = null;
    }

    /**
     * Only paths ending in the app extension are decrypted; the result is the original path with
     * the postfix appended, e.g. f plus postfix p gives fp. Another extension, or any exception
     * from decryption, gives null, and every caller then reads the original path.
     */
    static synchronized String copyToTemp(String path, String keyPostFix) {
        if (path.endsWith(AnalyticsHelper.getFileExtension())) {
            try {
                FileDecryptor.decryptFile(path, EmptyChars.EMPTY, keyPostFix);

                return path + keyPostFix;
            } catch (Exception e) {
            }
        }
        return null;
    }

    public static GameLoader getInstance(MainBoard board, String filePath) throws IOException {
        if (instance == null) {
            instance = new GameLoader(board, filePath);
        }
        return instance;
    }

    /**
     * Writes the same five keys that loadStats reads, so the two must use matching names.
     */
    public static void saveStats(Context context, int solved, int hints, int failed, int total,
                                 int attempts) {
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("solved", solved);
        editor.putInt("hints", hints);
        editor.putInt("failed", failed);
        editor.putInt("total_count", total);
        editor.putInt("attempts", attempts);
        EditorUtil.apply(editor);
    }

    /**
     * Only a failure increases totalCount; solved, hints and failed are not touched here, so rank
     * changes only if the caller has already updated them.
     */
    public void recordResult(boolean success) {
        if (!success) {
            totalCount++;
        }

        rank = ProgressSync.penalizedScore(solved, hints, failed);
        level = ProgressSync.baseScore(totalCount);
    }

    /**
     * Null or empty paths are skipped, and the result of delete is ignored.
     */
    public synchronized void deleteFile(String tempFile) {
        if (!TextUtils.isEmpty(tempFile)) {
            new File(tempFile).delete();
        }
    }

    public void loadStats(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        solved = sharedPreferences.getInt("solved", 0);
        hints = sharedPreferences.getInt("hints", 0);
        failed = sharedPreferences.getInt("failed", 0);
        totalCount = sharedPreferences.getInt("total_count", 0);
        attempts = sharedPreferences.getInt("attempts", 0);

        rank = ProgressSync.penalizedScore(solved, hints, failed);
        level = ProgressSync.baseScore(totalCount);
    }

    /**
     * A path counts as user-supplied when it is not an asset and does not contain the app's
     * package name.
     */
    public boolean isUserFile(String filePath) {
        return !com.dorvinex.common.controller.GameLoader.isAssetPath(filePath)
                && !filePath.contains("com.dorvinex.ichess");
    }

    public InputStream openAsset(String aFileName, Context context) throws IOException {
        return context.getResources().getAssets().open(aFileName);
    }

    /**
     * Reads at least five headers synchronously so the board has games to show at once, e.g.
     * lookupCount 3 reads up to 5 and lookupCount 20 up to 20; it stops early at end of input, at
     * a bad game or when the board asks to stop.
     */
    public void loadGames(int lookupCount) throws IOException {
        final String targetPath = filePath;
        final String finalFileName = fileName;
        // Each reader passes its own postfix (none here, "t" for the full scan, "r" for loadGame),
        // so their temporary files get different paths.
        String tempPath = copyToTemp(targetPath, new String(AnalyticsHelper.SECRET_B));
        PGNReader reader = com.dorvinex.common.controller.GameLoader
                .openReader(finalFileName,
                        tempPath != null ? tempPath : targetPath, board.getApplicationContext());
        int max = Math.max(5, lookupCount);
        for (int i = 0; i < max; i++) {
            if (board.stopLoading) {
                break;
            }
            GamePointerVO g = readGame(reader);
            if (g == null) {
                break;
            } else {
                games.add(g);
            }
        }
        reader.close();
        // The temporary file is removed before the background scan starts; the scan decrypts its
        // own copy.
        deleteFile(tempPath);

        loadTask = new LoadTask(this, filePath);
        // The thread-pool executor lets this scan run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * A syntax or I/O error returns null just like end of input, so every caller stops reading at
     * the first bad game. Only game.mark and game.startLineNumber are kept.
     */
    public GamePointerVO readGame(PGNReader reader) {
        Game game;
        try {
            game = reader.parseGameHeaders();
            if (game == null) {
                return null;
            }
            return new GamePointerVO(game.mark, game.startLineNumber);
        } catch (PGNSyntaxError | IOException e) {
            // ignore
        }
        return null;
    }

    /**
     * Scans every header from the start of the file and returns a new list; the caller decides
     * whether to replace games with it.
     */
    public List<GamePointerVO> readAllGames(String filePath, Context context,
                                            ProgressListener listener) throws IOException {
        long current = System.currentTimeMillis();
        final String finalFileName = AppAnalytics.getFileName(filePath);

        List<GamePointerVO> data = new ArrayList<GamePointerVO>();

        String tempPath = copyToTemp(filePath, new String(AnalyticsHelper.SECRET_B) + "t");

        InputStream is;
        if (tempPath != null) {
            filePath = tempPath;
        }
        // The asset check uses the possibly replaced path, while an asset is opened by the file
        // name taken from the original path.
        if (com.dorvinex.common.controller.GameLoader.isAssetPath(filePath)) {
            is = openAsset(finalFileName, context);
        } else {
            is = new FileInputStream(new File(filePath));
        }
        PGNReader reader = new PGNReader(is, finalFileName);

        // File.length gives 0 for a path that does not exist as a file, such as an asset, and then
        // no intermediate progress is sent.
        final long total = new File(filePath).length();
        while (true) {
            if (board != null) {
                if (board.stopLoading) {
                    break;
                }
            }
            GamePointerVO g = readGame(reader);
            if (g == null) {
                break;
            } else {
                data.add(g);
                if (total != 0) {
                    // Progress is the reader's mark as a share of file size, e.g. mark 5000 in a
                    // 20000-byte file gives 25.
                    int progress = (int) (g.mark * 100 / total);
                    listener.onProgress(progress);
                }
            }
        }

        if (!TextUtils.isEmpty(tempPath)) {
            deleteFile(tempPath);
        }

        // 100 is always sent at the end, even when no intermediate progress was sent or the scan
        // stopped early.
        listener.onProgress(100);
        reader.close();
        return data;
    }

    /**
     * The rotation, color, theme and side preferences are stored as strings and parsed with
     * Integer.parseInt, so a non-numeric value throws NumberFormatException.
     */
    public void loadPreferences() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(board);

        random = prefs.getBoolean("key_random", false);

        if (prefs.getBoolean("key_auto_next", true)) {
            autoNext = 1;
        } else {
            autoNext = 0;
        }

        multiMove = prefs.getBoolean("key_multi_move", true);
        if (multiMove) {
            movesPerTurn = 99;
        } else {
            movesPerTurn = 1;
        }

        sound = prefs.getBoolean("key_sound", true);

        boardRotation = Integer
                .parseInt(prefs.getString("key_board_rotation", String.valueOf(0)));

        color = Integer.parseInt(prefs.getString("key_color", "0"));

        boolean user = isUserFile(filePath);
        showCoordinates = prefs.getBoolean("key_coordinates", false);

        int newTheme = Integer.parseInt(
                prefs.getString("key_board_theme", Constants.DEFAULT_BOARD_THEME));

        // A changed theme or color finishes the board and restarts it with its own intent; the new
        // values are then stored on the board.
        if (board.boardTheme != newTheme || board.boardColor != color) {
            board.finish();
            board.startActivity(board.getIntent());
        }

        board.boardTheme = newTheme;
        board.boardColor = color;

        hideHint = prefs.getBoolean("key_hide_hint", false);

        int sidePref = Integer.parseInt(prefs.getString(
                "key_side_to_play", "0"));
    }

    /**
     * Opens a fresh reader on the decrypted copy, if any, and seeks to the game given by its
     * stored mark and start line.
     */
    public Game loadGame(String filePath, long startMark, int startLine)
            throws IOException, PGNSyntaxError {
        long current = System.currentTimeMillis();
        com.dorvinex.common.controller.GameLoader gameLoader = new com.dorvinex.common.controller.GameLoader();

        String tempPath = copyToTemp(filePath, new String(AnalyticsHelper.SECRET_B) + "r");
        if (tempPath != null) {
            filePath = tempPath;
        }
        PGNReader reader = com.dorvinex.common.controller.GameLoader
                .openReader(AppAnalytics.getFileName(filePath), filePath,
                        board.getApplicationContext());
        Game game = gameLoader.readGameAt(startMark, startLine, filePath, reader);
        deleteFile(tempPath);
        return game;
    }

    public void saveUserFileName(Context context, String fileName) {
        final SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("user_file_name", fileName);
        EditorUtil.apply(editor);
    }

    /**
     * Mode 0 keeps the given orientation, 1 flips it and 2 picks one at random; any other mode
     * gives false.
     */
    public boolean randomizeSide(boolean flipped) {
        switch (boardRotation) {
            case 0: // None
                break;

            case 1: // Rotate mode
                flipped = !flipped;
                break;

            case 2: // Random mode
                // The unsigned shift makes the value non-negative, so the remainder is only 0 or
                // 1, and 0 means flipped.
                int randomInt = rng.nextInt() >>> 1;
                flipped = ((randomInt % 2) == 0) ? true : false;
                break;

            default:
                flipped = false;
                break;
        }
        return flipped;
    }

    public boolean updatePlayerTurn(Position p, int turn) {
        boolean shouldTurn = false;

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(board);

        int pref = Integer.parseInt(sharedPreferences
                .getString("key_side_to_play", "0"));

        // Values 0 to 4 choose how playerSide follows p.getToPlay(). Any other value leaves playerSide
        // unchanged and returns false.
        switch (pref) {
            // Player follows the side to move; no turn is needed.
            case 0:
                playerSide = p.getToPlay();
                shouldTurn = false;
                break;

            // Player takes the side not to move, so a turn is always requested.
            case 1:
                playerSide = (p.getToPlay() == 0) ? 1 : 0;
                shouldTurn = true;
                break;

            // Player fixed on side 0; a turn is needed only when side 1 is to move.
            case 2:
                playerSide = 0;
                shouldTurn = (p.getToPlay() == 1);
                break;
            case 3:
                playerSide = 1;
                shouldTurn = (p.getToPlay() == 0);
                break;

            // Player follows the side to move; a turn is needed when turn is 2 with side 0 to
            // move, or turn is 0 with side 1 to move. For example turn 2 with side 0 to move
            // returns true.
            case 4:
                shouldTurn = ((turn == 2 && p.getToPlay() == 0) || (turn == 0 && p
                        .getToPlay() == 1));
                playerSide = (p.getToPlay() != 0) ? 1 : 0;
                break;
        }
        return shouldTurn;
    }

    /**
     * Overwrites the entry at historyIndex when it lies within the list, otherwise appends, and
     * then advances the index.
     */
    public void addToHistory(int moveNo) {
        // Example: history [10, 11, 12] with historyIndex 1 becomes [10, m, 12] with index 2, so
        // entries past the cursor stay until overwritten.
        if (historyIndex < history.size()) {
            history.set(historyIndex, moveNo);
        } else {
            history.add(historyIndex, moveNo);
        }
        historyIndex++;
    }

    /**
     * Receives percentages from 0 to 100 from readAllGames.
     */
    public interface ProgressListener {
        void onProgress(int progress);
    }

    /**
     * Runs the full header scan off the main thread and passes its progress on to the main thread
     * through publishProgress.
     */
    static class LoadTask extends AsyncTask<String, Integer, List<GamePointerVO>>
            implements ProgressListener {
        private final MainBoard board;
        private final GameLoader loader;
        private final String filePath;
        private ProgressDialog progressDialog;

        public LoadTask(GameLoader loader, String filePath) {
            this.loader = loader;
            this.board = loader.board;
            this.filePath = filePath;
        }

        @Override
        public void onProgress(int progress) {
            publishProgress(progress);
        }

        @Override
        protected List<GamePointerVO> doInBackground(String... params) {
            List<GamePointerVO> games = null;
            try {
                // An IOException gives a null result, and onPostExecute then keeps the existing
                // games list.
                games = loader.readAllGames(filePath, board.getApplicationContext(), this);
            } catch (IOException e) {
                // ignore
            }
            return games;
        }

        @Override
        protected void onPostExecute(List<GamePointerVO> result) {
            super.onPostExecute(result);
            // Nothing is touched once the board is finishing, so a scan that ends after the board
            // closes is dropped.
            if (board != null && !board.isFinishing()) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.cancel();
                }
                if (result != null) {
                    loader.games = result;
                    // Local receivers learn the new game count from the "newsize" extra.
                    Intent intent = new Intent("com.dorvinex.ichess.plc");
                    intent.putExtra("newsize", loader.games.size());
                    LocalBroadcastManager.getInstance(board).sendBroadcast(intent);
                }
            }
        }

        @Override
        protected void onCancelled() {
            // A cancelled scan gets no onPostExecute, so its dialog is closed here.
            if (!board.isDestroyed() && progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (progressDialog != null) {
                progressDialog.setProgress(values[0]);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog exists only for non-asset paths, which is why the other callbacks check
            // it for null.
            if (!com.dorvinex.common.controller.GameLoader.isAssetPath(filePath)) {
                progressDialog = new ProgressDialog(board);
                progressDialog
                        .setMessage(board.getString(StringRes.progress_msg));
                progressDialog.setMax(100);
                progressDialog
                        .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.show();
            }
        }
    }
}
