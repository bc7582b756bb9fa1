/*
 * Screen on which the solver plays one puzzle. It takes the puzzle and board colour from its
 * launch intent, or a built-in sample when none is given, and hands them to a PuzzleGame that
 * drives the shared board session. onMoveMade passes each solver move to the game. The game
 * answers through the PuzzleListener callbacks, which update the life icons, toasts, solved mark
 * and share row. Time taken, mistakes and outcome are logged once, when the screen stops.
 */
package com.dorvinex.common.puzzles;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dorvinex.common.controller.BoardSession;
import com.dorvinex.common.ui.ParentBoardActivity;
import com.dorvinex.common.util.ShareHelper;
import com.dorvinex.common.views.NewBaseBoardView;
import com.dorvinex.common.views.ParentBoardView;

import app.util.AppAnalytics;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.resources.RawRes;
import app.resources.StringRes;

public class PuzzleOfTheDayActivity extends ParentBoardActivity implements PuzzleListener, View.OnClickListener {

    private PuzzleVO puzzle;
    private PuzzleGame game;
    private int boardColor;
    private TextView subTitleView;
    private ImageView life1, life2, life3;
    private LinearLayout shareLayout;
    private ImageButton watchButton, shareButton, analyzeButton;
    /**
     * startTime is set in onCreate. solvedTime is stamped on each wrong move and on solving, and
     * onStop measures between the two.
     */
    private long solvedTime, startTime;
    /**
     * Outcome sent in the stop log: 0 from onCreate, -1 after any wrong move, 1 after solving.
     */
    private int status;
    private int failCount;
    /**
     * Keeps the onStop log to a single send even if onStop runs again. It is separate from the
     * game's own finished flag.
     */
    private boolean finished;
    private View solvedView, lifeLayout;
    private NewBaseBoardView boardView;
    private SoundPool soundPool;
    private AudioManager audioManager;
    private int soundId;

    /**
     * Any exception while starting analysis shows dialog 6, the prompt built by
     * createAnalyzeDialog.
     */
    private void startAnalysis() {
        try {
            AppAnalytics.analyzePosition(this, puzzle.fen, boardView.isFlipped(), boardColor);
        } catch (Exception e) {
            showDialog(6);
        }
    }

    private void shareBoard() {
        String imageCaption = PuzzleNotifier.getShareText(this, puzzle);

        ShareHelper.shareBoardImage(this, imageCaption, puzzle.fen, boardView, "chess_puzzle.png");
    }

    /**
     * Sends the event name as the key and the puzzle id as its value.
     */
    private void logEvent(String event) {
        AppAnalytics.logEvent(PuzzleOfTheDayActivity.this, "POTD", new String[]{
                event}, new Object[]{
                puzzle.puzzleId});
    }

    /**
     * If no activity handles the link, it falls back to the browser helper.
     */
    private void openGame() {
        AppAnalytics.log("POTDA vG " + puzzle);
        try {
            AppAnalytics.openUrl(this, puzzle.gameLink);
        } catch (ActivityNotFoundException e) {
            AppAnalytics.openUrlInBrowser(this, puzzle.gameLink);
        }
    }

