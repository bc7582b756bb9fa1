/*
 * Stands in for the embedded chess library (own code written from the callers); the chess
 * rules are io.github.wolfraam:chessgame's.
 */
package chess.game;

import chess.game.GameModel.Node;
import chesspresso.move.Move;
import chesspresso.position.Position;

import io.github.wolfraam.chessgame.ChessGame;

import java.util.List;

/**
 * A game: tags and move tree (the model, shared by games made from it) and a current node whose
 * position getPosition() shows.
 */
public class Game {
    /** Index of the game in its file, from 0. */
    public int gameNo;
    /** Character offset of the line the game starts on. */
    public long mark;
    /** Line the game starts on, from 1. */
    public int startLineNumber;

    private final GameModel model;
    private final Position position = new Position(this);
    private Node cur;

    public Game() {
        this(new GameModel());
    }

    public Game(GameModel model) {
        this.model = model;
        setCurrent(model.nodes.get(0));
    }

    private void setCurrent(Node node) {
        cur = node;
        position.set(node.fen, node.move);
    }

    public GameModel getModel() {
        return model;
    }

    public Position getPosition() {
        return position;
    }

    /** Enters the child with this move, adding it as the last child if there is none. */
    public void addMove(char move) {
        for (Node child : cur.children) {
            if (child.move.getShortMove() == move) {
                setCurrent(child);
                return;
            }
        }
        ChessGame board = new ChessGame(cur.fen);
        String san = position.getSan(move);
        board.playMove(Position.decode(move));
        setCurrent(model.addNode(cur, new Move(move, san), board.getFen()));
    }

    // ---- navigation

    public int getCurrentNode() {
        return cur.id;
    }

    public boolean goForward(int index) {
        if (index < 0 || index >= cur.children.size()) return false;
        setCurrent(cur.children.get(index));
        return true;
    }

    public boolean goForward() {
        return goForward(0);
    }

    public boolean goBack() {
        if (cur.parent == null) return false;
        setCurrent(cur.parent);
        return true;
    }

    public void goToStart() {
        setCurrent(model.nodes.get(0));
    }

    public void goToNode(int node) {
        if (node >= 0 && node < model.nodes.size()) setCurrent(model.nodes.get(node));
    }

    /** Back to the first move of the current variation, or to the start on the main line. */
    public void goToLineStart() {
        Node n = cur;
        while (n.parent != null && n.parent.children.indexOf(n) == 0) n = n.parent;
        setCurrent(n);
    }

    public void goToLineEnd() {
        Node n = cur;
        while (!n.children.isEmpty()) n = n.children.get(0);
        setCurrent(n);
    }

    // ---- moves

    public boolean hasNextMove() {
        return !cur.children.isEmpty();
    }

    /** The main-line move from the current node, 0 at the end of the line. */
    public char getNextMove() {
        return cur.children.isEmpty() ? 0 : cur.children.get(0).move.getShortMove();
    }

    public char[] getNextMoves() {
        char[] moves = new char[cur.children.size()];
        for (int i = 0; i < moves.length; i++) moves[i] = cur.children.get(i).move.getShortMove();
        return moves;
    }

    /** The move that led to the current node, null at the start. */
    public Move getLastMove() {
        return cur.move;
    }

    /** Moves played from the start to the current node. */
    public int getPly() {
        int ply = 0;
        for (Node n = cur; n.parent != null; n = n.parent) ply++;
        return ply;
    }

    /** Number of the last move played, e.g. 1 after 1.e4 and after 1...e5. */
    public int getMoveNumber() {
        return cur.getMoveNumber();
    }

    public boolean hasLegalMoves() {
        return position.getAllMoves().length > 0;
    }

    public String getStartComment() {
        return model.startComment;
    }

    // ---- tags

    public void setTag(String name, String value) {
        model.tags.put(name, value);
        // A FEN set before any move is played becomes the start position.
        if ("FEN".equals(name) && value != null && model.nodes.size() == 1) {
            model.nodes.get(0).fen = value;
            setCurrent(cur);
        }
    }

    public String getTag(String name) {
        return model.tags.get(name);
    }

    public String[] getTagNames() {
        return model.tags.keySet().toArray(new String[0]);
    }

    public String getResultString() {
        String result = getTag("Result");
        return result != null ? result : "*";
    }

    public String getWhite() { return getTag("White"); }

    public String getBlack() { return getTag("Black"); }

    public String getEvent() { return getTag("Event"); }

    public String getSite() { return getTag("Site"); }

    public String getDate() { return getTag("Date"); }

    public String getRound() { return getTag("Round"); }

    public String getResult() { return getTag("Result"); }

    public String getWhiteElo() { return getTag("WhiteElo"); }

    public String getBlackElo() { return getTag("BlackElo"); }

    // ---- puzzles

    /**
     * Who solves the puzzle: 0 white, 2 black (a first move by the other side is played for the
     * opponent), 1 the side to move at the start. Told by a start comment "White ..."/"Black ..."
     * (as in "White to play and win"), else 1 for a game set up from a FEN, else 0.
     */
    public int getPuzzleType() {
        String comment = model.startComment;
        if (comment != null && comment.startsWith("White")) return 0;
        if (comment != null && comment.startsWith("Black")) return 2;
        return getTag("FEN") != null ? 1 : 0;
    }

    /** Whether the side to move is the side that solves the puzzle. */
    public boolean isPlayerTurn() {
        int type = getPuzzleType();
        String startFen = model.nodes.get(0).fen;
        int solver = type == 0 ? Position.WHITE : type == 2 ? Position.BLACK
                : (startFen.split(" ")[1].equals("b") ? Position.BLACK : Position.WHITE);
        return position.getToPlay() == solver;
    }

    // ---- traversal

    /** Visits the moves from the start in PGN order (with variations if withLines). */
    public void traverse(Visitor visitor, boolean withLines) {
        Node saved = cur;
        goToStart();
        traverse(visitor, withLines, 0, 0);
        setCurrent(saved);
    }

    private void traverse(Visitor visitor, boolean withLines, int ply, int level) {
        while (!cur.children.isEmpty()) {
            Node here = cur;
            List<Node> children = here.children;
            Node main = children.get(0);
            setCurrent(main);
            visit(visitor, main, ply, level);
            if (withLines) {
                for (int i = 1; i < children.size(); i++) {
                    visitor.onLineStart(level);
                    Node line = children.get(i);
                    setCurrent(line);
                    visit(visitor, line, ply, level + 1);
                    traverse(visitor, true, ply + 1, level + 1);
                    visitor.onLineEnd(level);
                }
            }
            setCurrent(main);
            ply++;
        }
    }

    private void visit(Visitor visitor, Node node, int ply, int level) {
        visitor.onMove(node.move, node.nags, node.preComment, node.comment, ply, level);
    }
}
