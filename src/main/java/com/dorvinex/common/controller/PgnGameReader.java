/*
 * Parses a whole PGN text into a list of games. The text is encoded as UTF-8 bytes and fed to
 * chesspresso's PGNReader, which is asked for one game after another until it returns null. The
 * reader is closed even when parsing throws.
 */
package com.dorvinex.common.controller;

import android.content.Context;

import chess.game.Game;
import chesspresso.pgn.PGNReader;
import chesspresso.pgn.PGNSyntaxError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads every game of a PGN text.
 */
public class PgnGameReader {

    /** The games of text (the content of the file at path), in file order. */
    public static List<Game> readAllGames(String path, String text, Context context)
            throws IOException, PGNSyntaxError {
        Charset utf8 = Charset.forName("UTF-8");
        PGNReader reader = new PGNReader(new ByteArrayInputStream(text.getBytes(utf8)), path, utf8);
        List<Game> games = new ArrayList<Game>();
        try {
            Game game;
            // A PGNSyntaxError or IOException from any game ends the whole read, and the games
            // parsed before it are not returned.
            while ((game = reader.parseGame()) != null) {
                games.add(game);
            }
        } finally {
            reader.close();
        }
        return games;
    }
}
