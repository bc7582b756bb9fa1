/*
 * Robolectric tests that write PGN text to temporary files and check GameLoader: counting games,
 * listing them into the static gameList, and re-reading one game from a listed byte mark and start
 * line. They also check GameSeeker's search for the line where the next game starts. Because
 * gameList is static, each test clears it before reading, and readers are closed at the end.
 */
package com.dorvinex.common.controller;

import static org.junit.Assert.*;

import chess.game.Game;
import chesspresso.pgn.PGNSyntaxError;

import com.dorvinex.common.pgn.GameListObject;
import com.dorvinex.common.puzzles.TestApp;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Counting, listing and re-reading the games of a PGN file (CRLF line ends). */
@RunWith(RobolectricTestRunner.class)
public class GameLoaderTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void firebase() {
        // openFile logs to Crashlytics, which needs an app
        TestApp.init();
    }

    private String write(String... lines) throws Exception {
        File f = tmp.newFile();
        // String.join puts CRLF only between lines, so a trailing empty string is what makes the
        // file end with a line break.
        Files.write(f.toPath(), String.join("\r\n", lines).getBytes(StandardCharsets.UTF_8));
        return f.getPath();
    }

    private String threeGames() throws Exception {
        return write("[Event \"E1\"]", "[Site \"S1\"]", "[Date \"2020.01.01\"]", "[White \"W1\"]",
                "[Black \"B1\"]", "[Result \"1-0\"]", "",
                "1. e4 e5 2. Qh5 Nc6 3. Bc4 Nf6 4. Qxf7# 1-0", "",
                "[Event \"E2\"]", "[White \"W2\"]", "[Black \"B2\"]", "[Result \"*\"]", "[WhiteElo \"2100\"]", "",
                "{intro} 1. d4 d5 (1... Nf6 {[a] (b)}) 2. c4 *", "", "",
                "[Event \"E3\"]", "[White \"W3\"]", "[Black \"B3\"]", "[Result \"0-1\"]", "",
                "1. f3 e5 2. g4 Qh4# 0-1", "");
    }

    @Test
    public void openListAndReadGamesAgain() throws Exception {
        String path = threeGames();
        GameLoader loader = new GameLoader();
        GameLoader.gameList.clear();
        loader.openFile(path, -1, null);
        assertEquals(3, loader.gameCount);
        assertEquals(3, loader.countGamesByReading(path));

        loader.readGames(0);
        assertEquals(3, GameLoader.gameList.size());
        GameListObject first = GameLoader.gameList.get(0);
        GameListObject second = GameLoader.gameList.get(1);
        GameListObject third = GameLoader.gameList.get(2);
        assertEquals("W1", first.white);
        assertEquals("2020.01.01", first.date);
        assertEquals(0L, first.mark);
        // Start lines are 1-based while gameNo is 0-based, and the first game's mark is 0 because
        // it begins at the file's first byte.
        assertEquals(1, first.startLineNumber);
        assertEquals("B2", second.black);
        assertEquals("E2", second.event);
        assertEquals("*", second.result);
        assertEquals("2100", second.whiteElo);
        assertEquals(1, second.gameNo);
        assertEquals(10, second.startLineNumber);
        assertEquals(19, third.startLineNumber);

        // readGameAt re-parses the game at a listed entry's mark and line, here with a fresh
        // reader from openPgn.
        Game g = loader.readGameAt(second.mark, second.startLineNumber, null, loader.openPgn(path));
        assertEquals("W2", g.getWhite());
        assertEquals("intro", g.getStartComment());
        assertEquals("d4", g.getModel().nodes.get(1).move.toString());
        Game last = loader.readGameAt(third.mark, third.startLineNumber, null, loader.openPgn(path));
        last.goToLineEnd();
        assertTrue(last.getPosition().isMate());

        GameSeeker seeker = new GameSeeker();
        // Seeking from game index 1 returns the start line of the game after it; the last game has
        // no successor, so the seek gives -1.
        assertEquals(19, seeker.findGameStartLine(1, path, second.startLineNumber, second.mark));
        assertEquals(-1, seeker.findGameStartLine(2, path, third.startLineNumber, third.mark));
        loader.closeReader();
    }

    @Test
    public void noStartLineForAFileThatCannotBeOpened() {
        assertEquals(-1, new GameSeeker().findGameStartLine(0, tmp.getRoot() + "/gone.pgn", 1, 0L));
    }

    @Test
    public void noStartLineForAGamePastTheEndOfTheFile() throws Exception {
        // a listed game whose lines are gone since, e.g. after the file was shortened
        String path = threeGames();
        // The result starts at 0, not -1, so a seek that does not return within the 5-second join
        // fails the assertion instead of hanging the run; the daemon flag keeps a stuck thread
        // from blocking JVM exit.
        int[] line = {0};
        Thread seek = new Thread(() -> line[0] = new GameSeeker().findGameStartLine(3, path, 40, 0L));
        seek.setDaemon(true);
        seek.start();
        seek.join(5000);
        assertEquals(-1, line[0]);
    }

    @Test
    public void illegalMoveAndSyntaxErrorInFile() throws Exception {
        // In game B, White's first move e5 cannot be played from the start position, so reading
        // all games throws.
        String illegal = write("[Event \"A\"]", "", "1. e4 e5 *", "", "[Event \"B\"]", "", "1. e5 *");
        try {
            GameLoader.readAllGames(illegal, "x.pgn", RuntimeEnvironment.getApplication());
            fail("illegal move expected");
        } catch (PGNSyntaxError expected) {
        }
        // the list stops at a broken game and keeps the ones before it
        String broken = write("[Event \"A\"]", "", "1. e4 *", "", "[Event \"B\"", "", "1. d4 *");
        GameLoader loader = new GameLoader();
        GameLoader.gameList.clear();
        // Game B's Event tag lacks its closing bracket, so listing ends after game A.
        loader.openFile(broken, 2, null);
        loader.readGames(0);
        assertEquals(1, GameLoader.gameList.size());
        loader.closeReader();
    }
}
