/*
 * Holds int identifiers for array resources as public static final constants, running without gaps
 * from 2130903040 at annotation_symbols to 2130903070 at values_piece_styles.
 */
package app.resources;

/**
 * Like the other resource classes here, it is final and holds only compile-time constants, so the
 * values are inlined into the classes that read them and can be used as switch case labels.
 */
public final class ArrayRes {
    public static final int annotation_symbols = 2130903040;
    public static final int annotation_symbols_position = 2130903041;
    public static final int array_default_light_themes = 2130903042;
    public static final int array_dot_active = 2130903043;
    public static final int array_dot_inactive = 2130903044;
    public static final int array_notation_action_items_values = 2130903045;
    public static final int array_notation_lang = 2130903046;
    public static final int array_notation_lang_values = 2130903047;
    public static final int array_piece_styles = 2130903048;
    public static final int array_result = 2130903049;
    public static final int array_side_to_play = 2130903050;
    public static final int array_side_to_play_values = 2130903051;
    public static final int array_sort_by = 2130903052;
    public static final int array_store_categories = 2130903053;
    public static final int board_rotation = 2130903054;
    public static final int board_rotation_values = 2130903055;
    public static final int board_theme = 2130903056;
    public static final int board_theme_values = 2130903057;
    public static final int colors = 2130903058;
    public static final int colors_old = 2130903059;
    public static final int drawable_colors = 2130903060;
    public static final int drawable_colors_old = 2130903061;
    public static final int levels = 2130903062;
    public static final int new_board_drawable = 2130903063;
    /**
     * promote here (2130903064) and MenuRes.promote (2131623950) share a name but not a value, so
     * a reference must be qualified by its class to pick the right one.
     */
    public static final int promote = 2130903064;
    public static final int share_board_colors = 2130903065;
    public static final int share_board_drawable = 2130903066;
    public static final int share_board_drawable_pressed = 2130903067;
    public static final int values_colors = 2130903068;
    public static final int values_colors_old = 2130903069;
    public static final int values_piece_styles = 2130903070;
}
