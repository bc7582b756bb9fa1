/*
 * Loads PGN game headers into the static gameList so that an activity can show them. openFile must
 * run first: it detects the file's encoding, opens the shared static pgnReader, counts the games,
 * and waits until gameCount is set. It then resets loadedCount and sends message 4 to the UI
 * handler. After that, startReading and readGames parse headers until the input ends or stopped is
 * set. Each game is inserted at index loadedCount, and progress is sent as message 2. Static state
 * (gameList, loadedCount, pgnReader, the search caches) is shared by every instance, and reset
 * clears it.
 */
package com.dorvinex.common.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import chess.game.Game;
import chesspresso.pgn.PGNReader;
import chesspresso.pgn.PGNSyntaxError;

import com.dorvinex.common.pgn.GameListObject;
import com.dorvinex.common.ui.GamesBrowserActivity;

import app.util.AppAnalytics;
import text.charset.CharsetDetector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Loads games from a PGN file into the shared game list.
 */
public class GameLoader {
    /** Seeks games in the file and keeps its encoding */
    private final GameSeeker seeker = new GameSeeker();
    /** Path of the open PGN file */
    public String fileName;
    /** Total games in file */
    public int gameCount = 0;

    /** Number of games loaded so far */
    public static int loadedCount;
    /** Signal to stop loading */
    public boolean stopped;
    /** Saved state for restoration */
    public Parcelable savedState;

    /** Search caches, three slots */
    private static SearchCache[] searchCaches;

    /** PGN reader */
    public static PGNReader pgnReader;

    // Charsets looked up at class load
    static {
        Charset.forName("utf-8");
        Charset.forName("ISO-8859-1");
    }

    /** Shared game list */
    public static volatile List<GameListObject> gameList = new ArrayList<GameListObject>();

    /** Secondary game list */
    public static List<GameListObject> cachedGames = new ArrayList<GameListObject>();

    public static boolean isAssetPath(String p) {
        // Throws NullPointerException when p is null.
        return p.startsWith(new String(AppAnalytics.assetPrefix));
    }

    public static InputStream openAsset(String f, Context ctx)
            throws IOException {
        return ctx.getResources().getAssets().open(f);
    }

    /** Open PGN reader for file path or asset. */
    public static PGNReader openReader(String name, String path, Context ctx)
            throws IOException {
        InputStream is;
        // Assets are opened by name and files by path; the name is also passed to PGNReader.
        if (isAssetPath(path)) is = openAsset(name, ctx);
        else is = new FileInputStream(new File(path));
        return new PGNReader(is, name);
    }

    /** Read all games into a list. */
    public static List<Game> readAllGames(String path, String name, Context ctx)
            throws IOException, PGNSyntaxError {
        // openReader takes the name first, so this call swaps the order of this method's own
        // parameters.
        PGNReader r = openReader(name, path, ctx);
        List<Game> list = new ArrayList<Game>();
        try {
            while (true) {
                Game g = r.parseGame();
                // A null from parseGame is taken as the end of input.
                if (g == null) break;
                list.add(g);
            }
        } finally {
            // Runs even when parsing throws; in that case the games read so far are dropped along
            // with the exception.
            r.close();
        }
        return list;
    }

    public static SearchCache[] ensureSearchCaches() {
        // Created lazily with three empty slots; after setSearchCaches(null), the next call builds
        // a fresh array.
        if (searchCaches == null) searchCaches = new SearchCache[3];
        return searchCaches;
    }

    public static SearchCache[] getSearchCaches() {
        return searchCaches;
    }

    public static void setSearchCaches(SearchCache[] c) {
        searchCaches = c;
    }

    public static void shiftGameMarks(int idx, int lineDiff, long markDiff, boolean shiftGameNo) {
        List<GameListObject> gl = gameList;
        if (gl != null && gl.size() > 0) {
            if (gl.size() == 1) {
                GameListObject g = gl.get(0);
                if (g != null) {
                    if (shiftGameNo) g.gameNo = 0;
                    g.mark = 0L;
                    g.startLineNumber = 1;
                    return;
                }
            }
            for (int i = 0; i < gl.size(); i++) {
                if (i >= idx) {
                    GameListObject g = gl.get(i);
                    if (g != null) {
                        if (shiftGameNo) g.gameNo--;
                        g.mark += markDiff;
                        g.startLineNumber += lineDiff;
                    }
                }
            }
        }
    }

    public void startReading(int line) {
        // Nothing is read while gameCount is 0, as before openFile sets it or when the count found no
        // games.
        if (gameCount > 0) readGames(line);
    }

    /** Send message to UI thread. */
    private void notifyFinished() {
        Handler h = GamesBrowserActivity.uiHandler;
        // When no activity has set uiHandler, the message is dropped.
        if (h != null) h.sendEmptyMessage(4);
    }

    private void notifyProgress() {
        Handler h = GamesBrowserActivity.uiHandler;
        if (h != null) h.sendEmptyMessage(2);
    }

    private void addGameAt(int idx, GameListObject obj) {
        Handler h = GamesBrowserActivity.uiHandler;
        if (h != null) {
            // The UI thread inserts obj at arg1 when it handles message 3. Without a handler, the
            // insert happens here on the calling thread, and an index past the list size throws.
            Message m = Message.obtain(h);
            m.obj = obj;
            m.arg1 = idx;
            m.what = 3;
            h.sendMessage(m);
        } else {
            gameList.add(idx, obj);
        }
    }

    public void closeReader() {
        if (pgnReader != null) {
            pgnReader.close();
            // Set to null so that later calls do nothing; the reader is static and shared by all
            // loaders.
            pgnReader = null;
        }
    }

