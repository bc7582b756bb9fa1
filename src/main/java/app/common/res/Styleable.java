/*
 * Exposes the generated TypefacedTextView styleable array and its typeface index under this
 * package; the array field refers to the same array as R, not a copy.
 */
package app.common.res;

import com.dorvinex.ichess.R;

/**
 * Styleable arrays and their attribute indices, from the generated R.
 */
public final class Styleable {
    public static final int[] TypefacedTextView = R.styleable.TypefacedTextView;
    public static final int TypefacedTextView_typeface = R.styleable.TypefacedTextView_typeface;
}
