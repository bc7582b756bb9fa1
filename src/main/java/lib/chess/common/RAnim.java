/*
 * Re-exports four animation ids of com.dorvinex.ichess.R as constants in this package, so code
 * here can use them without importing R.
 */
package lib.chess.common;

import com.dorvinex.ichess.R;

/**
 * Animation resource ids of the generated R (the one anim holder).
 */
public final class RAnim {
    public static final int fade_in = R.anim.fade_in;
    public static final int fade_out = R.anim.fade_out;
    public static final int right_slide_in = R.anim.right_slide_in;
    public static final int right_slide_out = R.anim.right_slide_out;
}
