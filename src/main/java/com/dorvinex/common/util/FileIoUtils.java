/*
 * Byte-level helpers for PGN files, all using UTF-8. The main one is replaceGame, which finds a
 * game by its line range and overwrites it in place, moving the rest of the file along. IO
 * failures are turned into return values (0, false, Long.MAX_VALUE), except in writeText and
 * copyUriToFile, which throw.
 */
package com.dorvinex.common.util;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;

/**
 * Plain file helpers for PGN files: line counts, appending a game and replacing one in place.
 */
public class FileIoUtils {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** Lines of the file as BufferedReader splits them; 0 when it can't be read. */
    public static int countLines(String path) {
        // A last line without a trailing newline still counts; an empty file gives 0.
        int lines = 0;
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(path), UTF8));
            try {
                while (reader.readLine() != null) {
                    ++lines;
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return 0;
        }
        return lines;
    }

    /** Appends the text to the file; false when it can't be written. */
    public static boolean appendToFile(String path, String text) {
        try {
            // Append mode creates the file when it is missing and otherwise writes after its
            // current end.
            OutputStream out = new FileOutputStream(path, true);
            try {
                out.write(text.getBytes(UTF8));
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces the lines from startLine up to nextStartLine (1-based, exclusive; -1 to the end of
     * the file) with the text. Returns by how many bytes the file grew, or Long.MAX_VALUE when the
     * game could not be replaced.
     */
    public static long replaceGame(String text, int startLine, int nextStartLine, String path) {
        try {
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            try {
                // start stays -1 until the scan reaches startLine; end defaults to the file
                // length, so nextStartLine = -1 (never reached) replaces up to the end.
                long start = -1;
                long end = file.length();
                int line = 1;
                long pos = 0;
                int c = 0;
                while (true) {
                    // The start == -1 check keeps the first offset of the line; later bytes on the
                    // same line don't move it.
                    if (line == startLine && start == -1) {
                        start = pos;
                    }
                    // When nextStartLine equals startLine, end equals start here, and the text is
                    // inserted before that line without removing anything.
                    if (line == nextStartLine) {
                        end = pos;
                        break;
                    }
                    // Stops after the end-of-file read; that pass also let a line begun after a
                    // final newline be matched.
                    if (c == -1) {
                        break;
                    }
                    c = file.read();
                    pos++;
                    if (c == '\n') {
                        line++;
                    }
                }
                // start stays -1 when the file has fewer lines than startLine, or when
                // nextStartLine comes first; both count as failure.
                if (start == -1 || end < start) {
                    return Long.MAX_VALUE;
                }
                // The tail after the replaced range is read into memory before the overwrite,
                // because the new text may be longer and would overwrite it.
                byte[] rest = new byte[(int) (file.length() - end)];
                file.seek(end);
                file.readFully(rest);
                byte[] data = text.getBytes(UTF8);
                file.seek(start);
                file.write(data);
                file.write(rest);
                // Truncates what is left over when the new text is shorter than the old range.
                file.setLength(start + data.length + rest.length);
                // Positive when the file grew, negative when it shrank: replacing a 100-byte range
                // with 120 bytes returns 20.
                return data.length - (end - start);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            return Long.MAX_VALUE;
        }
    }

    public static void writeText(String path, String text) throws IOException {
        // Creates the file or truncates an existing one.
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(text.getBytes(UTF8));
        } finally {
            out.close();
        }
    }

    public static void copyUriToFile(Context context, Uri uri, String path) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        // ContentResolver.openInputStream can return null, so it is turned into an IOException to
        // match the method's other failures.
        if (in == null) {
            throw new IOException("Can't open " + uri);
        }
        OutputStream out = new FileOutputStream(path);
        try {
            // Copied in 8 KB chunks, so the whole file never has to fit in memory.
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /** Store file names use '/' between their folders. */
    public static String normalizePath(String path) {
        // e.g. "games\\club.pgn" becomes "games/club.pgn"; paths without backslashes are
        // unchanged.
        return path.replace('\\', '/');
    }
}
