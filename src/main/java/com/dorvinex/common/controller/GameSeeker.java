package com.dorvinex.common.controller;

import chess.game.Game;
import chesspresso.pgn.PGNReader;
import chesspresso.pgn.PGNSyntaxError;

import text.charset.CharsetDetector;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.nio.charset.Charset;

/**
 * Seeks games in PGN files and opens readers for them.
 */
public class GameSeeker {
    /** The file encoding used for reading. */
    protected String encoding;

    /**
     * Seeks to the start of a specific game in the PGN reader.
     * 
     * @param startMark The offset to seek to
     * @param startLine The line number where the game starts
     * @param reader The PGN reader
     * @throws IOException If an I/O error occurs
     */
    public static void seekToGame(long startMark, int startLine, PGNReader reader) throws IOException {
        // Skips startMark - 1 characters, or none for mark 0 (mark 1200 skips 1199), then reads
        // whole lines until reader.getLineNumber() reaches startLine or the text ends.
        LineNumberReader r = reader.getReader();
        System.out.println("goto game start, line " + startLine + " mark " + startMark + " currline " + reader.getLineNumber());
        r.skip(startMark > 0L ? startMark - 1 : startMark);
        System.out.println("line number after skipping " + reader.getLineNumber());
        while (startLine > reader.getLineNumber()) {
            String line = r.readLine();
            if (line == null) break;
            System.out.println("skipping line " + line);
        }
    }

    /**
     * Reads the game at the given position and finds the line the following game starts at.
     * 
     * @param index The index of the game in the file
     * @param path The path to the PGN file
     * @param startLine The line number where the game starts
     * @param mark The offset of the game
     * @return The line number reached after reading the game, or -1 if no game follows it
     */
    public int findGameStartLine(int index, String path, int startLine, long mark) {
        // Uses its own reader so the shared reader's position is left alone. Returns reader.getLineNumber()
        // after the game at mark, or -1 when no game follows it or any error occurs.
        int number = -1;
        PGNReader reader = null;
        
        try {
            reader = createReader(path);
            if (reader == null) return number;
            seekToGame(mark, startLine, reader);
            System.out.println("line number after gotostart of current game " + reader.getLineNumber());
            
            Game g = reader.parseGame();
            if (g != null) {
                System.out.println("game " + g.getWhite() + " - " + g.getBlack() +
                        " startline -1 nextgamelinenum " + reader.getLineNumber() + " lm " + g.getLastMove());
                number = reader.getLineNumber();
                System.out.println("line num " + number);
                
                // This second read only checks that a next game exists; its result is not
                // returned.
                g = reader.parseGame();
                if (g == null) {
                    System.out.println("next game " + g + " returning -1");
                    number = -1;
                }
            } else {
                number = -1;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (PGNSyntaxError e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Also closed after an error, so the file is not left open.
            if (reader != null) reader.close();
        }
        
        return number;
    }

    /**
     * Creates a PGN reader for the specified file path.
     * 
     * @param path The path to the PGN file
     * @return A reader, or null if an I/O error occurs
     */
    public PGNReader createReader(String path) {
        PGNReader reader = null;
        try {
            System.out.println("create new pgnreader object, file " + path + " mencoding " + encoding);
            // Detected once and kept for later readers; if detection still gives null, the
            // path-only constructor is used.
            if (encoding == null) {
                encoding = CharsetDetector.detectCharset(path);
            }
            if (encoding != null) {
                Charset charset = Charset.forName(encoding);
                InputStream in = new FileInputStream(path);
                reader = new PGNReader(in, path, charset);
            } else {
                reader = new PGNReader(path);
            }
        } catch (IOException e) {
            // On I/O failure null is returned, so callers must check before use.
            e.printStackTrace();
            reader = null;
        }
        return reader;
    }
}
