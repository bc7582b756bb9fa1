/*
 * Robolectric tests of PgnUtils' static helpers: parsing PGN into a Game, entering moves by square
 * index, and rendering move text into the static textBuffer with highlight spans. They also cover
 * writing and cloning games, and converting between board indices and drawn coordinates. setUp
 * constructs a PgnUtils with the application context before each test and discards the instance,
 * so only the constructor's effects matter.
 */
package com.dorvinex.common.controller;

import static org.junit.Assert.*;

import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;

import chess.game.Game;
import chesspresso.move.IllegalMoveException;
import chesspresso.pgn.PGNSyntaxError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** PGN parsing, move entry, move text and board helpers of PgnUtils, on the chess stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PgnUtilsTest {
    static final String HEADERS = "[Event \"Club\"]\n[White \"Ann\"]\n[Black \"Bob\"]\n[Result \"*\"]\n";
    static final String START = "rnbqkbnr/pppppppp/8/8/8/8/PPPPPPPP/RNBQKBNR w KQkq - 0 1";

    @Before
    public void setUp() {
        new PgnUtils(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Counts plies by stepping along variation 0 from the start, then returns the game to the
     * start so later checks see the initial position.
     */
    private static int plies(Game g) {
        g.goToStart();
        int n = 0;
        while (g.goForward(0)) n++;
        g.goToStart();
        return n;
    }

    @Test
    public void parsePgnWithAndWithoutTags() throws Exception {
        Game g = PgnUtils.parsePgn(HEADERS + "\n1. e4 e5 2. Nf3 *\n");
        assertEquals("Ann", g.getTag("White"));
        assertEquals(3, plies(g));
        assertEquals(START, g.getPosition().getFen());

        Game bare = PgnUtils.parsePgn("1. d4 d5 *");
        assertEquals("?", bare.getTag("Event"));
        assertEquals(2, plies(bare));
        assertEquals("d4", bare.getModel().nodes.get(1).move.toString());
    }

    @Test
    public void parseErrors() throws Exception {
        try {
            PgnUtils.parsePgn("[White \"Ann]\n\n1. e4 *");
            fail("syntax error expected");
        } catch (PGNSyntaxError expected) {
        }
        try {
            PgnUtils.parsePgn("1. e4 e4 *");
            fail("illegal move expected");
        } catch (PGNSyntaxError expected) {
        }
        assertNull(PgnUtils.parsePgn("  \n"));
    }

    @Test
    public void makeMovePlaysPromotesAndRejects() throws Exception {
        Game g = new Game();
        // Here squares number a1 = 0 by rank then file, so 12 is e2 and 28 is e4. A return of 1
        // means the move was played, and getToPlay 1 afterwards shows it is Black's turn.
        assertEquals(1, PgnUtils.makeMove(12, 28, -1, g)); // e2-e4
        assertEquals("e4", g.getLastMove().toString());
        assertEquals(1, g.getPosition().getToPlay());
        try {
            PgnUtils.makeMove(12, 28, -1, g);
            fail();
        } catch (IllegalMoveException expected) {
        }
        // the same move again from the start enters the existing node
        g.goToStart();
        // Playing a move that already follows the current node reuses that node, so the list still
        // holds only the root and e4.
        PgnUtils.makeMove(12, 28, -1, g);
        assertEquals(2, g.getModel().nodes.size());

        Game p = PgnUtils.parsePgn("[FEN \"4k3/1P6/8/8/8/8/8/4K3 w - - 0 1\"]\n\n*");
        // 49 to 57 is b7-b8. A return of 3 means a promotion piece is still needed and nothing is
        // played; piece 3 then gives a knight.
        assertEquals(3, PgnUtils.makeMove(49, 57, -1, p)); // b7-b8: piece still to choose
        assertNull(p.getLastMove());
        assertEquals(1, PgnUtils.makeMove(49, 57, 3, p));
        assertEquals("b8=N", p.getLastMove().toString());

        // a mate on the main line writes the result
        Game m = PgnUtils.parsePgn("1. f3 e5 2. g4 *");
        m.goToLineEnd();
        // 59 is d8 and 31 is h4; a mate at the end of the main line sets the result string to 0-1.
        PgnUtils.makeMove(59, 31, -1, m); // Qh4#
        assertTrue(m.getPosition().isMate());
        assertEquals("0-1", m.getResultString());
    }

    @Test
    public void buildSpannedTextNumbersCommentsNagsAndHighlight() throws Exception {
        Game g = PgnUtils.parsePgn(HEADERS + "\n1. e4 e5 $1 {good} (1... c5 2. Nf3) 2. Nf3 *");
        // The output goes to the static textBuffer: $1 is shown as !, variations appear in square
        // brackets, and the result follows on its own line.
        PgnUtils.buildSpannedText(null, g, true);
        String text = PgnUtils.textBuffer.toString();
        assertTrue(text, text.startsWith("1. e4 e5! "));
        assertTrue(text, text.contains("good"));
        assertTrue(text, text.contains("[ 1... c5 2. Nf3 ]"));
        assertTrue(text, text.endsWith("2. Nf3 \n*"));

        g.goToStart();
        g.goForward(0);
        g.goForward(0); // on e5
        SpannableStringBuilder sb = PgnUtils.getSpannableForGame(g);
        BackgroundColorSpan[] spans = sb.getSpans(0, sb.length(), BackgroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(text.indexOf("e5!"), sb.getSpanStart(spans[0]));
        assertEquals(text.indexOf("e5!"), PgnUtils.selectedStart);

        Game black = PgnUtils.parsePgn("[FEN \"4k3/8/8/8/8/8/4P3/4K3 b - - 0 7\"]\n\n7... Kd7 8. e4 *");
        PgnUtils.buildSpannedText(null, black, true);
        assertTrue(PgnUtils.textBuffer.toString().startsWith("7... Kd7 8. e4 "));
    }

    @Test
    public void buildSpannedTextClockTimes() throws Exception {
        Game g = PgnUtils.parsePgn("[TimeControl \"300+2\"]\n\n1. e4 {[%clk 0:04:58]} e5 {[%clk 0:04:55]}"
                + " 2. Nf3 {[%emt 0:00:07] fine} *");
        PgnUtils.buildSpannedText(null, g, false);
        // Clock comments become time spent. e4 leaves 4:58 of 5:00 with a 2 s increment, so 300 -
        // 298 + 2 = 4 s, and e5 gives 300 - 295 + 2 = 7 s. An emt value is shown directly, and the
        // rest of the comment text stays.
        assertEquals("1. e4 4s e5 7s 2. Nf3 7s fine \n*", PgnUtils.textBuffer.toString());
    }

    @Test
    public void cloneToPgnAndMainlineEnd() throws Exception {
        Game g = PgnUtils.parsePgn(HEADERS + "[FEN \"4k3/8/8/8/8/8/4P3/4K3 w - - 0 1\"]\n\n"
                + "1. e4 $1 {push} (1. Kd2 Kd7) 1... Ke7 *");
        String pgn = PgnUtils.toPgnString(g);
        assertTrue(pgn, pgn.contains("[White \"Ann\"]"));
        // toPgnString writes the NAG as $1 and pads variation parentheses with spaces, and its
        // output parses back to the same five nodes.
        assertTrue(pgn, pgn.contains("1. e4 $1 {push} ( 1. Kd2 Kd7 ) 1... Ke7 *"));
        assertEquals(5, PgnUtils.parsePgn(pgn).getModel().nodes.size());

        Game copy = PgnUtils.cloneGame(null, g);
        assertEquals("Bob", copy.getTag("Black"));
        assertEquals(g.getTag("FEN"), copy.getTag("FEN"));
        // cloneGame keeps the tags, FEN included, but only the main line: root, e4 and Ke7.
        assertEquals(3, copy.getModel().nodes.size()); // main line only

        g.goToStart();
        assertFalse(PgnUtils.isLineEnd(g));
        // Nodes are numbered in parse order: 1 e4, 2 Kd2, 3 Kd7, 4 Ke7. isLineEnd is also true at
        // the end of a variation, and it does not move the current node.
        g.goToNode(3); // Kd7, end of the variation
        assertTrue(PgnUtils.isLineEnd(g));
        assertEquals(3, g.getCurrentNode());
        g.goToNode(4); // Ke7
        assertTrue(PgnUtils.isLineEnd(g));
    }

    @Test
    public void boardHelpers() {
        // parseFenBoard indexes from the top, so a8 is 0 and e1 is 60, unlike makeMove's a1 = 0;
        // empty squares hold 0.
        byte[] board = PgnUtils.parseFenBoard(START);
        assertEquals(23, board[0]); // black rook on a8
        assertEquals(15, board[60]); // white king on e1
        assertEquals(0, board[28]);
        // Drawn column/row pairs (4,6) and (4,4) give squares 28 and 12 in that order, and a
        // flipped board gives the same squares from (3,1) and (3,3). squareCoords reverses the
        // mapping for a single square.
        assertArrayEquals(new int[]{28, 12}, PgnUtils.toSquareIndices(false, 4, 6, 4, 4));
        assertArrayEquals(new int[]{28, 12}, PgnUtils.toSquareIndices(true, 3, 1, 3, 3));
        assertArrayEquals(new int[]{4, 6}, PgnUtils.squareCoords(12, false));
        assertArrayEquals(new int[]{3, 1}, PgnUtils.squareCoords(12, true));
    }
}
