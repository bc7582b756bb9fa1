/*
 * Runs one puzzle. It builds PGN text from the puzzle's FEN and move line, stores the parsed game
 * in the shared board session, and rewinds it to the start, where the side to move is the solver's
 * side. After each solver move, scheduleOpponentMove waits half a second and compares the move
 * with the stored line. It then either plays the reply or undoes the move and counts a mistake.
 * Three mistakes, or the end of the line, finish the puzzle.
 */
package com.dorvinex.common.puzzles;

import android.os.Handler;

import chess.game.Game;
import chesspresso.pgn.PGNSyntaxError;

import com.dorvinex.common.controller.BoardSession;
import com.dorvinex.common.controller.PgnUtils;
import com.dorvinex.common.util.ByteCompression;

import java.io.IOException;

public class PuzzleGame {

    private final PuzzleListener listener;
    /**
     * Side to move in the starting position; the value 1 makes showBoard reverse the pieces and
     * flip the board.
     */
    private int sideToPlay;
    /**
     * Move the solver must play next, read again from the game on every showBoard.
     */
    private char expectedMove;
    private int wrongCount;
    private final BoardSession controller;
    private boolean finished;

    public PuzzleGame(PuzzleListener listener, PuzzleVO puzzle, BoardSession controller) {
        this.listener = listener;
        this.controller = controller;
        try {
            Game game = loadGame(puzzle);
            controller.game = game;
            game.goToStart();
            sideToPlay = game.getPosition().getToPlay();
            // Shown only when the puzzle was read; otherwise the session keeps no game.
            showBoard();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (PGNSyntaxError pgnSyntaxError) {
            pgnSyntaxError.printStackTrace();
        }
    }

    private boolean matchesExpected(char move) {
        return move == expectedMove;
    }

    private Game loadGame(PuzzleVO puzzle) throws IOException, PGNSyntaxError {
        // The first placeholder takes the FEN, so the parser starts from the puzzle position, and
        // the Result tag gets "*".
        String raw = String.format("[Event \"?\"]\n" +
                "[Site \"?\"]\n" +
                "[Date \"????.??.??\"]\n" +
                "[Round \"?\"]\n" +
                "[White \"?\"]\n" +
                "[Black \"?\"]\n" +
                "[FEN \"%s\"]\n" +
                "[Result \"%s\"]\n" +
                "\n" +
                "%s\n", puzzle.fen, "*", puzzle.notation);
        return PgnUtils.parsePgn(raw);
    }

    private void showBoard() {
        byte[] pieces = PgnUtils.parseFenBoard(controller.game.getPosition().getFen());
        if (sideToPlay == 1) {
            pieces = ByteCompression.reverse(pieces);
            controller.flipped = true;
            listener.setBoardFlipped(true);
        }
        listener.onBoardLoaded(pieces);
        // Set after drawing, so the expected move belongs to the position just shown.
        setExpectedMove(controller.game);
    }

    private void onFailed() {
        finished = true;
        listener.hideLives();
    }

    private void onSolved() {
        listener.hideLives();
        listener.onPuzzleSolved();
        finished = true;
    }

    private void setExpectedMove(Game game) {
        expectedMove = game.getNextMove();
    }

    public void scheduleOpponentMove() {
        final Game game = controller.game;
        // A Handler made here binds to the calling thread's looper, so this must run on a looper
        // thread. The game is captured now, not read again after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                char move = game.getLastMove().getShortMove();
                if (matchesExpected(move)) {
                    // Correct move: step one more ply to the reply. When goForward reports false,
                    // the line is over and the puzzle counts as solved.
                    if (game.goForward()) {
                        showBoard();
                    } else {
                        onSolved();
                    }
                } else {
                    // Wrong move: undo it and redraw so the solver retries the same position. For
                    // example, the third mistake gives wrongCount 3, which sends
                    // onMoveFeedback(false) and then onFailed.
                    game.goBack();
                    showBoard();
                    wrongCount++;
                    listener.onLivesChanged(wrongCount);
                    boolean outOfLives = wrongCount == 3;
                    listener.onMoveFeedback(!outOfLives);
                    if (outOfLives) {
                        onFailed();
                    }
                }
            }
        }, 500);
    }

    public boolean isUserTurn() {
        // Gates solver input: the side to move must be the starting side and the puzzle must not
        // be over.
        return controller.game.getPosition().getToPlay() == sideToPlay && !finished;
    }
}
