/*
 * Mirrors R.drawable ids under plain names, so other packages can use them without importing the
 * generated R. Each field follows the name of a drawable resource, and renaming or removing that
 * resource stops this class from compiling until the field is changed to match.
 */
package app.resources;

import com.dorvinex.ichess.R;

/**
 * Drawable resource ids of the generated R.
 */
public final class DrawableRes {
    /**
     * The three drawable_level_grid fields differ only in their colour suffix.
     */
    public static final int drawable_level_grid_amber = R.drawable.drawable_level_grid_amber;
    public static final int drawable_level_grid_green = R.drawable.drawable_level_grid_green;
    public static final int drawable_level_grid_red = R.drawable.drawable_level_grid_red;
    public static final int fav = R.drawable.fav;
    /**
     * The ic_category fields form one set, one per category name, kept in alphabetical order.
     */
    public static final int ic_category_attack = R.drawable.ic_category_attack;
    public static final int ic_category_best = R.drawable.ic_category_best;
    public static final int ic_category_ending = R.drawable.ic_category_ending;
    public static final int ic_category_hard = R.drawable.ic_category_hard;
    public static final int ic_category_mate = R.drawable.ic_category_mate;
    public static final int ic_category_monthly = R.drawable.ic_category_monthly;
    public static final int ic_category_opening = R.drawable.ic_category_opening;
    public static final int ic_category_player = R.drawable.ic_category_player;
    public static final int ic_notif = R.drawable.ic_notif;
    public static final int ic_pub_icon = R.drawable.ic_pub_icon;
    public static final int ic_puzzle_icon = R.drawable.ic_puzzle_icon;
    public static final int puzzle_failed = R.drawable.puzzle_failed;
    public static final int swipeleft = R.drawable.swipeleft;
    public static final int swiperight = R.drawable.swiperight;
}
