package com.dorvinex.ichess.loader;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import chesspresso.pgn.PGNSyntaxError;
import chesspresso.position.Position;

import com.github.johnpersano.supertoasts.SuperToast;
import com.dorvinex.common.controller.BoardSession;
import com.dorvinex.common.controller.PgnGameReader;
import com.dorvinex.common.controller.PgnUtils;
import com.dorvinex.common.util.AppInit;
import com.dorvinex.common.util.AppSettings;
import com.dorvinex.common.util.EditorUtil;
import com.dorvinex.common.util.RequestSender;
import com.dorvinex.ichess.PGNFile;
import com.dorvinex.ichess.db.GamePointerVO;
import com.dorvinex.ichess.db.ScoreVO;
import com.dorvinex.ichess.ui.MainBoard;
import com.dorvinex.ichess.util.AnalyticsHelper;
import com.dorvinex.ichess.util.Constants;

import app.engine.AnalysisEngine;
import app.engine.AnalysisLine;
import app.resources.DrawableRes;
import app.resources.StringRes;
import app.resources.RawRes;
import app.util.AppAnalytics;
import chess.Notation;
import chess.game.Game;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class PuzzleController extends BoardSession implements RequestSender.RequestCallback {
    public boolean hideAnalyze;
    public String[] moveNames;
    public String fen;
    public ArrayList<Integer> failedPuzzles;
    public PGNFile pgnFile;
    public int moveNumber;
    public int plyCount;
    public int puzzleIndex;
    public int attempts;
    public byte stateFlags;
    public boolean moveMade;
    public boolean gameOver;
    public boolean busy;
    public char solutionMove;
    protected boolean analysisInstalled;
    private final Random random;
    private long startTime;
    private ScoreVO score;
    private final SoundPool soundPool;
    private final int wrongSoundId;
    private final int correctSoundId;
    private final int hintSoundId;
    private AudioManager audioManager;
    private List<Game> pgnGames;
    private MainBoard board;
    private boolean failed;
    private int halfWidth;
    private final PuzzleHandler handler;

    public PuzzleController(Context context, boolean logEnabled) {
        super(context, logEnabled);
        this.random = new Random();
        this.puzzleIndex = 1;
        this.startTime = System.currentTimeMillis();
        this.handler = new PuzzleHandler(this);
        this.soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        this.correctSoundId = this.soundPool.load(context, RawRes.dingling_mod, 1);
        this.wrongSoundId = this.soundPool.load(context, RawRes.unhu, 1);
        this.hintSoundId = this.soundPool.load(context, RawRes.psstmod, 1);
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        AppInit.init();
    }

    public static boolean shouldFlip(final int turn, final int moveNum) {
        return turn == 2 || ((turn == 1 || turn == 3) && moveNum == 1);
    }

    private void checkAnalysisInstalled(final MainBoard board) {
        new Thread() {
            @Override
            public void run() {
                analysisInstalled = AppAnalytics.isPackageInstalled(board, "com.dorvinex.analysis.paid") || AppAnalytics.isPackageInstalled(board, "com.dorvinex.analysis");
                final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(board);
                hideAnalyze = prefs.getBoolean("hide_analyze_this", false);
            }
        }.start();
    }

    private void loadPgnGames(final PGNFile pgnFile) {
        try {
            final String games = AppAnalytics.readFile(pgnFile.filePath);
            this.pgnGames = PgnGameReader.readAllGames(pgnFile.filePath, games, this.board.getApplicationContext());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PGNSyntaxError e) {
            e.printStackTrace();
        }
    }

    private void autoAdvance() {
        this.stateFlags = AppAnalytics.setFlag((byte)4, this.stateFlags);
        this.board.onRightClick(null);
        if (this.game.hasNextMove()) {
            this.solutionMove = this.game.getNextMove();
            this.analyzeFen(this.game.getPosition().getFen());
            this.busy = false;
        }
        else if (this.game.getPly() > 0) {
            this.onSolved(this.pgnFile, this.pgnFile.detailsGrid);
        }
    }

    public void start(final MainBoard board, final PGNFile pgnFile) {
        this.board = board;
        this.pgnFile = pgnFile;
        this.log("in: file " + pgnFile.filePath);
        this.checkAnalysisInstalled(board);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        board.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        this.halfWidth = displayMetrics.widthPixels / 2;
    }

    /**
     * Returns the 1-based number of the puzzle to show next: a pending failed puzzle first,
     * else a random unsolved one in random mode, else the one after the current.
     */
    public int pickNextIndex(int currentPuzzleIndex, final int gameCount) {
        if (this.failedPuzzles != null && this.failedPuzzles.size() > 0) {
            return this.failedPuzzles.get(0);
        }
        if (gameCount > 0) {
            if (this.board.gameLoader.random) {
                final byte[] detailsGrid = this.pgnFile.detailsGrid;
                final List<Integer> list = new ArrayList<Integer>();
                for (int i = 0; i < detailsGrid.length; ++i) {
                    if (!this.isStateSolved(i)) {
                        list.add(i);
                    }
                }
                final int size = list.size();
                if (size > 0) {
                    currentPuzzleIndex = list.get((this.random.nextInt() >>> 1) % size);
                }
                else {
                    int index;
                    for (index = (this.random.nextInt() >>> 1) % gameCount; currentPuzzleIndex - 1 == index && gameCount > 2; index = (this.random.nextInt() >>> 1) % gameCount) {}
                    currentPuzzleIndex = index;
                }
            }
            else if (currentPuzzleIndex + 1 > gameCount) {
                currentPuzzleIndex = 0;
            }
        }
        return currentPuzzleIndex + 1;
    }

    private void playSound(final int soundId) {
        if (this.board.gameLoader.sound && this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            this.soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    private void scheduleNext() {
        if (this.failedPuzzles != null && this.failedPuzzles.size() > 0) {
            this.failedPuzzles.remove(0);
            if (this.failedPuzzles.isEmpty()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(board, StringRes.done_solving_failed_puzzles, Toast.LENGTH_LONG).show();
                    }
                }, 2000L);
            }
        }
        this.busy = true;
        this.handler.sendEmptyMessageDelayed(0, 1300L);
        this.refreshState();
    }

    private void log(final String s) {
    }

    public void selectPuzzle(final int index) {
        final int size = this.board.gameLoader.games.size();
        int target;
        if (index == -1 || index > size) {
            target = this.pickNextIndex(this.puzzleIndex, size);
        }
        else {
            target = index;
        }
        this.loadPuzzle(target);
    }

    /** A state of 1, or 11 with the +10 marker, means solved at the first try. */
    public boolean isStateSolved(final int index) {
        final int state = this.pgnFile.detailsGrid[index];
        boolean solved = true;
        if (state != 1) {
            solved = (state - 10 == 1 && solved);
        }
        return solved;
    }

    public int advanceToNext() {
        final int size = this.board.gameLoader.games.size();
        final int next = this.pickNextIndex(this.puzzleIndex, size);
        this.navigateTo(next, true);
        return next;
    }

    public void loadPuzzle(final int target) {
        if (this.busy) {
            return;
        }
        this.puzzleIndex = target;
        this.pgnFile.lastGame = target;
        this.stateFlags = AppAnalytics.setFlag((byte)32, AppAnalytics.setFlag((byte)64, AppAnalytics.setFlag((byte)4, this.stateFlags)));
        if (this.pgnFile.detailsGrid[this.puzzleIndex - 1] == 0) {
            this.stateFlags = AppAnalytics.setFlag((byte)2, this.stateFlags);
        }
        else {
            this.stateFlags = AppAnalytics.clearFlag((byte)2, this.stateFlags);
        }
        this.attempts = 0;
        this.failed = false;
        this.score = new ScoreVO();
        this.pgnFile.scores[this.puzzleIndex - 1] = this.score;
        this.startTime = System.currentTimeMillis();
        final int index = target - 1;
        try {
            final GamePointerVO gamePointerVO = this.board.gameLoader.games.get(index);
            this.log("lP: ptr " + gamePointerVO + " pgnfile " + this.pgnFile);
            this.game = this.board.gameLoader.loadGame(this.pgnFile.filePath, gamePointerVO.mark, gamePointerVO.startLineNumber);
            if (this.game == null) {
                // the indexed read failed, fall back to parsing the whole file
                final String label = this.pgnFile.filePath + ":" + target;
                AnalyticsHelper.logEvent("MainBoard", "PGN_RETRY", "Error", this.board.getApplication(), label);
                if (this.pgnGames == null) {
                    this.loadPgnGames(this.pgnFile);
                }
                if (this.pgnGames != null && index < this.pgnGames.size()) {
                    this.game = this.pgnGames.get(index);
                    AnalyticsHelper.logEvent("PGN_RETRY", "PGN_RETRY", "Success", this.board.getApplication(), label);
                }
                else {
                    AnalyticsHelper.logEvent("PGN_RETRY", "PGN_RETRY", "RetryFail", this.board.getApplication(), label);
                }
            }
            if (this.game != null) {
                this.log("lP: gtost");
                this.game.goToStart();
                final Position position = this.game.getPosition();
                this.fen = position.getFen();
                this.moveNumber = position.getToPlay();
                final int puzzleType = this.game.getPuzzleType();
                this.flipped = this.board.gameLoader.randomizeSide(shouldFlip(puzzleType, this.moveNumber));
                if (this.board.gameLoader.updatePlayerTurn(position, puzzleType) && !this.gameOver) {
                    ++this.plyCount;
                    this.scheduleAutoAdvance(true);
                }
                this.solutionMove = this.game.getNextMove();
                this.notifyBoard();
            }
        }
        catch (IllegalArgumentException ex) {
            this.showMessage(ex.getMessage());
            this.log("lP: Illegal argument: " + ex.getMessage());
        }
        catch (PGNSyntaxError pgnSyntaxError) {
            this.board.showToast("Error reading pgn data");
            this.log("lP: Error reading pgn data: " + pgnSyntaxError.getMessage());
        }
        catch (IOException ioException) {
            this.board.showToast("Error reading file");
            this.log("lP: Error reading file " + ioException.getMessage());
        }
    }

    public void navigateTo(final int target, final boolean recordHistory) {
        if (recordHistory && target != this.puzzleIndex) {
            this.board.gameLoader.addToHistory(this.puzzleIndex);
        }
        this.loadPuzzle(target);
    }

    public boolean isPlayerTurn() {
        return this.game.isPlayerTurn();
    }

    public boolean hasLegalMoves() {
        return this.game.hasLegalMoves();
    }

    public void submitBestMove() {
        this.onMove(this.game.getLastMove().getShortMove());
    }

    public void onMove(final char move) {
        if (!this.gameOver) {
            this.moveMade = true;
            ++this.attempts;
            ++this.plyCount;
            this.handleMove(move);
        }
    }

    public boolean goBack() {
        if (this.board.gameLoader.historyIndex <= 0 && this.puzzleIndex - 1 <= 0) {
            this.showMessage(this.board.getString(StringRes.no_more_positions));
            return false;
        }
        int target;
        if (this.board.gameLoader.historyIndex > 0) {
            --this.board.gameLoader.historyIndex;
            target = this.board.gameLoader.history.get(this.board.gameLoader.historyIndex);
        }
        else {
            target = this.puzzleIndex - 1;
        }
        // a puzzle already tried is shown for review only
        final int state = this.pgnFile.detailsGrid[target - 1];
        final boolean attempted = (state != 0 && state - 10 != 0);
        if (attempted) {
            this.gameOver = true;
        }
        else {
            this.gameOver = false;
        }
        this.navigateTo(target, false);
        return true;
    }

    @Override
    public Object doInBackground(final Object... args) {
        this.loadPgnGames((PGNFile)args[0]);
        return null;
    }

    @Override
    public void onPostExecute(final Object data) {
    }

    @Override
    public int onGameChanged(final int index, final Game newGame) {
        this.solutionMove = newGame.getNextMove();
        return super.onGameChanged(index, newGame);
    }

    public void analyzeFen(final String fen) {
        if (!TextUtils.isEmpty(fen) && !"rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1".equals(fen)) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        final AnalysisEngine analysisService = board.analysisService;
                        if (analysisService != null && !gameOver) {
                            analysisService.analyze(fen, 3,"movetime 7000");
                        }
                    }
                    catch (RemoteException ex) {
                        ex.printStackTrace();
                    }
                }
            }.start();
        }
    }

    public void handleMove(final char move) {
        final byte[] detailsGrid = this.pgnFile.detailsGrid;
        if (this.solutionMove == '\0') {
            final String message = this.board.getString(StringRes.no_solution);
            this.scheduleFeedback(message);
            this.showToast(0, message);
            AppSettings.showToast(this.board, message);
            return;
        }
        final String[] moveNames = this.moveNames;
        List<String> lines = null;
        try {
            final AnalysisEngine analysisService = this.board.analysisService;
            if (analysisService != null) {
                lines = analysisService.getLines();
            }
        }
        catch (RemoteException ex) {
            ex.printStackTrace();
        }
        final int match = this.matchMove(move, moveNames, this.solutionMove, lines, this.game.getPosition().getToPlay(), this.attempts);
        if (match == 2) {
            final String alternate = this.board.getString(StringRes.alternate_move);
            this.scheduleFeedback(alternate);
            this.showToast(2, alternate);
        }
        else if (match == 1 || match == 3) {
            ++this.plyCount;
            if (match == 3 || this.attempts == this.board.gameLoader.movesPerTurn || !this.game.hasNextMove()) {
                this.onSolved(this.pgnFile, detailsGrid);
            }
            else {
                this.scheduleAutoAdvance(false);
            }
        }
        else {
            this.markFailed(detailsGrid);
        }
    }

    private void notifyBoard() {
        final Handler messageHandler = MainBoard.messageHandler;
        if (messageHandler != null) {
            final Message message = new Message();
            message.what = 1;
            messageHandler.sendMessage(message);
        }
    }

    private void showTips() {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.board);
        if (defaultSharedPreferences.getBoolean("tip_swipe_v32", true)) {
            final SuperToast reviewTip = new SuperToast(this.board);
            reviewTip.setBackground(SuperToast.Background.WHITE);
            reviewTip.setDuration(SuperToast.Duration.MEDIUM);
            reviewTip.setGravity(19, 0, 0);
            reviewTip.setIcon(DrawableRes.swiperight, SuperToast.IconPosition.LEFT);
            reviewTip.setText(this.board.getString(StringRes.tip_swipe_to_review));
            reviewTip.setTextColor(Color.BLACK);
            reviewTip.show();
            final SuperToast skipTip = new SuperToast(this.board);
            skipTip.setBackground(SuperToast.Background.WHITE);
            skipTip.setDuration(SuperToast.Duration.MEDIUM);
            if (AppAnalytics.isLandscape(this.board)) {
                skipTip.setGravity(21, 0, 0);
            }
            else {
                skipTip.setGravity(19, this.halfWidth / 2, 0);
            }
            skipTip.setIcon(DrawableRes.swipeleft, SuperToast.IconPosition.LEFT);
            skipTip.setText(this.board.getString(StringRes.tip_swipe_to_skip));
            skipTip.setTextColor(Color.BLACK);
            skipTip.show();
            MainBoard.messageHandler.sendEmptyMessageDelayed(11, 3000L);
            final SuperToast settingsTip = new SuperToast(this.board);
            settingsTip.setBackground(SuperToast.Background.BLUE);
            settingsTip.setDuration(SuperToast.Duration.LONG);
            settingsTip.setGravity(49, 0, 0);
            settingsTip.setText(this.board.getString(StringRes.tip_settings));
            settingsTip.setTextColor(Color.WHITE);
            settingsTip.show();
            final SharedPreferences.Editor editor = defaultSharedPreferences.edit();
            editor.putBoolean("tip_swipe_v32", false);
            EditorUtil.commit(editor);
        }
    }

    /** type 0: failed, 1: solved, 2: alternate move. */
    private void showToast(final int type, final String text) {
        final boolean landscape = AppAnalytics.isLandscape(this.board);
        final SuperToast toast = new SuperToast(this.board);
        int duration = 500;
        switch (type) {
            case 0: {
                toast.setBackground(DrawableRes.puzzle_failed);
                toast.setTextColor(Color.BLACK);
                break;
            }
            case 1: {
                toast.setBackground(SuperToast.Background.GREEN);
                toast.setTextColor(Color.BLACK);
                break;
            }
            case 2: {
                if (this.board.boardTheme == Integer.parseInt(Constants.DARK_THEME_ID)) {
                    toast.setBackground(SuperToast.Background.GRAY);
                    toast.setTextColor(Color.WHITE);
                }
                else {
                    toast.setBackground(SuperToast.Background.WHITE);
                    toast.setTextColor(Color.BLACK);
                }
                duration = SuperToast.Duration.LONG;
                break;
            }
        }
        toast.setDuration(duration);
        if (landscape) {
            toast.setGravity(49, 0, 0);
        }
        else {
            final DisplayMetrics displayMetrics = new DisplayMetrics();
            toast.setGravity(49, 0, 0);
        }
        toast.setText(text);
        toast.show();
    }

    private void showMessage(final String message) {
        this.board.showToast(message);
    }

    private int matchMove(final char move, final String[] names, final char expected, final List<String> lines, final int toPlay, final int attemptCount) {
        if (move == expected || this.game.getPosition().isMate()) {
            return 1;
        }
        return this.findBestMove(lines, toPlay, attemptCount);
    }

    /**
     * Checks the played move against the engine lines that are winning for the side to move.
     * Returns 3 if it matches with the same mate as the first line, 2 if it matches otherwise, 0 if not.
     */
    private int findBestMove(final List<String> lines, final int toPlay, final int attemptCount) {
        int result = 2;
        final AnalysisLine[] parsed = new AnalysisLine().parse(lines);
        if (parsed != null) {
            final int length = parsed.length;
            int firstMate = -999;
            for (int i = 0; i < length; ++i) {
                final AnalysisLine line = parsed[i];
                if (line != null && !TextUtils.isEmpty(line.pv)) {
                    float eval = Float.NaN;
                    if (!TextUtils.isEmpty(line.score)) {
                        eval = Float.valueOf(line.score);
                    }
                    int mate;
                    if (!TextUtils.isEmpty(line.mate)) {
                        mate = Integer.valueOf(line.mate);
                        if (i == 0) {
                            firstMate = mate;
                        }
                    }
                    else {
                        mate = 999;
                    }
                    if ((toPlay == 1 && (eval > 1.0 || (mate != 999 && mate > 0))) || (toPlay == 0 && (eval < -1.0 || (mate != 999 && mate < 0)))) {
                        String substring = line.pv;
                        final int index = substring.indexOf(' ');
                        if (index > 0) {
                            substring = substring.trim().substring(0, index);
                        }
                        final String firstMove = AppAnalytics.normalizeMove(substring);
                        if (AppAnalytics.normalizeMove(this.game.getLastMove().toString()).equals(firstMove)) {
                            if (mate == firstMate) {
                                result = 3;
                            }
                            return result;
                        }
                    }
                }
            }
        }
        return 0;
    }

    private void scheduleFeedback(final String text) {
        this.busy = true;
        final Message message = this.handler.obtainMessage(2);
        message.obj = text;
        this.handler.sendMessageDelayed(message, 1500L);
        this.playSound(this.wrongSoundId);
        this.board.updateScore();
    }

    private void onNextPuzzle() {
        AppSettings.showToastRes(this.board, StringRes.msg_solved);
        this.busy = false;
        final boolean autoNext = this.board.gameLoader.autoNext == 1;
        final int size = this.board.gameLoader.games.size();
        if (autoNext) {
            this.navigateTo(this.pickNextIndex(this.puzzleIndex, size), true);
        }
        else {
            this.gameOver = true;
            this.notifyBoard();
        }
    }

    private void onFeedbackShown(final String text) {
        --this.attempts;
        --this.plyCount;
        if (!this.isPlayerTurn()) {
            this.board.sendBoardUpdate();
        }
        this.stateFlags = AppAnalytics.setFlag((byte)64, this.stateFlags);
        this.busy = false;
        if (!this.analysisInstalled && !this.hideAnalyze && (!this.pgnFile.fileName.equals("Normal") || this.puzzleIndex != 1)) {
            MainBoard.messageHandler.sendEmptyMessage(5);
        }
        AppSettings.showToast(this.board, text);
    }

    private void scheduleAutoAdvance(final boolean initial) {
        this.busy = true;
        this.handler.sendEmptyMessageDelayed(1, 300L);
    }

    private void onSolved(final PGNFile pgnFile, final byte[] grid) {
        this.stateFlags = AppAnalytics.clearFlag((byte)32, this.stateFlags);
        final String message = this.board.getString(StringRes.msg_solved);
        if (this.puzzleIndex <= grid.length) {
            if (this.failed) {
                grid[this.puzzleIndex - 1] = this.markState(grid[this.puzzleIndex - 1], 3);
            }
            else {
                grid[this.puzzleIndex - 1] = this.markState(grid[this.puzzleIndex - 1], 1);
            }
        }
        else {
            final int totalGames = this.pgnFile.totalGames;
            final byte[] detailsGrid = new byte[totalGames];
            if (this.puzzleIndex <= totalGames) {
                final int slot = this.puzzleIndex - 1;
                detailsGrid[slot] = this.markState(detailsGrid[slot], 1);
                pgnFile.detailsGrid = detailsGrid;
            }
        }
        ++this.board.gameLoader.solved;
        ++this.board.gameLoader.attempts;
        this.playSound(this.correctSoundId);
        this.score.t = (int)((System.currentTimeMillis() - this.startTime) / 1000L);
        this.score.s = 1;
        this.scheduleNext();
        this.showToast(1, message);
        this.showTips();
    }

    /** First call shows the from-square of the solution move, later calls its to-square. */
    public int[] getHintSquares() {
        this.failed = true;
        ++this.score.h;
        this.stateFlags = AppAnalytics.clearFlag((byte)8, this.stateFlags);
        if (this.solutionMove == '\u0001' || this.solutionMove == '\0') {
            this.showMessage(this.board.getString(StringRes.no_solution));
            return null;
        }
        this.moveMade = true;
        String squareName;
        int[] squareCoords;
        if (!AppAnalytics.isFlagClear((byte)4, this.stateFlags)) {
            ++this.board.gameLoader.hints;
            final int square = chesspresso.move.Move.getFromSqi(this.solutionMove);
            squareCoords = PgnUtils.squareCoords(square, this.flipped);
            squareName = Notation.squareName(square);
        }
        else {
            final int square = chesspresso.move.Move.getToSqi(this.solutionMove);
            squareCoords = PgnUtils.squareCoords(square, this.flipped);
            squareName = Notation.squareName(square);
        }
        AppSettings.showToast(this.board, squareName.toUpperCase());
        this.stateFlags = AppAnalytics.clearFlag((byte)4, this.stateFlags);
        this.refreshState();
        this.playSound(this.hintSoundId);
        return squareCoords;
    }

    /** Replaces the state value but keeps the +10 marker of the current state. */
    private byte markState(final int current, final int state) {
        return (byte)((current >= 10) ? (state + 10) : state);
    }

    private void markFailed(final byte[] grid) {
        this.stateFlags = AppAnalytics.clearFlag((byte)64, this.stateFlags);
        final String message = this.board.getString(StringRes.please_try_again);
        ++this.board.gameLoader.failed;
        ++this.board.gameLoader.attempts;
        if (this.puzzleIndex <= grid.length) {
            grid[this.puzzleIndex - 1] = this.markState(grid[this.puzzleIndex - 1], 2);
        }
        this.refreshState();
        this.failed = true;
        this.score.t = (int)((System.currentTimeMillis() - this.startTime) / 1000L);
        ++this.score.f;
        this.score.s = 2;
        this.scheduleFeedback(message);
        this.showToast(0, message);
    }

    private void refreshState() {
        this.board.gameLoader.recordResult(AppAnalytics.isFlagClear((byte)2, this.stateFlags));
        this.stateFlags = AppAnalytics.clearFlag((byte)2, this.stateFlags);
    }

    private static class PuzzleHandler extends Handler
    {
        private WeakReference<PuzzleController> controller;

        public PuzzleHandler(final PuzzleController puzzleController) {
            this.controller = new WeakReference<PuzzleController>(puzzleController);
        }

        @Override
        public void handleMessage(final Message message) {
            final PuzzleController puzzleController = this.controller.get();
            switch (message.what) {
                case 0:
                    puzzleController.onNextPuzzle();
                    break;
                case 1:
                    puzzleController.autoAdvance();
                    break;
                case 2:
                    puzzleController.onFeedbackShown((String)message.obj);
                    break;
            }
        }
    }
}
