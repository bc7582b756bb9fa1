/*
 * Turns taps on a chess board view into game actions through a BoardSession that each subclass
 * supplies. A touch listener records where the finger lifted, the click listener turns that point
 * into a file and rank, and handleSquareTap asks the session what the tap means before
 * applySquareResult highlights, moves or deselects. A move that needs a promotion choice posts
 * message 10 to ActivityHandler, which shows dialog 1; picking a piece there calls promote and
 * redraws. updateBoard redraws from the session's current position, reversing the squares when the
 * session is flipped, and speaks the position when accessibility is on. onCreate builds the
 * handler and the session that every listener and redraw uses.
 */
package com.dorvinex.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import chess.game.Game;

import chesspresso.position.Position;

import com.dorvinex.common.controller.BoardSession;
import com.dorvinex.common.controller.PgnUtils;
import com.dorvinex.common.util.AppSettings;
import com.dorvinex.common.util.ByteCompression;
import com.dorvinex.common.views.NewBaseBoardView;
import com.dorvinex.common.views.ParentBoardView;

import app.resources.StringRes;
import lib.chess.common.access.AccessibilityState;
import lib.chess.common.access.BoardAccessibilityHelper;

import java.lang.ref.WeakReference;

public abstract class ParentBoardActivity extends AppCompatActivity implements BoardAccessibilityHelper.SquareListener {
    /**
     * Built once in onCreate by createGameController and read by every tap, redraw and dialog
     * handler below.
     */
    public BoardSession gameController;

    /**
     * Last ACTION_UP position in view pixels, written by the touch listener and read by the click
     * listener that fires after that same release.
     */
    private float touchY;

    /**
     * Read once in onCreate; it gates speech announcements and whether the accessibility helper is
     * installed.
     */
    protected boolean accessibilityEnabled;

    /**
     * Becomes true in onResume when touch exploration is on; while TalkBack is active and this is
     * false, plain clicks are ignored and taps arrive through onSquareSelected instead.
     */
    private boolean allowMoves;

    private ActivityHandler messageHandler;
    private float touchX;

	/**
	 * Set to the most recently created activity in onCreate and cleared when that activity is
	 * destroyed.
	 */
	private static ParentBoardActivity instance;

    /**
     * Called once from onCreate; the result is stored in gameController.
     */
    protected abstract BoardSession createGameController();

    protected abstract ParentBoardView getBoardView();

    /**
     * When false every tap yields action 0, which applySquareResult ignores, so taps have no
     * effect.
     */
    protected abstract boolean hasMoveHints();

    /**
     * Called after a move or promotion has been applied and the board redrawn.
     */
    protected abstract void onMoveMade();

