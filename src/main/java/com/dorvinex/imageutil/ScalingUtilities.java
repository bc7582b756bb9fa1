/*
 * Two static bitmap helpers: decodeResource reads a resource's bounds first and then decodes it
 * with a power-of-two subsample, and scaleToWidth resizes an existing bitmap to a given width.
 */
package com.dorvinex.imageutil;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes and scales bitmaps.
 */
public class ScalingUtilities {

    /** FIT: the whole image fits into the requested size. */
    public enum ScalingLogic {
        FIT
    }

    /**
     * Decodes a resource, subsampled by the largest power of two that still leaves it at least
     * the requested size under the scaling logic.
     */
    public static Bitmap decodeResource(Resources res, int resId, int dstWidth, int dstHeight, ScalingLogic scalingLogic) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only pass: it fills outWidth and outHeight without allocating pixels, and the
        // flag is cleared before the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inJustDecodeBounds = false;
        int sampleSize = 1;
        // If the bounds are unknown or a target side is not positive, the sample size stays 1 and
        // the image is decoded at full size.
        if (options.outWidth > 0 && options.outHeight > 0 && dstWidth > 0 && dstHeight > 0) {
            // The larger ratio wins, so the side that needs the most shrinking stays at or above
            // its target. For example, a 1000x800 image asked for at 200x300 gives a ratio of 5;
            // the loop goes 1, 2, 4 and stops before 8, decoding about 250x200.
            float ratio = Math.max((float) options.outWidth / dstWidth, (float) options.outHeight / dstHeight);
            while (sampleSize * 2 <= ratio) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /** The bitmap scaled to the width, keeping its aspect ratio; null for a null bitmap. */
    public static Bitmap scaleToWidth(Bitmap bitmap, int width, boolean filter) {
        if (bitmap == null) {
            return null;
        }
        // For example, 400x300 scaled to width 200 gives height 150; the max keeps very flat
        // images at least 1 pixel tall.
        int height = Math.max(1, Math.round((float) bitmap.getHeight() * width / bitmap.getWidth()));
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }
}
