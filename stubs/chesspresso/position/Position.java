/*
 * Stands in for the embedded chess library (own code written from the callers); the chess
 * rules are io.github.wolfraam:chessgame's.
 */
package chesspresso.position;

import chess.game.Game;
import chess.game.GameModel;
import chesspresso.move.IllegalMoveException;

import io.github.wolfraam.chessgame.ChessGame;
import io.github.wolfraam.chessgame.board.PieceType;
import io.github.wolfraam.chessgame.board.Square;
import io.github.wolfraam.chessgame.move.Move;
import io.github.wolfraam.chessgame.notation.NotationType;

import java.util.ArrayList;
import java.util.List;

/**
 * The position of a game's current node. Playing a move on it adds the move to the game (or
 * enters the same move if the node already has it).
 */
public class Position {
    public static final int WHITE = 0;
    public static final int BLACK = 1;
    private static final PieceType[] PROMOTION = {null, PieceType.KNIGHT, PieceType.BISHOP, PieceType.ROOK, PieceType.QUEEN};

    private final Game game;
    private String fen;
    private chesspresso.move.Move lastMove;
    private ChessGame board;

    public Position(Game game) {
        this.game = game;
    }

    /** Called by the game whenever its current node changes. */
    public void set(String fen, chesspresso.move.Move lastMove) {
        this.fen = fen;
        this.lastMove = lastMove;
        this.board = null;
    }

    private ChessGame board() {
        if (board == null) board = new ChessGame(fen);
        return board;
    }

    public static int sqi(Square s) {
        return s.y * 8 + s.x;
    }

    public static Square square(int sqi) {
        return Square.fromCoordinates(sqi % 8, sqi / 8);
    }

    public static char encode(Move m) {
        int promo = 0;
        for (int i = 1; i < PROMOTION.length; i++) if (PROMOTION[i] == m.promotion) promo = i;
        return chesspresso.move.Move.getShortMove(sqi(m.from), sqi(m.to), promo);
    }

    public static Move decode(char move) {
        return new Move(square(chesspresso.move.Move.getFromSqi(move)), square(chesspresso.move.Move.getToSqi(move)), PROMOTION[chesspresso.move.Move.getPromotionPiece(move)]);
    }

    /** All legal moves; a promotion is listed once per piece. */
    public char[] getAllMoves() {
        List<Move> moves = new ArrayList<Move>(board().getLegalMoves());
        char[] res = new char[moves.size()];
        for (int i = 0; i < res.length; i++) res[i] = encode(moves.get(i));
        return res;
    }

    /** The legal move between the squares (promotion piece 1-4 or 0), or 0 if there is none. */
    public char getMove(int fromSqi, int toSqi, int promotionPiece) {
        char move = chesspresso.move.Move.getShortMove(fromSqi, toSqi, promotionPiece);
        return board().isLegalMove(decode(move)) ? move : 0;
    }

    /** Standard algebraic notation of a legal move in this position. */
    public String getSan(char move) {
        return board().getNotation(NotationType.SAN, decode(move));
    }

    public void doMove(char move) throws IllegalMoveException {
        if (!chesspresso.move.Move.isValid(move) || !board().isLegalMove(decode(move))) throw new IllegalMoveException(move);
        game.addMove(move);
    }

    public void doMove(chesspresso.move.Move move) throws IllegalMoveException {
        doMove(move.getShortMove());
    }

    public boolean isMate() {
        return board().getLegalMoves().isEmpty() && board().isKingAttacked();
    }

    public boolean isStaleMate() {
        return board().getLegalMoves().isEmpty() && !board().isKingAttacked();
    }

    /** WHITE (0) or BLACK (1). */
    public int getToPlay() {
        return fen.split(" ")[1].equals("b") ? BLACK : WHITE;
    }

    public String getFen() {
        return fen;
    }

    /** The move that led to this position, null at the start. */
    public chesspresso.move.Move getLastMove() {
        return lastMove;
    }

    public boolean isStartPosition() {
        return GameModel.START_FEN.equals(fen);
    }
}