    /**
     * The item index passed to promote follows the list order: 0 queen, 1 rook, 2 bishop, 3
     * knight. The board is redrawn only when promote returns 1, and removeDialog(1) drops the
     * cached dialog so onCreateDialog builds a fresh one next time.
     */
    private AlertDialog createPromotionDialog() {
        CharSequence[] items = new CharSequence[] { getString(StringRes.queen),
                getString(StringRes.rook), getString(StringRes.bishop), getString(StringRes.knight)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringRes.promote_to));
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (gameController.promote(item) == 1) {
                    updateBoard();
                    onMoveMade();
                }
                dialog.cancel();
				ParentBoardActivity.this.removeDialog(1);
			}
        });

        return builder.create();
    }

    /**
     * The bounds check keeps file + rank * 8 within 0..63, e.g. file 4, rank 6 reads index 52.
     */
    private void handleSquareTap(ParentBoardView boardView, int file, int rank) {
        // tap is off the board
        if (file >= 8 || rank >= 8 || file < 0 || rank < 0)
            return;
        short action;
        byte[] squares = boardView.squares;
        int aiColor = gameController.aiColor;
        int playerColor = gameController.playerColor;
        // The board view's array is in display order, already reversed by sendGameToBoard when
        // flipped, so this index matches the drawn square.
        byte piece = squares[file + (rank * 8)];
        if (hasMoveHints()) {
            action = gameController.selectSquare(piece, file, rank, boardView);
        } else {
            action = 0;
        }
        applySquareResult(file, rank, squares, aiColor, playerColor, action, boardView);
    }

    /**
     * Action 1 selects and highlights the square, 2 tries a move to it, 4 clears the selection;
     * any other value, including 0, leaves the board unchanged.
     */
    private void applySquareResult(int file, int rank, byte[] squares, int aiColor,
                                   int playerColor, short action, ParentBoardView boardView) {
        switch (action) {
            case 1: {
                boardView.setDrawArrow(false);
                boardView.highlightSquare(file, rank);
                if (accessibilityEnabled) {
                    byte piece = squares[file+rank*8];
                    boardView.announceForAccessibility(getString(StringRes.acc_piece_selected,
                            AppSettings.pieceName(this, piece)));
                }
                break;
            }
            case 2: {
                // Result 3 means a promotion piece is still needed, 1 means the move was applied,
                // 2 means it was rejected; other results change nothing here.
                int result = gameController.makeMove(file, rank, squares,
                        aiColor, playerColor, gameController.game);
                if (result == 3) {
                    // promotion: let the user choose the piece
                    messageHandler.sendEmptyMessage(10);
                } else if (result == 1) {
                    updateBoard();
                    onMoveMade();
                } else if (result == 2) {
                    boardView.clearSelection();
                    updateBoard();
                    if (accessibilityEnabled) {
                        boardView.announceForAccessibility(getString(StringRes.acc_invalid_move));
                        boardView.announceForAccessibility(getString(StringRes.acc_piece_deselected));
                    }
                }
                break;
            }
            case 4: {
                boardView.clearSelection();
                if (accessibilityEnabled) {
                    byte piece = squares[file+rank*8];
                    boardView.announceForAccessibility(getString(StringRes.acc_piece_deselected,
                            AppSettings.pieceName(this, piece)));
                }
                break;
            }
        }
    }

    /**
     * Padding centres the grid only for NewBaseBoardView and is derived from the width but applied
     * to both axes. Example: width 840, squareSize 100 gives padding 20, so a tap at x 265 maps to
     * floor(245 / 100) = file 2. Math.floor sends a tap inside the padding to -1 rather than 0, so
     * the bounds check in handleSquareTap rejects it.
     */
    private void setupClickListener() {
        final ParentBoardView boardView = getBoardView();
        boardView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (AppSettings.isTalkBackActive(getApplicationContext()) && !allowMoves) {
                    return;
                }
                int padding = 0;
                int squareWidth = boardView.squareSize;
                if (boardView instanceof NewBaseBoardView) {
                    padding = (boardView.getWidth() - (squareWidth * 8)) / 2;
                }
                int file = (int) Math.floor((touchX - padding) / squareWidth);
                int rank = (int) Math.floor((touchY - padding) / squareWidth);

                handleSquareTap(boardView, file, rank);
            }
        });
    }

    /**
     * Returning false leaves the long press unconsumed, so the view can still deliver a click when
     * the finger lifts.
     */
    private void setupLongClickListener() {
        ParentBoardView boardView = getBoardView();
        boardView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View view) {
                if (accessibilityEnabled) {
                    String text = AppSettings.describePosition(getApplicationContext(), gameController.game);
                    getBoardView().announceForAccessibility(text);
                }
                return false;
            }
        });

    }

    /**
     * Returning false lets the view keep handling the event, so the click listener still fires and
     * reads the coordinates stored here.
     */
    private void setupTouchListener() {
        ParentBoardView boardView = getBoardView();
        boardView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    touchX = event.getX();
                    touchY = event.getY();
                }
                return false;
            }
        });

    }

    /**
     * The FEN is parsed into 64 square bytes; reversing them for a flipped board yields the
     * display order that handleSquareTap indexes.
     */
    private void sendGameToBoard(String fen) {
        byte[] squares = PgnUtils.parseFenBoard(fen);

        if (gameController.flipped) {
            squares = ByteCompression.reverse(squares);
        }
        getBoardView().setSquares(squares);
    }

    @Override
    public void onSquareChanged(int square, boolean nativeDrawn) {
        // no op
    }

    @Override
    public void onSquareReleased(int square, boolean nativeDrawn) {
        // no op
    }

    /**
     * Only acts while allowMoves is false; e.g. square 53 becomes file 5, rank 6.
     */
    @Override
    public void onSquareSelected(int square, boolean nativeDrawn) {
        if (!allowMoves) {
            int file = square % 8;
            int rank = square / 8;
            handleSquareTap(getBoardView(), file, rank);
        }
    }

    /**
     * Shares the given game text
     */
    protected void shareGame(Context context, String notation) {
        AppSettings.share(context, notation);
    }

    /**
     * The helper is both stored on the view and set as its accessibility delegate, and only when
     * accessibility is enabled.
     */
    protected void setupBoardAccessibility(ParentBoardView boardView) {
        if (accessibilityEnabled) {
            BoardAccessibilityHelper innerHelper;
            boardView.accessibilityHelper = innerHelper = new BoardAccessibilityHelper(this, boardView,
                    this);
            ViewCompat.setAccessibilityDelegate(boardView, innerHelper);
        }
	}

    /**
     * Runs on every onResume, replacing the previous listeners because a view holds one listener
     * of each kind.
     */
    protected void setupBoardListeners() {
        setupClickListener();
        setupTouchListener();
        setupLongClickListener();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        accessibilityEnabled = AppSettings.isAccessibilityEnabled(this);
        messageHandler = new ActivityHandler(this);
        gameController = createGameController();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if no newer activity has taken the slot since this one was created.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    /**
     * Only id 1, the promotion chooser, is built; other ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 1:
                dialog = createPromotionDialog();
                break;
        }
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        setupBoardListeners();
        if (accessibilityEnabled) {
            // allowMoves is only ever set to true here, never reset.
            if (AccessibilityState.isTouchExplorationOn(getApplicationContext())) {
                allowMoves = true;
            }
        }
    }

    /**
     * The highlight defaults to -1, -1, which is passed on unchanged when there is no game or no
     * real last move.
     */
    public void updateBoard() {
        int[] coords = new int[] { -1, -1 };
        if (gameController.game != null) {
            getBoardView().setFlipped(gameController.flipped);
            Position currentPos = gameController.game.getPosition();
            chesspresso.move.Move lastMove = currentPos.getLastMove();
            if (lastMove != null && !lastMove.isNullMove()) {
                // The last move's target square is converted to view coordinates with the same
                // flip as the drawn squares.
                coords = PgnUtils.squareCoords(lastMove.getToSqi(), gameController.flipped);
            }
            sendGameToBoard(currentPos.getFen());
            if (accessibilityEnabled) {
                AppSettings.speakPosition(this, gameController.game);
            }
        }
		getBoardView().highlightSquare(coords[0], coords[1]);
	}

    /**
     * A null node or a node without a position passes a null FEN and a null move to the view.
     */
    protected void updateBoardFromNode(Game currentNode,
                                       boolean updateMoveHint) {
        String fen = null;
        chesspresso.move.Move lastMove = null;
        if (currentNode != null) {
            if (currentNode.getPosition() != null) {
                lastMove = currentNode.getPosition().getLastMove();
                fen = currentNode.getPosition().getFen();
            }
        }
        getBoardView().updateMove(updateMoveHint,
                lastMove, fen, false);
    }

    /**
     * Holds the activity through a WeakReference, so queued messages do not keep the activity
     * reachable.
     */
    public static class ActivityHandler extends Handler {
        private final WeakReference<ParentBoardActivity> activityRef;

        public ActivityHandler(ParentBoardActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ParentBoardActivity activity = activityRef.get();

            // Only message 10 is handled; others are ignored.
            switch (msg.what) {
                // promotion: show the piece chooser
                case 10:
                    activity.showDialog(1);
                    break;
            }
        }
    }
}
