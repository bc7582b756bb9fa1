/*
 * Makes and shares a PNG of a position. It draws the FEN's board into an off-screen bitmap with
 * the board view's drawing code, saves it in the app cache, and sends it through an ACTION_SEND
 * chooser using a FileProvider content Uri.
 */
package com.dorvinex.common.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dorvinex.common.controller.PgnUtils;
import com.dorvinex.common.views.NewBaseBoardView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shares a picture of a board position, with a caption, through the app's FileProvider.
 */
public class ShareHelper {

    /**
     * Draws the FEN's position in the board view's colours and orientation into
     * cache/images/fileName and offers it with the caption to the apps that take an image.
     */
    public static void shareBoardImage(Activity activity, String caption, String fen, NewBaseBoardView boardView, String fileName) {
        // squareSize is 0 until the view has been laid out, so a board that was never shown is
        // drawn with 64-pixel squares (512×512).
        int squareSize = boardView.squareSize > 0 ? boardView.squareSize : 64;
        Bitmap bitmap = Bitmap.createBitmap(squareSize * 8, squareSize * 8, Bitmap.Config.ARGB_8888);
        byte[] board = PgnUtils.parseFenBoard(fen);
        if (boardView.isFlipped()) {
            // Reversed just as ParentBoardView.updateMove does, so the picture matches the
            // orientation on screen.
            board = ByteCompression.reverse(board);
        }
        // drawPosition draws only the squares and pieces at offset 0, so highlights, arrows and
        // coordinates are left out.
        boardView.drawPosition(new Canvas(bitmap), board, squareSize);

        File dir = new File(activity.getCacheDir(), "images");
        dir.mkdirs();
        // Sharing again with the same fileName overwrites the earlier picture.
        File file = new File(dir, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // On a write failure nothing is shared and the caller is not told.
            return;
        }
        // The authority must match the FileProvider the app declares, and cache/images must be
        // among its paths; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, caption);
        // Lets the receiving app read the content Uri without holding storage permission.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
