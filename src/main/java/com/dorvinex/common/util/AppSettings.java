/*
 * Stateless helpers for the board screens. They turn FEN boards into spoken text, report the
 * accessibility state, and wrap the share sheet and toasts. The piece names depend on
 * PgnUtils.parseFenBoard's square encoding: below 10 is empty, 10 to 19 is white, 20 and above is
 * black, and the last digit is the piece.
 */
package com.dorvinex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityManager;
import android.widget.Toast;

import chess.game.Game;

import com.dorvinex.common.controller.PgnUtils;

import lib.chess.common.access.AccessibilityState;

/**
 * Accessibility, sharing and toast helpers of the board screens.
 */
public class AppSettings {
    /** In AppData.pieceIndex order. */
    private static final String[] PIECE_NAMES = {"pawn", "knight", "bishop", "rook", "queen", "king"};

    /** "white knight" for a square value of PgnUtils.parseFenBoard's encoding; "" for an empty square. */
    public static String pieceName(Context context, byte square) {
        // Values 0 to 9 are empty squares, so for example 0 gives "".
        if (square < 10) {
            return "";
        }
        // e.g. 21 gives "black " + PIECE_NAMES[1], that is "black knight".
        return (square < 20 ? "white " : "black ") + PIECE_NAMES[square % 10];
    }

    public static boolean isTalkBackActive(Context context) {
        return AccessibilityState.isTouchExplorationOn(context);
    }

    public static boolean isAccessibilityEnabled(Context context) {
        AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled();
    }

    /** The pieces of each side with their squares and the side to move, e.g. "White: king e1. Black: king e8. White to move." */
    public static String describePosition(Context context, Game game) {
        // Index 0 is a8 and index 63 is h1, as parseFenBoard lays out the squares.
        byte[] board = PgnUtils.parseFenBoard(game.getPosition().getFen());
        StringBuilder white = new StringBuilder("White:");
        StringBuilder black = new StringBuilder("Black:");
        for (int i = 0; i < 64; i++) {
            if (board[i] >= 10) {
                StringBuilder side = board[i] < 20 ? white : black;
                // "White:" and "Black:" are six characters long, so only the first piece gets a
                // single space and the later ones get ", ". The square is file 'a' + i % 8 and
                // rank 8 - i / 8: e.g. i = 60 gives "e1".
                side.append(side.length() > 6 ? ", " : " ").append(PIECE_NAMES[board[i] % 10]).append(' ')
                        .append((char) ('a' + i % 8)).append(8 - i / 8);
            }
        }
        // chesspresso's getToPlay returns 0 for White; any other value is read as Black.
        String toMove = game.getPosition().getToPlay() == 0 ? "White to move." : "Black to move.";
        return white + ". " + black + ". " + toMove;
    }

    /** Reads the position out through the accessibility service. */
    public static void speakPosition(Activity activity, Game game) {
        // The decor view is used so the announcement does not depend on which view has focus.
        activity.getWindow().getDecorView().announceForAccessibility(describePosition(activity, game));
    }

    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(intent, null);
        // Needed because context may be a non-activity Context, which can start activities only
        // with a new task.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int textRes) {
        Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
    }
}
