/*
 * Plays moves chosen by board squares, renders a game's move tree as clickable styled text,
 * converts games to and from PGN text, and turns incoming intents and content URIs into PGN text
 * or file paths for an Android chess app. buildSpannedText fills the static textBuffer,
 * nodeLengths and plyNumbers, and highlightMove later reads nodeLengths to place the two shared
 * highlight spans on one move, so the text must be built before highlighting. A PgnUtils instance
 * must be constructed first, because its constructor sets the colors and creates the spans that
 * buildSpannedText and highlightMove use. The static game field is the game that buildCurrentText
 * and getCurrentSpannable act on. Incoming data flows from parseIncomingIntent to
 * parseIntentExtras or getIntentDataPath, and from there to getRealPathFromUri and readUriText.
 */
package com.dorvinex.common.controller;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Toast;

import app.chess.core.AppData;
import app.resources.ColorRes;
import app.resources.StringRes;

import chess.Notation;
import chess.game.Game;
import chess.game.Visitor;

import chesspresso.move.IllegalMoveException;
import chesspresso.pgn.PGNSyntaxError;
import chesspresso.position.Position;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dorvinex.common.util.FileIoUtils;
import com.dorvinex.common.util.StringUtils;
import com.dorvinex.common.util.UriUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

public class PgnUtils {
    /**
     * Used both to encode PGN text to bytes in parsePgn and to tell PGNReader how to decode those
     * bytes, so both steps use the same encoding.
     */
    public static final Charset utf8Charset = Charset.forName("utf-8");
    protected static int commentColor;
    /**
     * When true, buildSpannedText sets moves at level 0 (the main line) in bold.
     */
    protected static boolean showBoldMoves;
    /**
     * Shared rendered move text. buildSpannedText rebuilds it, cloneGame clears it, and
     * highlightMove returns this same object, so every caller holds one buffer.
     */
    public static SpannableStringBuilder textBuffer = new SpannableStringBuilder();
    private static int clockHighlightColor;
    /**
     * One span instance per color, so highlightMove can remove the previous highlight by reference
     * before putting it on another move.
     */
    static BackgroundColorSpan moveBackgroundSpan;
    static ForegroundColorSpan moveForegroundSpan;
    /**
     * Maps a node index from getCurrentNode to the start and end offsets of that move's text in
     * textBuffer; highlightMove reads it.
     */
    public static HashMap<Integer, NodeLengthInfo> nodeLengths = new HashMap<Integer, NodeLengthInfo>();
    /**
     * Node indices that buildSpannedText records when the visitor's turn is 0 or a variation has
     * just opened, in text order.
     */
    public static List<Integer> plyNumbers = new ArrayList<Integer>();
    public static Game game = null;
    /**
     * When true, makeMove always plays the move on the position, even if the current node already
     * has it as a child, instead of stepping into that branch.
     */
    public static boolean useFullReplay = false;
    /**
     * Offset in textBuffer where the last highlighted move begins; 0 when highlightMove found no
     * range for the node.
     */
    public static int selectedStart;
    private final int moveHighlightForegroundColor;
    protected int moveHighlightColor;

    static {
        Pattern.compile("^[a-z][0-9]$");
        Pattern.compile("[^\\w-]");
        Pattern.compile("[\\s]");
    }

    /**
     * Reads the resource colors into the static fields and creates the shared highlight spans, so
     * it has to run before any text is built or highlighted.
     */
    public PgnUtils(Context context, boolean showBold) {
        commentColor = context.getResources().getColor(ColorRes.comment_highlight);
        moveHighlightColor = context.getResources().getColor(ColorRes.move_notation_highlight);
        moveHighlightForegroundColor = context.getResources().getColor(ColorRes.move_notation_highlight_foreground);
        clockHighlightColor = context.getResources().getColor(ColorRes.clock_notation_highlight);
        moveBackgroundSpan = new BackgroundColorSpan(moveHighlightColor);
        moveForegroundSpan = new ForegroundColorSpan(moveHighlightForegroundColor);
        new ForegroundColorSpan(commentColor);
        this.showBoldMoves = showBold;
    }

