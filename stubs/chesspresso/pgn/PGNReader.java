/*
 * Stands in for the embedded chess library (own code written from the callers); the chess
 * rules are io.github.wolfraam:chessgame's.
 */
package chesspresso.pgn;

import chess.game.Game;
import chess.game.GameModel;
import chess.game.GameModel.Node;
import chesspresso.position.Position;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.move.IllegalMoveException;
import io.github.wolfraam.chessgame.move.Move;
import io.github.wolfraam.chessgame.notation.NotationType;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;

/**
 * Reads the games of a PGN text one at a time. Each game gets its number in the text (from 0),
 * the character offset of the line it starts on (mark) and that line's number (from 1), so that
 * skipping mark - 1 characters and reading lines up to that line number on a fresh reader
 * puts it before the same game again.
 */
public class PGNReader {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final LineNumberReader reader;
    private final String name;
    private final char[] one = new char[1];
    private long pos;
    private long lineStart;
    private int pushed = -1;
    private int gameCount;

    public PGNReader(InputStream in, String name) {
        this(in, name, UTF8);
    }

    public PGNReader(InputStream in, String name, Charset charset) {
        this.reader = new LineNumberReader(new InputStreamReader(in, charset != null ? charset : UTF8));
        this.name = name;
    }

    public PGNReader(String path) throws FileNotFoundException {
        this(new FileInputStream(path), path, UTF8);
    }

    /** The underlying reader; reading from it moves this reader on. */
    public LineNumberReader getReader() {
        return reader;
    }

    /** Number (from 1) of the line being read. */
    public int getLineNumber() {
        return reader.getLineNumber() + 1;
    }

    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The next game with its moves, or null when no game follows. */
    public Game parseGame() throws PGNSyntaxError, IOException {
        return readGame(true);
    }

    /** The next game's tags, number, mark and start line, its moves skipped; null when none. */
    public Game parseGameHeaders() throws PGNSyntaxError, IOException {
        return readGame(false);
    }

    // ---- characters

    private int read() throws IOException {
        if (pushed >= 0) {
            int c = pushed;
            pushed = -1;
            return c;
        }
        if (reader.read(one, 0, 1) <= 0) return -1;
        pos++;
        if (one[0] == '\n' || one[0] == '\r') lineStart = pos;
        return one[0];
    }

    private static boolean isSpace(int c) {
        return Character.isWhitespace(c) || c == 0xFEFF;
    }

    /** The next char that is not white space, -1 at the end; "%" escape lines are skipped. */
    private int skipSpace() throws IOException {
        int c = read();
        while (c >= 0 && (isSpace(c) || (c == '%' && pos - 1 == lineStart))) {
            if (c == '%') while (c >= 0 && c != '\n' && c != '\r') c = read();
            c = read();
        }
        return c;
    }

    private PGNSyntaxError error(String message) {
        return new PGNSyntaxError(message + " in " + name + " at line " + getLineNumber());
    }

    private String readUntil(int end) throws IOException, PGNSyntaxError {
        StringBuilder sb = new StringBuilder();
        int c = read();
        while (c != end) {
            if (c < 0) {
                if (end == '\n') break;
                throw error("unterminated comment");
            }
            if (end == '\n' && c == '\r') break;
            sb.append((char) c);
            c = read();
        }
        return sb.toString().trim();
    }

    private static boolean isSymbolChar(int c) {
        return Character.isLetterOrDigit(c) || "+#=-/!?:_*".indexOf(c) >= 0;
    }

    // ---- games

    private void readTag(Game game) throws IOException, PGNSyntaxError {
        StringBuilder tagName = new StringBuilder();
        int c = skipSpace();
        while (c >= 0 && (Character.isLetterOrDigit(c) || c == '_')) {
            tagName.append((char) c);
            c = read();
        }
        if (isSpace(c)) c = skipSpace();
        if (tagName.length() == 0 || c != '"') throw error("bad tag");
        StringBuilder value = new StringBuilder();
        c = read();
        while (c != '"') {
            if (c < 0 || c == '\n' || c == '\r') throw error("unterminated tag value");
            if (c == '\\') c = read();
            value.append((char) c);
            c = read();
        }
        if (skipSpace() != ']') throw error("tag without ]");
        game.setTag(tagName.toString(), value.toString());
    }

