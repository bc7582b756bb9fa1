/*
 * Builds the daily puzzle's notification and share text. A JSON payload is parsed into a PuzzleVO
 * and its FEN is drawn off-screen into a square bitmap. The notification is then posted, and
 * tapping it opens PuzzleOfTheDayActivity with the puzzle and board colour as extras.
 * renderBoardBitmap and getShareText are public, so other screens can reuse them.
 */
package com.dorvinex.common.puzzles;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dorvinex.common.controller.PgnUtils;
import com.dorvinex.common.views.ParentBoardView;

import app.util.AppAnalytics;
import app.resources.ViewIds;
import app.resources.LayoutRes;
import app.resources.StringRes;

public class PuzzleNotifier {

    /**
     * The request code is the title's hash, so puzzles with the same title share one
     * PendingIntent. FLAG_UPDATE_CURRENT then swaps in the newest extras, and FLAG_IMMUTABLE stops
     * receivers from filling in or changing the intent.
     */
    private static PendingIntent createPendingIntent(Context context, PuzzleVO puzzle, int boardColor) {
        Intent intent = new Intent(context, PuzzleOfTheDayActivity.class);
        intent.putExtra("key_pz_vo", puzzle);
        intent.putExtra("key_bo_co", boardColor);

        return PendingIntent.getActivity(context, puzzle.title.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns null for a null or empty FEN. The board is laid out as a square half the screen
     * width wide; for example, a 1080 px wide screen gives a 540 x 540 bitmap. A non-zero move is
     * drawn as a highlight from its source square to its target square.
     */
    public static Bitmap renderBoardBitmap(int layout, Context context, String fen, char move, int boardColor) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(fen)) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

            View boardLayout = inflater.inflate(layout, null);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            int size = (int) (0.5D * metrics.widthPixels);

            ParentBoardView boardView = boardLayout.findViewById(ViewIds.boardView);
            boardView.setColor(boardColor);
            if (move != 0) {
                int fromSquare = chesspresso.move.Move.getFromSqi(move);
                int toSquare = chesspresso.move.Move.getToSqi(move);
                // Coordinates follow the view's flip state, so the highlight lands on the squares
                // as drawn.
                int[] fromCoords = PgnUtils.squareCoords(fromSquare, boardView.isFlipped());
                int[] toCoords = PgnUtils.squareCoords(toSquare, boardView.isFlipped());
                boardView.highlightMove(fromCoords[0], fromCoords[1], toCoords[0], toCoords[1]);
            }
            boardView.setPosition(PgnUtils.parseFenBoard(fen));
            // The inflated view is never attached to a window, so it is measured and laid out by
            // hand at an exact size before its drawing cache is built.
            int spec = View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
            boardLayout.measure(spec, spec);
            boardLayout.layout(0, 0, size, size);
            boardLayout.setDrawingCacheEnabled(true);
            boardLayout.buildDrawingCache();
            bitmap = boardLayout.getDrawingCache();
        }

        return bitmap;
    }

    /**
     * Puts the game info and the title on two lines. A non-empty game link is appended after a
     * full stop, the localized replay label and a space; a null or empty link adds nothing.
     */
    public static String getShareText(Context context, PuzzleVO puzzle) {
        String caption = puzzle.gameInfo + "\n" + puzzle.title;
        String link = puzzle.gameLink;
        if (!TextUtils.isEmpty(link)) {
            caption += ". " + context.getString(StringRes.game_replay) + " " + link;
        }
        return caption;
    }

    /**
     * Malformed JSON is caught and printed, and no notification is posted; an empty payload posts
     * none either. The notification id is the puzzle id's hash, so reposting the same puzzle
     * replaces the earlier notification.
     */
    public static void showPuzzleNotification(Context context, String puzzleJson, int smallIcon, int priority, int boardColor) {
        try {
            PuzzleVO puzzle = new Gson().fromJson(puzzleJson, PuzzleVO.class);
            if (puzzle == null) return;
            // Character 0 means no highlighted move.
            Bitmap bigImage = renderBoardBitmap(LayoutRes.layout_notif_board, context, puzzle.fen, (char) 0, boardColor);
            PendingIntent pendingIntent = createPendingIntent(context, puzzle, boardColor);
            buildNotification(context, puzzle.title, puzzle.gameInfo, pendingIntent,
                    priority, puzzle.puzzleId.hashCode(), bigImage,
                    "com.dorvinex.puzzle.channel", 0, smallIcon);
            if (puzzle != null) {
                // Logs status 2 for this puzzle id once the notification has been posted.
                AppAnalytics.logEvent(context, "POTD", new String[]{
                        "id",
                        "status"
                }, new Object[]{
                        puzzle.puzzleId,
                        2});
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a notification that opens the puzzle screen and dismisses itself on tap. Without a
     * bitmap it shows only the title and text. With one, the same bitmap becomes the large icon,
     * the expanded big-picture image and the image in a custom expanded layout, which also repeats
     * the title and message.
     */
    private static void buildNotification(Context context, String title, String message,
                                          PendingIntent pendingIntent, int importance, int notificationId, Bitmap bigImage, String channelId, int defaults, int smallIconId) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(smallIconId);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);

        if (bigImage != null) {
            builder.setLargeIcon(bigImage);
            // Style
            NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
            bigPictureStyle.setSummaryText(message);
            bigPictureStyle.bigPicture(bigImage);
            builder.setStyle(bigPictureStyle);
            // Custom
            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), LayoutRes.notif_game_layout);
            remoteViews.setTextViewText(ViewIds.title, title);
            remoteViews.setTextViewText(ViewIds.message, message);
            remoteViews.setImageViewBitmap(ViewIds.big_board_picture, bigImage);
            builder.setCustomBigContentView(remoteViews);
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, builder.build());
    }
}