    /**
     * Plays the move between the given squares. Returns 3 when a promotion piece
     * still has to be chosen and 1 when the move was played.
     */
    static public int makeMove(int fromUser, int toUser, int promotionChoice, Game game) throws IllegalMoveException {
        // Scans every legal move in the current position for one whose from and to squares match;
        // the first match decides the outcome.
        Position position = game.getPosition();
        char[] moves = position.getAllMoves();

        for (int i = 0; i < moves.length; i++) {
            char move = moves[i];
            if (chesspresso.move.Move.getFromSqi(move) == fromUser
                    && chesspresso.move.Move.getToSqi(move) == toUser) {
                boolean isPromotion = chesspresso.move.Move.isPromotion(move);
                // A promotionChoice of -1 means no piece has been picked yet; returning 3 leaves
                // the game untouched so the caller can ask and call again.
                if (isPromotion && promotionChoice == -1)
                    return 3;
                if (isPromotion) {
                    // Fetches the move again with the chosen piece code 4 - promotionChoice, so a
                    // choice of 0 gives code 4 and a choice of 3 gives code 1.
                    move = position.getMove(fromUser, toUser, 4 - promotionChoice);
                }

                // A move value that fails isValid is reported as illegal instead of being played.
                if (!chesspresso.move.Move.isValid(move)) {
                    throw new IllegalMoveException(move);
                }
                // If the current node already has this move as a child, stepping into that child
                // reuses the existing branch and avoids adding a duplicate line.
                int kidIndex = PgnUtils.indexOfMove(move, game);
                if (kidIndex != -1 && !useFullReplay) {
                    game.goForward(kidIndex);
                } else {
                    position.doMove(move);
                    // The Result tag is rewritten only when the new node is on the main line. isMate
                    // picks a decisive result from getToPlay() and isStaleMate a draw; otherwise the current
                    // result string is written back unchanged.
                    if (PgnUtils.isOnMainLine(game)) {
                        String result = game.getResultString();
                        if (position.isMate()) {
                            result = (position.getToPlay() == 0) ? "0-1" : "1-0";
                        } else if (position.isStaleMate()) {
                            result = "1/2-1/2";
                        }
                        game.setTag("Result", result);
                    }
                }
                return 1;
            }
        }
        // Reached when no entry from getAllMoves has matching squares. The message carries both
        // square names and the last move.
        throw new IllegalMoveException("from " + Notation.squareName(fromUser) + " to "
                + Notation.squareName(toUser) + " lastmove " + game.getLastMove());
    }

