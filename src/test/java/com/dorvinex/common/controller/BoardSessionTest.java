package com.dorvinex.common.controller;

import static org.junit.Assert.assertEquals;

import chess.game.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Square selection, moves and promotion of BoardSession, in drawn coordinates (rank 0 at the top). */
@RunWith(RobolectricTestRunner.class)
public class BoardSessionTest {
    static final String START = "4k3/P7/8/8/8/8/8/4K2R w K - 0 1";
    private BoardSession session;

    @Before
    public void setUp() throws Exception {
        session = new BoardSession(RuntimeEnvironment.getApplication(), false);
        session.game = PgnUtils.parsePgn("[FEN \"" + START + "\"]\n\n*");
    }

    private byte[] board() {
        byte[] b = PgnUtils.parseFenBoard(session.game.getPosition().getFen());
        return session.flipped ? com.dorvinex.common.util.ByteCompression.reverse(b) : b;
    }

    private short select(int file, int rank) {
        return session.selectSquare(board()[file + rank * 8], file, rank, null);
    }

    @Test
    public void selectionAnswers() {
        assertEquals(0, select(4, 0)); // black king, white to move
        assertEquals(0, select(3, 3)); // empty square
        assertEquals(1, select(4, 7)); // white king
        assertEquals(1, select(7, 7)); // another own piece takes over the selection
        assertEquals(4, select(7, 7)); // same square again deselects
        assertEquals(1, select(7, 7));
        assertEquals(2, select(7, 1)); // a target square: try the move
    }

    private int move(int fromFile, int fromRank, int toFile, int toRank) {
        select(fromFile, fromRank);
        select(toFile, toRank);
        return session.makeMove(toFile, toRank, board(), 0, 0, session.game);
    }

    private String fen() {
        return session.game.getPosition().getFen();
    }

    @Test
    public void illegalMoveRejectedLegalMovePlayed() {
        assertEquals(2, move(7, 7, 6, 6)); // Rh1-g2
        assertEquals(START, fen());
        assertEquals(1, move(4, 7, 6, 7)); // O-O
        assertEquals("4k3/P7/8/8/8/8/8/5RK1 b - - 1 1", fen());
    }

    @Test
    public void flippedBoardMirrorsSquares() {
        session.flipped = true;
        assertEquals(1, move(3, 0, 3, 1)); // Ke1-e2 drawn from black's side
        assertEquals("4k3/P7/8/8/8/8/4K3/7R b - - 1 1", fen());
    }

    @Test
    public void promotionWaitsForThePiece() {
        assertEquals(3, move(0, 1, 0, 0));
        assertEquals(START, fen());
        assertEquals(1, session.promote(3)); // knight
        assertEquals("N3k3/8/8/8/8/8/8/4K2R b K - 0 1", fen());
    }
}
