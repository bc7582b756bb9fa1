/*
 * A custom View that paints a chessboard from a 64-byte array in display order. onDraw draws the
 * squares, the move and selection marks, an optional arrow, the pieces and the coordinates, in
 * that order. Callers hand positions over through setSquares or updateMove; only updateMove
 * reverses a FEN board for the flipped state. The highlight setters store coordinates in fields
 * and invalidate, so every change is drawn on the next pass. squareSize comes from the view's size
 * and is 0 until layout, so nothing visible is drawn before then.
 */
package com.dorvinex.common.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.chess.core.AppData;

import com.dorvinex.common.controller.PgnUtils;
import com.dorvinex.common.util.ByteCompression;
import com.dorvinex.ichess.R;

import lib.chess.common.access.BoardAccessibilityHelper;

/**
 * Draws an 8x8 board from the squares array (PgnUtils.parseFenBoard's encoding: 0 empty, white
 * piece + 10, black piece + 20, index file + rank * 8 with rank 0 at the top). Callers pass the
 * array already reversed when the board is flipped, so squares and highlights are in drawn
 * (display) coordinates. Pieces are plain placeholders: one filled circle each with the piece's
 * letter.
 */
public class ParentBoardView extends View {
    /**
     * Its order also sets each piece's tint in drawPieces: index × 12, e.g. Q at index 4 gives 48.
     */
    private static final String PIECE_LETTERS = "PNBRQK";

    /**
     * Starts as 64 zeros, an empty board. setSquares stores the caller's array itself, so later
     * changes to that array show on the next redraw.
     */
    public byte[] squares = new byte[64];
    /** Side of one square in pixels; touches are divided by it. */
    public int squareSize;
    public BoardAccessibilityHelper accessibilityHelper;
    /** How the highlighted squares are marked: 0 filled, 1 border, 2 dot (over the pieces). */
    public int highlightType;
    /** Draws the file letters and rank numbers along the board's edges. */
    public boolean showCoordinates;

    /**
     * Used only by updateMove's reversal and by the coordinate labels; setSquares and the
     * highlight setters expect display coordinates already.
     */
    private boolean flipped;
    private boolean drawArrow;
    private int lightColor;
    private int darkColor;
    private int highlightColor;
    /**
     * -1 means unset; markSquare skips any square with a negative file or rank.
     */
    private int hlFile = -1, hlRank = -1;
    private int selFile = -1, selRank = -1;
    private int fromFile = -1, fromRank = -1, toFile = -1, toRank = -1;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ParentBoardView(Context context) {
        this(context, null);
    }