    /** Count games by counting [White tags (approx games). */
    private int countGames(String path) {
        System.currentTimeMillis();
        int n = 0;
        try {
            // Any exception from grep, including a failure to start it or an exit code above 1,
            // falls back to reading the file. The long result is cast to int.
            n = (int) countGamesWithGrep(path);
        } catch (Exception e) {
            n = countGamesByReading(path);
        }
        return n;
    }

    /** Count games with grep. */
    public long countGamesWithGrep(String path) throws Exception {
        System.currentTimeMillis();
        // With -c, grep counts matching lines, so two tags on one line count once. The space and
        // quote keep tags such as [WhiteElo from matching.
        String[] cmd = new String[]{"grep", "-c", "\\[White \"", path};
        Process p = Runtime.getRuntime().exec(cmd);
        // grep exits with 1 when no line matches and with 2 when it cannot read the file.
        if (p.waitFor() > 1) {
            p.destroy();
            throw new IOException("grep cannot read " + path);
        }
        BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        long n = 0;
        while ((line = br.readLine()) != null) {
            try {
                // The last numeric line wins, and non-numeric lines leave n unchanged; with no
                // output the count stays 0.
                n = Long.parseLong(line);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // Also closes the process's streams.
        p.destroy();
        return n;
    }

    /** Fallback game count, 0 on I/O error. */
    public int countGamesByReading(String path) {
        int n = 0;
        try {
            // Only an IOException gives 0; other exceptions propagate.
            n = AppAnalytics.countGamesInFile(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return n;
    }

    /** Goto game start and read next game. */
    public Game readGameAt(long startMark, int startLine,
                           String encoding, PGNReader reader)
            throws IOException, PGNSyntaxError {
        // Moves the given reader to the game's start, so afterward its position is past the parsed
        // game.
        GameSeeker.seekToGame(startMark, startLine, reader);
        return reader.parseGame();
    }

    /** Null-safe helper to get start line. */
    public int getStartLine(int idx, String path, int startLine, long mark) {
        int line = -1;
        // A cached entry gives its startLineNumber, or -1 if the entry is null. Past the end of
        // the list, the seeker rereads the file.
        if (gameList != null && idx < gameList.size()) {
            GameListObject info = gameList.get(idx);
            if (info != null) line = info.startLineNumber;
        } else {
            line = seeker.findGameStartLine(idx, path, startLine, mark);
        }
        return line;
    }

    /** Create reader wrapper. */
    public PGNReader openPgn(String path) throws FileNotFoundException {
        // createReader returns null on an I/O error instead of throwing, so the result can be
        // null.
        return seeker.createReader(path);
    }

    /** Open file, count games, and prepare reader. */
    public void openFile(final String fileName, int count, Activity ctx)
            throws FileNotFoundException {
        AppAnalytics.logMessage("CPC oUF " + fileName + " gamecount " + count);
        this.fileName = fileName;
        seeker.encoding = CharsetDetector.detectCharset(fileName);
        // The encoding is set before openPgn, so createReader uses it rather than detecting it
        // again.
        if (seeker.encoding == null) seeker.encoding = "UTF-8";
        pgnReader = openPgn(fileName);
        // A count of -1 asks for a fresh count; any other value is used as given.
        if (count == -1) count = countGames(fileName);
        final int total = count;
        final CountDownLatch latch = new CountDownLatch(1);
        if (ctx != null) {
            // runOnUiThread runs the Runnable at once when called on the UI thread, so the latch
            // cannot block there. If the wait is interrupted, the method goes on and gameCount may
            // still be unset.
            ctx.runOnUiThread(new Runnable() {
                public void run() {
                    gameCount = total;
                    latch.countDown();
                }
            });
        } else {
            gameCount = total;
            latch.countDown();
        }
        try {
            latch.await();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
        // Restarts insertion at index 0 for the following readGames.
        loadedCount = 0;
        notifyFinished();
    }

    /** Read and append games starting at line. */
    public void readGames(int line) {
        System.currentTimeMillis();
        try {
            // stopped is checked once per game, so a stop takes effect after the current header is
            // parsed.
            while (!stopped) {
                Game game = pgnReader.parseGameHeaders();
                if (game == null) break;
                GameListObject info = toGameListObject(game);
                // Using the running count as the index keeps the games in file order.
                addGameAt(loadedCount, info);
                loadedCount++;
                // For example, 250 games send progress at 100 and 200, and the call after the loop
                // covers the last 50.
                if (loadedCount % 100 == 0) {
                    notifyProgress();
                }
            }
            System.currentTimeMillis();
        } catch (IOException io) {
            io.printStackTrace();
        } catch (PGNSyntaxError s) {
            s.printStackTrace();
        }
        notifyProgress();
    }

    GameListObject toGameListObject(Game game) {
        GameListObject info =
                new GameListObject(game.getWhite(), game.getBlack(),
                        game.getEvent(), game.getSite(), game.getDate(),
                        game.getResult(), game.getWhiteElo(),
                        game.getBlackElo(), game.getTag("Annotator"),
                        game.gameNo, game.mark, game.startLineNumber);
        // The round has no constructor parameter, so it is set afterward.
        info.round = game.getRound();
        return info;
    }

    /** Reset loader state. */
    public void reset() {
        AppAnalytics.logMessage("CPC reset");
        loadedCount = 0;
        gameList.clear();
        GamesBrowserActivity ctx = GamesBrowserActivity.getInstance();
        if (ctx != null) {
            RecyclerView.Adapter<?> adapter = ctx.adapter;
            // The adapter is notified on the calling thread.
            if (adapter != null) adapter.notifyDataSetChanged();
        }
        stopped = false;
        // Cleared so that the next createReader detects the encoding again.
        seeker.encoding = null;
        closeReader();
    }
}