    /**
     * Clears textBuffer and plyNumbers, then walks a separate Game built from the same model,
     * appending each move with its number, NAG symbols, clock time and comment. A null game leaves
     * the buffer empty.
     */
    public static void buildSpannedText(final GameLoadListener listener, final Game game, final boolean isDurationPresent) throws IllegalArgumentException {
        textBuffer.clear();
        plyNumbers.clear();
        if (game != null) {
            final Game gameCopy = new Game(game.getModel());
            // The parsed TimeControl supplies the starting clock and the increment. When it is
            // null, the first clock of each side yields no duration and the increment stays 0.
            final ClockCommentParser.TimeControl timeControl = ClockCommentParser.parseTimeControl(game.getTag("TimeControl"));
            String startComment = gameCopy.getStartComment();
            if (!(TextUtils.isEmpty(startComment))) {
                textBuffer.append(startComment);
                textBuffer.append(' ');
            }

            Visitor visitor = new Visitor() {
                // Set by onLineStart and cleared after the next move, so only the first move of a
                // variation sees it.
                private boolean inVariation;
                // Last clock string seen for each side, seeded with the initial clock so that each
                // side's first move can get a duration.
                private String prevClock1;
                private String prevClock0;

                {
                    prevClock1 = (timeControl != null) ? timeControl.initialClock : null;
                    prevClock0 = (timeControl != null) ? timeControl.initialClock : null;
                }

                @Override
                public void onLineEnd(int level) {
                    // Each variation is wrapped as " [ " ... "]  " around its moves.
                    textBuffer.append(']');
                    textBuffer.append(' ');
                    textBuffer.append(' ');
                }

                @Override
                public void onLineStart(int level) {
                    inVariation = true;
                    textBuffer.append(' ');
                    textBuffer.append('[');
                    textBuffer.append(' ');
                }

                // Prefers a duration computed from this side's previous and current clock comment
                // and the increment. When the comment has no clock, or the side has no previous
                // clock, it falls back to %emt tokens in the same comment.
                public void appendClock(SpannableStringBuilder textBuffer, String rawComment, int turn) {
                    List<String> tokens = ClockCommentParser.tokenize(rawComment);
                    String currentClock = ClockCommentParser.findClock(tokens);
                    String duration = null;
                    if (currentClock != null) {

                        int increment = 0;
                        if (timeControl != null) {
                            increment = timeControl.increment;
                        }
                        // Clocks are tracked per side. A turn other than 0 or 1 leaves duration null,
                        // which falls back to %emt tokens.
                        if (turn == 0) {
                            if (prevClock0 != null)
                                duration = ClockCommentParser.moveDuration(currentClock, prevClock0, increment);
                            // Stored even when no duration was computed, so the side's next move
                            // has a baseline.
                            prevClock0 = currentClock;
                        } else if (turn == 1) {
                            if (prevClock1 != null)
                                duration = ClockCommentParser.moveDuration(currentClock, prevClock1, increment);

                            prevClock1 = currentClock;
                        }

                    }
                    if (duration != null) {
                        appendSeconds(textBuffer, duration);
                    } else appendEmt(textBuffer, tokens);
                }

                @Override
                public void onMove(chesspresso.move.Move move, char[] nag, String preComment, String comment,
                                   int turn, int level) {
                    // A null move is skipped entirely, so no number, text, offsets or click span
                    // are produced for it.
                    if (move == null) return;
                    // The click span later passes this index to goToNode on the original game,
                    // which shares its model with this copy.
                    int moveNo = gameCopy.getCurrentNode();
                    // This uses the turn passed in by the visitor; the variable is replaced by the
                    // position's getToPlay() below.
                    if (inVariation || turn == 0)
                        plyNumbers.add(moveNo);
                    if (preComment != null) {
                        textBuffer.append(preComment);
                        textBuffer.append(' ');
                    }
                    turn = gameCopy.getPosition().getToPlay();
                    // Emits "N... " at the very start of the text or on the first move of a
                    // variation when getToPlay() is 0, and "N. " whenever it is 1.
                    if ((textBuffer.length() == 0 || inVariation)
                            && turn == 0) {
                        appendMoveNumber(level, "... ");
                    }
                    if (turn == 1) {
                        appendMoveNumber(level, ". ");
                    }

                    // The start offset is taken after the move number, so only the move text and
                    // NAG symbols become clickable and highlighted.
                    int start = textBuffer.length();

                    // add move to textbufer
                    textBuffer.append(move.toString());
                    if (nag != null) {
                        for (int i = 0; i < nag.length; i++) {
                            // Each NAG char is written as "$" plus its numeric value, so 1 becomes
                            // "$1", before translateNag turns it into display text.
                            String nagTokenPrint = "$" + (int) nag[i];
                            String token = StringUtils.translateNag(nagTokenPrint);
                            textBuffer.append(token);
                            textBuffer.append(' ');
                        }
                    }
                    // The end offset is taken before the trailing space, so the highlight stops at
                    // the last symbol.
                    int end = textBuffer.length();
                    nodeLengths.put(moveNo,
                            new NodeLengthInfo(start, end));
                    if (level == 0) {
                        if (PgnUtils.showBoldMoves) textBuffer.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    // The click span refers to the caller's game, not the traversal copy.
                    textBuffer.setSpan(new MoveClickSpan(moveNo, listener, game), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    textBuffer.append(' ');
                    // Comments that start with "[%cal" are not shown at all, including any clock
                    // inside them.
                    if (comment != null && !comment.startsWith("[%cal")) {

                        // When isDurationPresent is true, no times are printed, but clock tags are
                        // still stripped from the comment below.
                        if (!isDurationPresent) {
                            int clockStart = textBuffer.length();
                            appendClock(textBuffer, comment, turn);

                            int clockEnd = textBuffer.length();

                            // The clock text gets its own color. If appendClock added nothing, the
                            // span covers an empty range.
                            textBuffer.setSpan(new ForegroundColorSpan(PgnUtils.clockHighlightColor), clockStart, clockEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }
                        // Only text left after the clock tags are removed is shown, and nothing is
                        // appended if that leaves an empty string.
                        comment = ClockCommentParser.removeClockTags(comment);
                        if (comment.length() > 0) {
                            textBuffer.append(comment);
                            textBuffer.append(' ');
                        }
                    }
                    // Cleared so that later moves of the same variation are not treated as its
                    // first move.
                    inVariation = false;
                }

                public void appendSeconds(SpannableStringBuilder textBuffer, String seconds) {
                    textBuffer.append(seconds).append('s').append(' ');
                }

                // A token counts only if it starts with "%emt" and splits on spaces into exactly
                // two parts; for "%emt 0:00:05" the second part goes to formatEmt.
                public void appendEmt(SpannableStringBuilder textBuffer, List<String> tokens) {
                    if (tokens != null && tokens.size() > 0) {
                        for (String token : tokens) {
                            if (TextUtils.isEmpty(token)) continue;
                            if (token.startsWith("%emt")) {
                                String parts[] = token.split(" ");
                                if (parts.length == 2) {
                                    String duration = ClockCommentParser.formatEmt(parts[1]);
                                    appendSeconds(textBuffer, duration);
                                }
                            }

                        }
                    }
                }

                public void appendMoveNumber(int level, CharSequence suffix) {
                    // The number comes from the copy's position at the time of the visit, not from
                    // a counter kept by the visitor.
                    String moveNumber = String.valueOf(gameCopy.getMoveNumber());

                    textBuffer.append(moveNumber);
                    textBuffer.append(suffix);
                }

            };

            gameCopy.traverse(visitor, true);
            // The result string goes on its own line after all the moves.
            textBuffer.append('\n').append(gameCopy.getResultString());


        }
    }


    /**
     * Same as buildSpannedText, applied to the static game field.
     */
    public static void buildCurrentText(final GameLoadListener listener, final boolean isDurationPresent) throws IllegalArgumentException {
        buildSpannedText(listener, game, isDurationPresent);
    }

    // Index of the move among the next moves of the current node, or -1.
    private static int indexOfMove(char move, Game game) {
        if (game != null) {
            char[] moves = game.getNextMoves();
            for (int i = 0; i < moves.length; i++) {
                char altMove = moves[i];
                if (altMove == move) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Builds a new Game with the same tags, plus a FEN tag when the source does not begin from the
     * standard start position, then replays the source's moves onto the new game's position. It
     * also clears textBuffer and plyNumbers and appends the result string. Moves that throw
     * IllegalMoveException are printed and skipped.
     */
    public static Game cloneGame(final GameLoadListener listener, final Game game) {

        textBuffer.clear();
        plyNumbers.clear();
        final Game newGame = new Game();
        if (game != null) {
            copyProperties(newGame, game);
            // Rewinds the source first, so the FEN describes the starting position and not the
            // current node.
            game.goToStart();
            Position position = game.getPosition();
            if (!position.isStartPosition()) {
                newGame.setTag("FEN", game.getPosition().getFen());
            }


            Visitor visitor = new Visitor() {

                @Override
                public void onLineEnd(int level) {
                }

                @Override
                public void onLineStart(int level) {
                }

                @Override
                public void onMove(chesspresso.move.Move move, char[] nag, String preComment, String comment,
                                   int turn, int level) {
                    try {
                        newGame.getPosition().doMove(move);
                    } catch (IllegalMoveException e) {
                        e.printStackTrace();
                    }
                }

            };

            game.traverse(visitor, false);
            textBuffer.append('\n').append(game.getResultString());


        }
        return newGame;
    }

    /**
     * Returns null for a null game; otherwise returns the PGNWriter output for the game's model.
     */
    public static String toPgnString(Game game) throws IllegalArgumentException {
        String text = null;
        if (game != null) {
            StringWriter sw = new StringWriter();
            chesspresso.pgn.PGNWriter writer = new chesspresso.pgn.PGNWriter(sw);
            writer.write(game.getModel());
            text = sw.toString();
        }
        return text;
    }

    /**
     * Copies every tag name with its value onto the new game.
     */
    private static void copyProperties(Game newGame, Game game) {
        String[] keys = game.getTagNames();
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            newGame.setTag(key, game.getTag(key));
        }
    }

    // Whether the current node lies on the main line.
    public static boolean isOnMainLine(Game game) {
        // Remembers the current node, follows the first child from the start, and reports true if
        // that path reaches the node; goToNode then restores it. The start node is never compared,
        // because each check follows a forward step, so a game at its start reports false.
        boolean onMainLine = false;
        if (game != null) {
            int currIndex = game.getCurrentNode();
            game.goToStart();
            while (game.goForward(0)) {
                if (currIndex == game.getCurrentNode()) {
                    onMainLine = true;
                    break;
                }


            }
            game.goToNode(currIndex);
        }
        return onMainLine;
    }

    /**
     * Queries the display name of a content Uri.
     *
     * @return The display name of the file at the given URI, or {@code null}
     * if none can be determined.
     */
    public static String queryDisplayName(Context context, Uri uri) {
        // Asks the content resolver for the DISPLAY_NAME column only and reads the first row. Any
        // exception leaves the name null.
        String name = null;
        Cursor nameCursor = null;
        try {
            nameCursor = context.getContentResolver().query(
                    uri, new String[]{
                            android.provider.MediaStore.MediaColumns.DISPLAY_NAME
                    }, null, null, null);
            if (nameCursor != null && nameCursor.moveToFirst()) {
                int ix = nameCursor.getColumnIndex(android.provider.MediaStore.MediaColumns.DISPLAY_NAME);
                // getColumnIndex returns -1 when the column is absent, and the name then stays
                // null.
                if (0 <= ix) name = nameCursor.getString(ix);
            }
        } catch (Exception ex) {
            // Intentionally ignored
        } finally {
            // Closed also when the cursor is empty or reading it fails.
            if (nameCursor != null) nameCursor.close();
        }
        return name;
    }

    /**
     * Maps a square index to board coordinates where index 0 gives file 0, rank 7. For example,
     * pos 10 gives file 2, rank 6, and with reverse it gives 5, 1.
     */
    public static int[] squareCoords(int pos, boolean reverse) {
        int coords[] = {-1, -1};

        int file = pos % 8;
        int rank = 7 - (pos / 8);
        if (reverse) {
            file = 7 - file;
            rank = 7 - rank;
        }
        coords[0] = file;
        coords[1] = rank;
        return coords;
    }

    /**
     * Tries each source of a path in turn: the display name, then UriUtils.getPath, then a
     * download-provider path. PDF and DjVu files are copied into the app's external files folder.
     * Other paths are kept only if they are absolute and contain ".pgn"; otherwise the content is
     * copied into at_import.pgn.
     */
    public static String getRealPathFromUri(final Context context, Uri uri) {

        String filePath = null;

        try {
            filePath = queryDisplayName(context, uri);
            if (filePath != null)
                filePath = AppData.getFilePrefix(context) + "_" + new File(filePath).getName();
            if (filePath == null)
                filePath = UriUtils.getPath(context, uri);
            // For this one FileProvider authority, a path containing "/downloads" is mapped to the
            // Download folder on external storage by its last path segment.
            if (filePath == null && uri.getPath() != null && "com.android.chrome.FileProvider".equals(uri.getAuthority())
                    && uri.getPath().contains("/downloads")) {
                filePath = android.os.Environment.getExternalStorageDirectory().toString() + "/Download/" + uri.getLastPathSegment();
            }
            if (filePath != null && isDocumentFile(filePath)) {
                File baseDir = context.getExternalFilesDir(null);
                filePath = baseDir.getAbsolutePath()
                        + File.separator + filePath;
                // The joined path must resolve, after canonicalization, inside the external files
                // folder; otherwise the IOException sends control to the catch fallback.
                if (!isInsideFolder(baseDir, new File(filePath))) {
                    throw new IOException("Invalid file name: " + filePath);
                }
                FileIoUtils.copyUriToFile(context, uri, filePath);
            } else {
                // An absolute path that contains ".pgn" is returned unchanged.
                if (!TextUtils.isEmpty(filePath) && (filePath.contains(".pgn")) && filePath.startsWith("/")) {
                } else {
                    // All other imports share the fixed file at_import.pgn. When the URI text is
                    // empty, nothing is written, but the path is still returned.
                    filePath = context.getExternalFilesDir(null).getAbsolutePath()
                            + File.separator + "at_import.pgn";
                    {
                        String uriText = PgnUtils.readUriText(context, uri);
                        if (!TextUtils.isEmpty(uriText)) {
                            FileIoUtils.writeText(filePath, uriText);
                        }

                    }
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and recorded, and the raw URI path becomes the result.
            AppData.log("getRealFilePath err: path " + uri.getPath() + " data " + uri);
            FirebaseCrashlytics.getInstance().recordException(ex);


            filePath = uri.getPath();
            if (filePath != null && filePath.contains("/storage/")) {
                // Trims everything before "/storage/", so "/root/storage/emulated/0/a.pgn" becomes
                // "/storage/emulated/0/a.pgn".
                filePath = filePath.substring(filePath.indexOf("/storage/"));
            }
        }
        return filePath;
    }


    private static boolean isInsideFolder(File base, File file) throws IOException {
        // The trailing separator keeps a sibling such as "/a/files2/x" from passing as inside the
        // base folder "/a/files".
        String basePath = base.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    private static boolean isDocumentFile(String filePath) {
        filePath = filePath.toLowerCase();
        // Lowercased first, so the extension check ignores case.
        return filePath.endsWith(".pdf") || filePath.endsWith(".djv") || filePath.endsWith(".djvu");
    }

    /**
     * Parse the intent object for a URI or file path to open.
     */
    static String getIntentDataPath(Context context, Intent intent) throws IOException {

        // An http(s) intent returns its whole data string, and a file intent or one without a
        // scheme returns the decoded data path. A content intent is resolved through
        // getRealPathFromUri, and any other scheme gives null.
        String scheme = intent.getScheme();
        Uri data = intent.getData();
        String path = null;
        if (isHttpScheme(scheme)) {
            path = intent.getDataString();
        } else if (isFileScheme(scheme) || (scheme == null)) {
            if (data != null) {
                path = data.getEncodedPath();
                if (path != null)
                    path = Uri.decode(path);
            }
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return getRealPathFromUri(context, data);
        }
        return path;
    }

    private static boolean isFileScheme(String scheme) {
        return "file".equals(scheme);
    }

    private static boolean isHttpScheme(String scheme) {
        return "http".equals(scheme) || "https".equals(scheme);
    }

    public static Game parsePgn(String pgnString) throws PGNSyntaxError, IOException, IllegalArgumentException {
        // Movetext that starts with "1." gets the seven standard tags with placeholder values, so
        // the reader sees a complete game header.
        if (pgnString.startsWith("1.")) {
            pgnString = "[Event \"?\"]\n[Site \"?\"]\n[Date \"????.??.??\"]\n[Round \"?\"]\n[White \"?\"]\n[Black \"?\"]\n[Result \"*\"]\n\n" + pgnString;
        }
        pgnString = AppData.normalizePgn(pgnString);
        InputStream is = new ByteArrayInputStream(pgnString.getBytes(PgnUtils.utf8Charset));

        chesspresso.pgn.PGNReader reader = new chesspresso.pgn.PGNReader(is, null, PgnUtils.utf8Charset);
        // Only the first game in the text is parsed, and it is rewound to its start before being
        // returned.
        Game game = reader.parseGame();
        if (game != null)
            game.goToStart();
        return game;
    }

    /**
     * Returns null only for a null intent. Without a data Uri, it first tries parseIntentExtras
     * for chess MIME types and returns that result directly; otherwise it uses plain-text
     * EXTRA_TEXT that does not start with "http" as PGN. With a Uri, it resolves a path and reads
     * the text for a file Uri whose path stays null.
     */
    public static IncomingExtras parseIncomingIntent(Context context, Intent launchingIntent) {
        IncomingExtras data = null;

        if (launchingIntent != null) {
            String pgn = null;
            String path = null;

            try {
                Uri uri = launchingIntent.getData();
                launchingIntent.getExtras();
                if (uri == null) {
                    String type = launchingIntent.getType();
                    String text = launchingIntent.getStringExtra(Intent.EXTRA_TEXT);
                    AppData.log("NCC gpofi type " + type + " xt " + text + " ac " + launchingIntent.getAction());
                    data = PgnUtils.parseIntentExtras(launchingIntent);
                    if (data != null) return data;
                    if ("text/plain".equals(type)) {

                        if (text != null && !text.startsWith("http")) {
                            pgn = text;
                        }
                    }
                } else {
                    String scheme = launchingIntent.getScheme();
                    path = PgnUtils.getIntentDataPath(context, launchingIntent);
                    if (path == null && isFileScheme(scheme)) {
                        pgn = PgnUtils.readUriText(context, uri);
                    }
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            } catch (SecurityException ex)
            {
                FirebaseCrashlytics.getInstance().recordException(ex);
            }
            // Built for every non-null intent that reaches this point, even when both pgn and path
            // are null.
            data = new IncomingExtras();
            data.pgnOrFen = pgn;
            data.filename = path;
            data.plyNum = null;
            data.colorStr = null;
            data.isFlipped = false;
        }
        return data;
    }

    public static SpannableStringBuilder getCurrentSpannable() {
        return getSpannableForGame(game);
    }

    public static SpannableStringBuilder getSpannableForGame(Game game) {
        if (game != null) {
            // Highlights the game's current node in the shared text.
            int moveIndex = game.getCurrentNode();
            return PgnUtils.highlightMove(moveIndex);
        }
        return null;
    }

    public static SpannableStringBuilder highlightMove(int moveIndex) {
        // The same span objects are removed and then set again, so at most one move is highlighted
        // at a time.
        textBuffer.removeSpan(moveBackgroundSpan);
        textBuffer.removeSpan(moveForegroundSpan);
        NodeLengthInfo range = nodeLengths.get(moveIndex);
        selectedStart = 0;
        // A node with no recorded range is left unhighlighted, and selectedStart stays 0.
        if (range != null) {
            textBuffer.setSpan(moveBackgroundSpan, range.startLength, range.endLength, 0);
            textBuffer.setSpan(moveForegroundSpan, range.startLength, range.endLength, 0);
            selectedStart = range.startLength;
        }
        return textBuffer;
    }

    public static boolean isLineEnd(Game game) {
        // A null game counts as being at the end.
        boolean atEnd = true;
        if (game != null) {
            int currIndex = game.getCurrentNode();
            // Jumps to the start and then the end of the current line and compares node indices;
            // goToNode then restores the original position.
            game.goToLineStart();
            game.goToLineEnd();
            int lastIndex = game.getCurrentNode();
            game.goToNode(currIndex);
            if (currIndex != lastIndex) atEnd = false;
        }
        return atEnd;
    }

    /**
     * Reads the whole stream into memory in 16 KiB chunks. An OutOfMemoryError shows a toast and
     * returns null, and the stream is closed in every case.
     */
    public static String readUriText(Context context, Uri uri) throws FileNotFoundException, IOException {
        InputStream stream = null;

        AppData.log("NCC rID");
        try {

            stream = context.getContentResolver().openInputStream(uri);

            // The bytes are decoded once at the end, so a character split between two reads
            // stays whole.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();

            for (; ; ) {
                byte buf[] = new byte[1024 * 16];
                int len = stream.read(buf);
                // A read of -1 (end of stream) or 0 ends the loop.
                if (len <= 0)
                    break;
                bytes.write(buf, 0, len);
            }

            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            return bytes.toString();
        } catch (OutOfMemoryError ex) {
            Toast.makeText(context, StringRes.error, Toast.LENGTH_LONG).show();

        } finally {
            if (stream != null) stream.close();
        }
        return null;
    }

    // Is called to parse intent extras for chess data sent by another app.
    static IncomingExtras parseIntentExtras(Intent intent) {
        // Returns data only when the action is SEND or VIEW and the MIME type is a PGN or FEN
        // type.
        String action = intent.getAction();
        String type = intent.getType();
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        AppData.log("NCC gpofi type " + type + " xt " + text + " ac " + intent.getAction());
        boolean isPgnOrFen = "application/x-chess-pgn".equals(type)
                || "application/x-chess-fen".equals(type);
        boolean isSend = Intent.ACTION_SEND.equals(action)
                || Intent.ACTION_VIEW.equals(action);

        if (!isSend || !isPgnOrFen) {
            return null;  // Couldn't find any chess data in this intent.
        }

        IncomingExtras data = new IncomingExtras();

        Bundle extras = intent.getExtras();
        // A SEND intent with EXTRA_STREAM sets only filename, taken from the stream Uri's encoded
        // path.
        if (Intent.ACTION_SEND.equals(action) && extras != null
                && extras.containsKey(Intent.EXTRA_STREAM)) {

            Uri streamUri = (Uri) extras.get(Intent.EXTRA_STREAM);
            data.filename = streamUri
                    .getEncodedPath();
        } else {

            String plyStr = null;
            // A missing ply extra reads as -1 and gives a null plyNum, while a missing color extra
            // gives the string "-1".
            int plyNum = intent.getIntExtra("KEY_PLY_NUM", -1);
            if (plyNum != -1) {
                plyStr = String.valueOf(plyNum);
            }
            data.plyNum = plyStr;
            data.colorStr = String.valueOf(intent.getIntExtra("KEY_COLOR", -1));
            data.isFlipped = intent.getBooleanExtra("KEY_FLIPPED", false);
            data.pgnOrFen = text;
        }
        return data;
    }

    /**
     * Reads the piece placement part of a FEN into a 64 square array;
     * black pieces are stored as index + 20, white pieces as index + 10.
     */
    public static byte[] parseFenBoard(String fen) {
        // Rank 0 is the first FEN rank and the index is rank * 8 + file, so "p" at the start of
        // the second rank lands at index 8. Digits skip that many files, characters for which
        // pieceIndex returns -1 neither store a piece nor advance the file, and parsing stops at
        // the first space.
        char[] fenChar = fen.toCharArray();
        byte[] board = new byte[64];
        int rank = 0;
        int file = 0;
        for (int i = 0; i < fenChar.length; ++i) {
            char c = fenChar[i];
            if (c == ' ') {
                char turn = fenChar[++i];
                break;
            } else if (c == '/') {
                // New rank:
                ++rank;
                file = 0;
                continue;
            } else if (AppData.isDigit(c)) {
                file += Character.digit(c, 10);
            } else {
                int piece = AppData.pieceIndex(c);
                if (piece != -1) {
                    int index = rank * 8 + file;
                    // Squares whose index would pass 63 are not stored, so an overlong rank cannot
                    // write past the array.
                    if (index < 64) {
                        // Mark color and piece type for quick access:
                        if (Character.isLowerCase(c)) {
                            // black piece:
                            board[(rank * 8) + file] = (byte) (piece + 20);
                        } else {
                            // white piece:
                            board[(rank * 8) + file] = (byte) (piece + 10);
                        }
                    }
                    file += 1;
                }
            }
        }
        return board;
    }

    public static int[] toSquareIndices(boolean flip, int startX, int startY, int endX, int endY) {
        // Flipping mirrors both axes of both squares before they are converted to indices.
        if (flip) {
            endY = 7 - endY;
            endX = 7 - endX;
            startY = 7 - startY;
            startX = 7 - startX;
        }
        // Index = 64 - (y * 8 + 8 - x), so x = 4, y = 1 gives 64 - 12 = 52 and x = 0, y = 7 gives
        // 0.
        int start = 64 - ((startY) * 8 + 8 - startX);
        int end = 64 - ((endY) * 8 + 8 - endX);


        // The pair is returned as end first, then start.
        return new int[]{end, start};


    }

    /**
     * Ties a span of rendered move text to a node index of the game it was built for.
     */
    public static final class MoveClickSpan extends ClickableSpan {

        private final int plyIndex;
        private final GameLoadListener listener;
        private final Game game;

        public MoveClickSpan(int plyIndex, GameLoadListener listener, Game game) {


            this.plyIndex = plyIndex;
            this.listener = listener;
            this.game = game;
        }

        @Override
        public void onClick(View widget) {
            // Calls onGamesReady, notes whether the node was already current before goToNode moves
            // there, and then passes that flag to onBusyChanged.
            listener.onGamesReady();
            boolean wasCurrent = game.getCurrentNode() == plyIndex;
            game.goToNode(plyIndex);
            listener.onBusyChanged(wasCurrent);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // No link styling for moves.
        }
    }

    /**
     * Half-open range of offsets in textBuffer, from startLength up to but not including
     * endLength, covering one move's text.
     */
    public static class NodeLengthInfo {
        int startLength = 0;
        int endLength = 0;

        public NodeLengthInfo(int start, int end) {
            startLength = start;
            endLength = end;

        }

        @Override
        public String toString() {
            return "NodeLengthInfo [startLength=" + startLength + ", endLength=" + endLength + "]";
        }

    }

    public static class IncomingExtras {
        public String pgnOrFen; // Content of the pgn or fen.
        public String filename; // Could be a filename instead of pgn or fen
        public String plyNum;   // Required ply number if present, null means not present.
        public String colorStr; // Color extra as string, "-1" if not specified
        public boolean isFlipped; // True if board is to be flipped.

        @Override
        public String toString() {
            return "IncomingExtras{" +
                    "pgnOrFen='" + pgnOrFen + '\'' +
                    ", filename='" + filename + '\'' +
                    ", plyNum='" + plyNum + '\'' +
                    ", colorStr='" + colorStr + '\'' +
                    ", isFlipped=" + isFlipped +
                    '}';
        }
    }
}