    public ParentBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs for both constructors, since the one-argument form delegates here, so colours are
        // set before the first draw.
        setColor(0);
    }

    /**
     * Picks the colour set at this index of the board colour arrays.
     */
    public void setColor(int color) {
        TypedArray light = getResources().obtainTypedArray(R.array.board_light_squares);
        TypedArray dark = getResources().obtainTypedArray(R.array.board_dark_squares);
        TypedArray marks = getResources().obtainTypedArray(R.array.board_highlight_colors);
        // The index wraps around the light-square array's length: with four colour sets, 5 picks
        // set 1.
        int index = color % light.length();
        lightColor = light.getColor(index, Color.WHITE);
        darkColor = dark.getColor(index, Color.GRAY);
        highlightColor = marks.getColor(index, Color.YELLOW);
        // TypedArrays from obtainTypedArray must be recycled once read.
        light.recycle();
        dark.recycle();
        marks.recycle();
        invalidate();
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        invalidate();
    }

    public void setSquares(byte[] squares) {
        this.squares = squares;
        invalidate();
    }

    public void setPosition(byte[] squares) {
        setSquares(squares);
    }

    public void setDrawArrow(boolean drawArrow) {
        this.drawArrow = drawArrow;
        invalidate();
    }

    /** Marks one square; -1, -1 marks none. */
    public void highlightSquare(int file, int rank) {
        hlFile = file;
        hlRank = rank;
        invalidate();
    }

    /** Marks the from and to squares of the last move. */
    public void highlightMove(int fromFile, int fromRank, int toFile, int toRank) {
        this.fromFile = fromFile;
        this.fromRank = fromRank;
        this.toFile = toFile;
        this.toRank = toRank;
        invalidate();
    }

    void setSelectedSquare(int file, int rank) {
        selFile = file;
        selRank = rank;
        invalidate();
    }

    public void clearSelection() {
        hlFile = hlRank = selFile = selRank = -1;
        invalidate();
    }

    /**
     * Shows the position of the FEN (when given) and, with updateMoveHint, marks the move's squares.
     */
    public void updateMove(boolean updateMoveHint, chesspresso.move.Move move, String fen, boolean animate) {
        // A null fen keeps the current squares, so only the move marks change.
        if (fen != null) {
            byte[] board = PgnUtils.parseFenBoard(fen);
            if (flipped) {
                board = ByteCompression.reverse(board);
            }
            // Assigned directly instead of through setSquares; the single invalidate at the end
            // covers both changes.
            squares = board;
        }
        if (updateMoveHint) {
            if (move != null && !move.isNullMove()) {
                // Passing the same flipped flag makes the move squares land on the same drawn
                // squares as the reversed board.
                int[] from = PgnUtils.squareCoords(move.getFromSqi(), flipped);
                int[] to = PgnUtils.squareCoords(move.getToSqi(), flipped);
                highlightMove(from[0], from[1], to[0], to[1]);
            } else {
                // No move, or a null move, clears the last-move marks.
                highlightMove(-1, -1, -1, -1);
            }
        }
        invalidate();
    }

    /** Left and top offset of the board inside the view. */
    protected int boardOffset() {
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int size;
        // A height with no limit, as inside a vertical scroll, makes the board as tall as it is
        // wide; a width with no limit uses the height; otherwise the smaller side wins.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = width;
        } else if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            size = height;
        } else {
            size = Math.min(width, height);
        }
        // An exact width is kept even when it is wider than the board, which leaves the spare
        // space that NewBaseBoardView's offset centres into. Exact width 1080 with at most 900
        // height measures 1080×900.
        setMeasuredDimension(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? width : size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division: a 1001-pixel side gives 125-pixel squares, leaving 1 pixel undrawn.
        squareSize = Math.min(w, h) / 8;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int offset = boardOffset();
        drawSquares(canvas, offset, squareSize);
        // The filled and border marks go under the pieces; dots are drawn after them so a piece
        // doesn't cover them.
        if (highlightType != 2) {
            markSquares(canvas, offset);
        }
        paint.setColor(highlightColor);
        // Only the files are tested, since highlightMove sets all four values together. The arrow
        // is drawn before the pieces, so pieces sit on top of it.
        if (drawArrow && fromFile >= 0 && toFile >= 0) {
            // An eighth of a square: 15 pixels for 120-pixel squares. The stroke width is left on
            // the shared paint, and markSquare sets its own when it needs one.
            paint.setStrokeWidth(squareSize / 8f);
            canvas.drawLine(centre(offset, fromFile), centre(offset, fromRank), centre(offset, toFile),
                    centre(offset, toRank), paint);
        }
        drawPieces(canvas, squares, offset, squareSize);
        // A dot would hide under a piece.
        if (highlightType == 2) {
            markSquares(canvas, offset);
        }
        if (showCoordinates) {
            drawCoordinates(canvas, offset);
        }
    }

    private void markSquares(Canvas canvas, int offset) {
        paint.setColor(highlightColor);
        // Squares are marked in turn with one colour; a square that is both the move's target and
        // selected gets the translucent fill twice and looks darker.
        markSquare(canvas, offset, fromFile, fromRank);
        markSquare(canvas, offset, toFile, toRank);
        markSquare(canvas, offset, hlFile, hlRank);
        markSquare(canvas, offset, selFile, selRank);
    }

    /** File letters in the bottom row's squares, rank numbers in the left column's, as the board is turned. */
    private void drawCoordinates(Canvas canvas, int offset) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(squareSize / 4f);
        for (int i = 0; i < 8; i++) {
            paint.setTextAlign(Paint.Align.RIGHT);
            // Each label takes the opposite colour of the square it sits on. Bottom-row square i
            // is light when i is odd, and the letter is light when i is even.
            paint.setColor(i % 2 == 0 ? lightColor : darkColor);
            // Flipped boards read h to a from left to right. Letters are right-aligned 2 pixels
            // inside each bottom square's lower right corner.
            canvas.drawText(String.valueOf((char) ('a' + (flipped ? 7 - i : i))),
                    offset + (i + 1) * squareSize - 2, offset + 8 * squareSize - 2, paint);
            paint.setTextAlign(Paint.Align.LEFT);
            paint.setColor(i % 2 == 0 ? darkColor : lightColor);
            // Ranks read 8 down to 1, or 1 down to 8 when flipped. Subtracting the negative ascent
            // puts each number's top 2 pixels below its square's top edge.
            canvas.drawText(String.valueOf(flipped ? i + 1 : 8 - i), offset + 2,
                    offset + i * squareSize - paint.ascent() + 2, paint);
        }
    }

    /**
     * Draws only the board and the pieces of the given squares (no marks) at the top left of the
     * canvas, each square size pixels wide.
     */
    public void drawPosition(Canvas canvas, byte[] board, int size) {
        // Uses the given size instead of squareSize and offset 0, so it can draw into a bitmap of
        // any size without touching the view's own layout.
        drawSquares(canvas, 0, size);
        drawPieces(canvas, board, 0, size);
    }

    private float centre(int offset, int index) {
        // e.g. offset 40, index 2, squareSize 120 gives 40 + 240 + 60 = 340.
        return offset + index * squareSize + squareSize / 2f;
    }

    private void drawSquares(Canvas canvas, int offset, int size) {
        paint.setStyle(Paint.Style.FILL);
        for (int rank = 0; rank < 8; rank++) {
            for (int file = 0; file < 8; file++) {
                // Even file + rank is light, so the top-left square is light whether it is a8 or,
                // on a flipped board, h1. That is why the pattern never needs flipping.
                paint.setColor((file + rank) % 2 == 0 ? lightColor : darkColor);
                canvas.drawRect(offset + file * size, offset + rank * size, offset + (file + 1) * size,
                        offset + (rank + 1) * size, paint);
            }
        }
    }

    private void markSquare(Canvas canvas, int offset, int file, int rank) {
        if (file < 0 || rank < 0) {
            return;
        }
        float left = offset + file * squareSize;
        float top = offset + rank * squareSize;
        // 1 draws a border a tenth of a square wide, 2 a dot a third of a square across; every
        // other value, 0 included, gives the translucent fill.
        if (highlightType == 1) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(squareSize / 10f);
            canvas.drawRect(left, top, left + squareSize, top + squareSize, paint);
        } else if (highlightType == 2) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(left + squareSize / 2f, top + squareSize / 2f, squareSize / 6f, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            // About 55% opaque so the square's colour shows through; alpha is reset right after
            // because the paint is shared with later drawing.
            paint.setAlpha(140);
            canvas.drawRect(left, top, left + squareSize, top + squareSize, paint);
            paint.setAlpha(255);
        }
        // Leaves the shared paint filled, so the next draw does not stroke by mistake.
        paint.setStyle(Paint.Style.FILL);
    }

    private void drawPieces(Canvas canvas, byte[] board, int offset, int size) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(size / 2f);
        // Also bounded by board.length, so a shorter array only fills the first squares.
        for (int i = 0; i < 64 && i < board.length; i++) {
            int value = board[i];
            if (value < 10) {
                continue;
            }
            boolean white = value < 20;
            // Strips the side offset: 13 becomes white piece 3 and 24 becomes black piece 4.
            int piece = white ? value - 10 : value - 20;
            char letter = pieceLetter(piece);
            float cx = offset + (i % 8) * size + size / 2f;
            float cy = offset + (i / 8) * size + size / 2f;
            // One solid shape per piece: the fill tells the side, its tint the piece.
            int tint = PIECE_LETTERS.indexOf(letter) * 12;
            // Queen (tint 48) gives a white fill of (202, 221, 230) and a black fill of (78, 30,
            // 64).
            paint.setColor(white ? Color.rgb(250 - tint, 245 - tint / 2, 230) : Color.rgb(30 + tint, 30, 40 + tint / 2));
            canvas.drawCircle(cx, cy, size * 0.4f, paint);
            paint.setColor(white ? Color.BLACK : Color.WHITE);
            // Subtracting half of ascent + descent puts the middle of the letter's height on the
            // circle's centre.
            canvas.drawText(String.valueOf(letter), cx, cy - (paint.ascent() + paint.descent()) / 2f, paint);
        }
    }

    /**
     * Maps a piece index back to its letter through AppData.pieceIndex, so the two stay in step;
     * an index no letter maps to gives '?'.
     */
    private static char pieceLetter(int piece) {
        for (int i = 0; i < PIECE_LETTERS.length(); i++) {
            char c = PIECE_LETTERS.charAt(i);
            if (AppData.pieceIndex(c) == piece) {
                return c;
            }
        }
        return '?';
    }
}
