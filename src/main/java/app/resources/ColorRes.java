/*
 * Mirrors five R.color ids under this package; each field takes its name from a color resource, so
 * renaming or deleting that resource breaks the matching line at compile time.
 */
package app.resources;

import com.dorvinex.ichess.R;

/**
 * Color resource ids of the generated R.
 */
public final class ColorRes {
    public static final int clock_notation_highlight = R.color.clock_notation_highlight;
    public static final int colorPrimary = R.color.colorPrimary;
    public static final int comment_highlight = R.color.comment_highlight;
    public static final int move_notation_highlight = R.color.move_notation_highlight;
    public static final int move_notation_highlight_foreground = R.color.move_notation_highlight_foreground;
}