    private Game readGame(boolean withMoves) throws IOException, PGNSyntaxError {
        int c = skipSpace();
        if (c < 0) return null;
        Game game = new Game();
        game.gameNo = gameCount++;
        game.mark = lineStart;
        game.startLineNumber = getLineNumber();
        while (c == '[') {
            readTag(game);
            c = skipSpace();
        }
        GameModel model = game.getModel();
        Node cur = model.nodes.get(0);
        java.util.ArrayDeque<Node> lines = new java.util.ArrayDeque<Node>();
        int depth = 0;
        boolean afterMove = false;
        String preComment = null;
        ChessGame board = null;
        Node boardNode = null;
        for (; c >= 0; c = skipSpace()) {
            if (c == '[') {
                // the next game starts without a result token before it
                pushed = c;
                break;
            } else if (c == '{' || c == ';') {
                String text = readUntil(c == '{' ? '}' : '\n');
                if (text.length() == 0 || !withMoves) continue;
                if (afterMove) cur.comment = join(cur.comment, text);
                else if (depth == 0) model.startComment = join(model.startComment, text);
                else preComment = join(preComment, text);
            } else if (c == '(') {
                if (withMoves && cur.parent == null) throw error("variation without a move");
                lines.push(cur);
                if (withMoves) cur = cur.parent;
                depth++;
                afterMove = false;
                preComment = null;
            } else if (c == ')') {
                if (depth == 0) throw error("unmatched )");
                cur = lines.pop();
                depth--;
                afterMove = true;
            } else if (c == '$') {
                StringBuilder sb = new StringBuilder();
                for (c = read(); c >= '0' && c <= '9'; c = read()) sb.append((char) c);
                if (c >= 0 && !isSpace(c)) pushed = c;
                if (afterMove && sb.length() > 0) addNag(cur, Integer.parseInt(sb.toString()));
            } else if (c == '.') {
                continue;
            } else if (isSymbolChar(c)) {
                StringBuilder sb = new StringBuilder();
                for (; isSymbolChar(c); c = read()) sb.append((char) c);
                if (c >= 0 && !isSpace(c)) pushed = c;
                String token = sb.toString();
                if (token.equals("1-0") || token.equals("0-1") || token.equals("1/2-1/2") || token.equals("*")) {
                    if (depth > 0) throw error("result inside a variation");
                    if (game.getTag("Result") == null) game.setTag("Result", token);
                    // white space up to the next game is read too, so the line number is then
                    // the next game's start line
                    if (pushed < 0) pushed = skipSpace();
                    break;
                }
                if (token.matches("[0-9]+")) continue;
                if (!withMoves) continue;
                int glyphs = token.length();
                while (glyphs > 0 && "!?".indexOf(token.charAt(glyphs - 1)) >= 0) glyphs--;
                String san = token.substring(0, glyphs).replace("0-0-0", "O-O-O").replace("0-0", "O-O");
                if (boardNode != cur) {
                    try {
                        board = new ChessGame(cur.fen);
                    } catch (RuntimeException e) {
                        throw error("bad FEN " + cur.fen);
                    }
                }
                Move move;
                try {
                    move = board.getMove(NotationType.SAN, san);
                } catch (IllegalMoveException e) {
                    throw error("illegal move " + san);
                } catch (RuntimeException e) {
                    throw error("illegal move " + san);
                }
                String outSan = board.getNotation(NotationType.SAN, move);
                board.playMove(move);
                cur = model.addNode(cur, new chesspresso.move.Move(Position.encode(move), outSan), board.getFen());
                boardNode = cur;
                cur.preComment = preComment;
                preComment = null;
                afterMove = true;
                int nag = GLYPHS.indexOf(" " + token.substring(glyphs) + " ");
                if (glyphs < token.length() && nag >= 0) addNag(cur, GLYPHS.substring(0, nag).split(" ").length);
            } else {
                throw error("unexpected character '" + (char) c + "'");
            }
        }
        // a read game stands at the end of its main line
        if (withMoves) game.goToLineEnd();
        return game;
    }

    /** Suffix glyphs in NAG order: "!" is $1, "?" $2, "!!" $3, "??" $4, "!?" $5, "?!" $6. */
    private static final String GLYPHS = " ! ? !! ?? !? ?! ";

    private static String join(String a, String b) {
        return a == null ? b : a + " " + b;
    }

    private static void addNag(Node node, int nag) {
        char[] nags = node.nags == null ? new char[1] : java.util.Arrays.copyOf(node.nags, node.nags.length + 1);
        nags[nags.length - 1] = (char) nag;
        node.nags = nags;
    }
}
