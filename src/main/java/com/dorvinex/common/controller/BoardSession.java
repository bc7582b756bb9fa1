/*
 * Keeps the selection state between taps on a board and turns two taps, or a tap and a promotion
 * choice, into a move played through PgnUtils.makeMove. selectSquare is called first for every
 * tap; when it returns 2 the caller follows with makeMove, and when makeMove returns 3 the caller
 * follows with promote. The game, orientation and colours are public fields the screen sets
 * directly, and getInstance lets callers on one screen share a session.
 */
package com.dorvinex.common.controller;

import android.content.Context;
import android.util.Log;

import chess.game.Game;

import chesspresso.move.IllegalMoveException;

import com.dorvinex.common.views.ParentBoardView;

/**
 * The session behind a board: the game on it, its orientation and the square the user picked.
 * Squares come in drawn coordinates, index file + rank * 8 with rank 0 at the top, mirrored on
 * both axes when flipped (as PgnUtils.squareCoords maps them).
 */
public class BoardSession {
    /**
     * One session per process, replaced whenever a caller passes a different context object.
     */
    private static BoardSession instance;

    public Game game;
    public boolean flipped;
    public int aiColor;
    public int playerColor;

    private final Context context;
    private final boolean logEnabled;
    private int selectedFile = -1;
    private int selectedRank = -1;
    private int promotionFrom = -1;
    private int promotionTo = -1;

    public BoardSession(Context context, boolean logEnabled) {
        this.context = context;
        this.logEnabled = logEnabled;
    }

    /**
     * The session shared by the callers of one screen: a new one is made for another context.
     */
    public static BoardSession getInstance(Context context, boolean logEnabled) {
        // Contexts compare by identity; when the context matches, the existing session is kept
        // along with its logEnabled.
        if (instance == null || instance.context != context) {
            instance = new BoardSession(context, logEnabled);
        }
        return instance;
    }

    /**
     * Returns 1 when a piece of the side to move is selected, 4 when the selected square is tapped
     * again (deselect), 2 when another square is tapped with a piece selected (try a move), and 0
     * when the tap does nothing.
     */
    public short selectSquare(byte piece, int file, int rank, ParentBoardView view) {
        // Side 0 owns codes below 20 (white, 10 to 15) and the other side owns codes 20 and up; 0
        // is an empty square and is never own.
        boolean own = piece != 0 && (game.getPosition().getToPlay() == 0 ? piece < 20 : piece >= 20);
        if (selectedFile == -1) {
            if (!own) {
                return 0;
            }
            selectedFile = file;
            selectedRank = rank;
            return 1;
        }
        if (file == selectedFile && rank == selectedRank) {
            selectedFile = selectedRank = -1;
            return 4;
        }
        // Tapping a second own piece moves the selection to it instead of trying a move.
        if (own) {
            selectedFile = file;
            selectedRank = rank;
            return 1;
        }
        // The selection is left in place for makeMove to read.
        return 2;
    }

    /**
     * Plays the selected piece to the given square through PgnUtils.makeMove. Returns 1 when
     * played, 2 when rejected and 3 when a promotion piece is needed (then promote completes it).
     */
    public int makeMove(int file, int rank, byte[] squares, int aiColor, int playerColor, Game game) {
        // Uses the stored selection, so selectSquare must have returned 2 first; the move goes to
        // the game argument, not the field.
        int from = toSquare(selectedFile, selectedRank);
        int to = toSquare(file, rank);
        // Cleared before playing, so a rejected move also drops the selection.
        selectedFile = selectedRank = -1;
        int result = playMove(from, to, -1, game);
        if (result == 3) {
            // Kept so promote can finish the same move once the user picks a piece.
            promotionFrom = from;
            promotionTo = to;
        }
        return result;
    }

    /**
     * Completes the pending promotion with item 0 queen, 1 rook, 2 bishop, 3 knight. Returns 1 when
     * played, 2 otherwise.
     */
    public int promote(int item) {
        // Plays on the game field, which must be the same game that was given to makeMove.
        int result = playMove(promotionFrom, promotionTo, item, game);
        promotionFrom = promotionTo = -1;
        return result;
    }

    /** Puts the given game on the board and returns its index. */
    public int onGameChanged(int index, Game game) {
        this.game = game;
        // A selection from the previous game must not carry over.
        selectedFile = selectedRank = -1;
        return index;
    }

    private int playMove(int from, int to, int promotionChoice, Game game) {
        try {
            return PgnUtils.makeMove(from, to, promotionChoice, game);
        } catch (IllegalMoveException e) {
            if (logEnabled) {
                Log.d("BoardSession", e.getMessage());
            }
            // An illegal move is reported as 2, the same as a rejected one, and is logged only
            // when logging is enabled.
            return 2;
        }
    }

    private int toSquare(int file, int rank) {
        if (flipped) {
            file = 7 - file;
            rank = 7 - rank;
        }
        // Drawn rank 0 is the top row, while board ranks count from the bottom: unflipped, file 4
        // rank 7 gives 4 + 0 = 4; flipped, the same tap becomes file 3 rank 0 and gives 3 + 56 =
        // 59.
        return file + (7 - rank) * 8;
    }
}
