/*
 * Stateless helpers used around PGN handling: a short app name taken from the package, info
 * logging, text cleanup before parsing, and a piece-letter lookup. The lookup's 0 to 5 order
 * matches the piece part of the codes in ApiConstants.initialBoard, from pawn 10 or 20 to king 15
 * or 25.
 */
package app.chess.core;

import android.content.Context;
import android.util.Log;

/**
 * Small helpers of the PGN code.
 */
public class AppData {
    /**
     * A letter's position in this string is its index, so "pnbrqk".indexOf('q') is 4.
     */
    private static final String PIECES = "pnbrqk";

    /** Prefix given to the names of files imported from documents, the app's short name. */
    public static String getFilePrefix(Context context) {
        String packageName = context.getPackageName();
        // Takes everything after the last dot, so "a.b.chess" gives "chess"; a name without a dot
        // gives -1 + 1 = 0 and is returned whole.
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public static void log(String message) {
        Log.i("AppData", message);
    }

    /** Drops a leading byte order mark and turns \r\n and \r line ends into \n. */
    public static String normalizePgn(String pgn) {
        if (pgn.length() > 0 && pgn.charAt(0) == '\uFEFF') {
            pgn = pgn.substring(1);
        }
        // \r\n must be replaced before a lone \r, otherwise each \r\n would become two line
        // breaks.
        return pgn.replace("\r\n", "\n").replace('\r', '\n');
    }

    public static boolean isDigit(char c) {
        return c >= '0' && c <= '9';
    }

    /** 0 pawn, 1 knight, 2 bishop, 3 rook, 4 queen, 5 king, for either case; -1 for anything else. */
    public static int pieceIndex(char c) {
        // 'N' is lowered to 'n' and found at 1; a digit or any other letter is not in PIECES and
        // gives -1.
        return PIECES.indexOf(Character.toLowerCase(c));
    }
}
