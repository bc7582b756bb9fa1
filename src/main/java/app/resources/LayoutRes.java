/*
 * Mirrors R.layout ids, one per layout file and under the file's own name, so screens in other
 * packages can inflate layouts through this class. R takes its field names from file names, so
 * renaming a layout file requires renaming its field here as well, or the build fails.
 */
package app.resources;

import com.dorvinex.ichess.R;

/**
 * Layout resource ids of the generated R.
 */
public final class LayoutRes {
    /**
     * Fields stay in alphabetical order; a new layout goes in its sorted place.
     */
    public static final int activity_category = R.layout.activity_category;
    public static final int activity_home = R.layout.activity_home;
    public static final int activity_social_login = R.layout.activity_social_login;
    public static final int activity_store = R.layout.activity_store;
    public static final int category_card = R.layout.category_card;
    public static final int file_browser = R.layout.file_browser;
    public static final int fragment_social_login = R.layout.fragment_social_login;
    public static final int grid = R.layout.grid;
    public static final int grid_cell = R.layout.grid_cell;
    public static final int home_cell = R.layout.home_cell;
    public static final int layout_notif_board = R.layout.layout_notif_board;
    public static final int layout_save = R.layout.layout_save;
    public static final int loading_screen = R.layout.loading_screen;
    public static final int main_board = R.layout.main_board;
    public static final int notif_game_layout = R.layout.notif_game_layout;
    public static final int publisher_detail = R.layout.publisher_detail;
    public static final int puzzle_board = R.layout.puzzle_board;
    public static final int puzzle_card = R.layout.puzzle_card;
    public static final int puzzle_detail = R.layout.puzzle_detail;
    public static final int puzzle_list = R.layout.puzzle_list;
    public static final int puzzle_mini_card = R.layout.puzzle_mini_card;
    public static final int row_square_highlight = R.layout.row_square_highlight;
    public static final int score_card = R.layout.score_card;
}