    /**
     * Builds and shows the analysis prompt, then returns it. Both buttons remove dialog 6, so the
     * next showDialog(6) builds a fresh one through onCreateDialog. The positive button opens the
     * built store link for the analysis package, tagged with the source, as request 13.
     */
    public static AlertDialog createAnalyzeDialog(final AppCompatActivity activity, final String source) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(StringRes.dialog_analyze_this_title));
        builder.setMessage(StringRes.dialog_analyze_this_msg);
        builder.setCancelable(true);
        builder.setNegativeButton(activity.getString(StringRes.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                activity.removeDialog(6);
            }
        });
        builder.setPositiveButton(activity.getString(StringRes.btn_more_details), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(AppAnalytics.buildStoreUri("com.dorvinex.analysis", activity.getPackageName(), source));
                activity.startActivityForResult(intent, 13);
                activity.removeDialog(6);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.puzzle_board);
        // The session is shared; PuzzleGame stores the puzzle's parsed game in it.
        gameController = BoardSession.getInstance(this, false);
        startTime = System.currentTimeMillis();

        puzzle = getIntent().getParcelableExtra("key_pz_vo");
        if (puzzle == null) {
            // With no puzzle extra in the intent, the screen falls back to a fixed sample.
            puzzle = samplePuzzle();
        }
        boardView = findViewById(ViewIds.boardView);
        boardView.puzzleMode = true;
        setupBoardAccessibility(boardView);
        // Colour is 0 when the intent carries none.
        boardColor = getIntent().getIntExtra("key_bo_co", 0);
        boardView.setColor(boardColor);

        // PuzzleGame flips and redraws the board while it is built, so boardView must already be
        // found and coloured.
        game = new PuzzleGame(this, puzzle, gameController);
        // A puzzle whose position or moves cannot be read leaves no game: the screen closes.
        if (gameController.game == null) {
            Toast.makeText(getApplicationContext(), StringRes.error, Toast.LENGTH_SHORT).show();
            // finish() only asks for the screen to close; the rest of onCreate still runs.
            finish();
        }

        ((TextView) findViewById(ViewIds.tvTitle)).setText(puzzle.title);
        subTitleView = (TextView) findViewById(ViewIds.tvSubTitle);
        subTitleView.setText(puzzle.gameInfo);
        solvedView = findViewById(ViewIds.imgSolved);
        shareLayout = (LinearLayout) findViewById(ViewIds.sharelayout);
        watchButton = (ImageButton) findViewById(ViewIds.watchicon);
        shareButton = (ImageButton) findViewById(ViewIds.shareicon);
        analyzeButton = (ImageButton) findViewById(ViewIds.analyzethis);
        lifeLayout = findViewById(ViewIds.lifelayout);
        life1 = (ImageView) findViewById(ViewIds.life1);
        life2 = (ImageView) findViewById(ViewIds.life2);
        life3 = (ImageView) findViewById(ViewIds.life3);
        // Allows up to five streams on the music stream. The chime is loaded once here and later
        // played by its id.
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        soundId = soundPool.load(this, RawRes.dingling_mod, 1);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);


        watchButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        analyzeButton.setOnClickListener(this);
        status = 0;
        AppAnalytics.logScreen(this, "POTD", "PuzzleGameActivity");
        AppAnalytics.log("POTDA oC " + puzzle);
    }

    /**
     * Fallback puzzle with an id, FEN, caption, move line and title. toPlay, level, animateMove
     * and gameLink keep their defaults, so its share text carries no link.
     */
    private PuzzleVO samplePuzzle() {
        PuzzleVO puzzle = new PuzzleVO();
        puzzle.puzzleId = "moreno-vidal-vs-kessler-2nd-san-cristobal-8-sep-2019";
        puzzle.fen = "r1b2rk1/3n1ppp/pq2p3/1pb1B3/3N4/3B1Q2/PPP2PPP/3RR1K1 w - - 0 18";
        puzzle.gameInfo = "White to play and win";
        puzzle.notation = "18. Bxh7+ Kxh7 19. Qh5+ Kg8 20. Bxg7 f6 21. Qg6 Rf7 22. Bh6+ Kh8 23. Qxf7 1-0";
        puzzle.title = "Moreno Vidal vs Kessler, 2nd San Cristobal, 8-Sep-2019";
        return puzzle;
    }

    private void playSound(int soundId) {
        // Silent and vibrate ringer modes skip the chime; it plays at full volume, once, at normal
        // rate.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            soundPool.play(soundId, 1.0f, 1.0f, 0, 0, 1.0f);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 6 is the analysis prompt; other ids (1, the promotion chooser) are the parent's.
        if (id == 6) {
            return createAnalyzeDialog(this, "dlgPuzz");
        }
        return super.onCreateDialog(id);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!finished) {
            // A zero solvedTime means no wrong move and no solve yet, so time is counted up to
            // now. For example, a start at 10 000 ms and a stop at 55 500 ms log a duration of 45
            // s.
            if (solvedTime == 0) {
                solvedTime = System.currentTimeMillis();
            }
            int duration = (int) ((solvedTime - startTime) / 1000);
            AppAnalytics.logEvent(this, "POTD", new String[]{
                    "id", "duration", "fail_cnt", "status", "fen"}, new Object[]{
                    puzzle.puzzleId, duration, failCount, status, puzzle.fen
            });
            finished = true;
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the loaded sounds before the parent tears down the screen.
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void hideLives() {
        lifeLayout.setVisibility(View.GONE);
    }

    @Override
    public void setBoardFlipped(boolean reversed) {
        boardView.setFlipped(reversed);
        boardView.invalidate();
    }

    @Override
    public void onLivesChanged(int wrongMoves) {
        // The first wrongMoves icons are hidden, capped at 3 to stay inside the array; for
        // example, 2 hides life1 and life2.
        ImageView[] imgViews = new ImageView[]{life1, life2, life3};
        // On a third or later mistake, the share row is widened.
        if (wrongMoves > 2) {
            animateShareLayout();
        }
        int min = Math.min(3, wrongMoves);
        for (int i = 0; i < min; i++) {
            imgViews[i].setVisibility(View.GONE);
        }
    }

    /**
     * Widens the share row from its measured width to six share-button widths over 500 ms, writing
     * each animated value into the row's layout width. The attached animator listener does
     * nothing.
     */
    void animateShareLayout() {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(shareLayout.getMeasuredWidth(), shareButton.getWidth() * 6);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int val = (Integer) valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = shareLayout.getLayoutParams();
                layoutParams.width = val;
                shareLayout.setLayoutParams(layoutParams);
            }
        });

        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        valueAnimator.setDuration(500);
        valueAnimator.start();
    }

    @Override
    public void onMoveFeedback(boolean canContinue) {
        // canContinue false means the last life is gone, so the failure message replaces the
        // wrong-move one. Every call also marks the attempt as failed, stamps the time and adds to
        // failCount.
        int msgResId = StringRes.puzzle_failed;
        if (canContinue) {
            msgResId = StringRes.puzzle_wrong_move;
        }
        Toast.makeText(getApplicationContext(), msgResId, Toast.LENGTH_SHORT).show();
        status = -1;
        solvedTime = System.currentTimeMillis();
        failCount++;
    }

    @Override
    public void onPuzzleSolved() {
        // Shows the solved mark and share row, hides the subtitle, widens the row and chimes if
        // the ringer allows. It then records status 1 and the solve time and calls the parent's
        // shareGame with the solved text.
        solvedView.setVisibility(View.VISIBLE);
        shareLayout.setVisibility(View.VISIBLE);
        subTitleView.setVisibility(View.GONE);
        animateShareLayout();
        playSound(soundId);
        status = 1;
        solvedTime = System.currentTimeMillis();
        shareGame(this, getString(StringRes.puzzle_solved));
    }

    @Override
    public void onBoardLoaded(byte[] board) {
        // The piece array is ignored; the parent's updateBoard does the redraw.
        super.updateBoard();
    }

    @Override
    protected BoardSession createGameController() {
        // Returns the session set in onCreate instead of creating another.
        return gameController;
    }

    @Override
    protected ParentBoardView getBoardView() {
        return boardView;
    }

    @Override
    protected void onMoveMade() {
        // The game checks the move after its delay, while the square selection is cleared at once.
        game.scheduleOpponentMove();
        boardView.setSelection(-1, -1);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Each button acts first, then logs its event name with the puzzle id.
        if (id == ViewIds.watchicon) {
            openGame();
            logEvent("view");
        } else if (id == ViewIds.shareicon) {
            shareBoard();
            logEvent("share");
        } else if (id == ViewIds.analyzethis) {
            startAnalysis();
            logEvent("analyze");
        }
    }

    @Override
    protected boolean hasMoveHints() {
        // Hints are offered only while it is the solver's turn and the puzzle is not over.
        return game.isUserTurn();
    }
}
