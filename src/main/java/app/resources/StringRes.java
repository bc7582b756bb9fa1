package app.resources;

import com.dorvinex.ichess.R;

/**
 * String resource ids of the generated R.
 */
public final class StringRes {
    public static final int acc_difficult_puzzle = R.string.acc_difficult_puzzle;
    public static final int acc_favorite_puzzle = R.string.acc_favorite_puzzle;
    public static final int acc_invalid_move = R.string.acc_invalid_move;
    public static final int acc_piece_deselected = R.string.acc_piece_deselected;
    public static final int acc_piece_selected = R.string.acc_piece_selected;
    public static final int acc_unsolved_puzzle = R.string.acc_unsolved_puzzle;
    public static final int alternate_move = R.string.alternate_move;
    public static final int amazon_purchase_cannot_be_verified_please_retry_later_ = R.string.amazon_purchase_cannot_be_verified_please_retry_later_;
    public static final int amazon_purchase_failed_ = R.string.amazon_purchase_failed_;
    public static final int bishop = R.string.bishop;
    public static final int btn_more_details = R.string.btn_more_details;
    public static final int cancel = R.string.cancel;
    public static final int close = R.string.close;
    public static final int dialog_analyze_this_msg = R.string.dialog_analyze_this_msg;
    public static final int dialog_analyze_this_title = R.string.dialog_analyze_this_title;
    public static final int difficulty = R.string.difficulty;
    public static final int done = R.string.done;
    public static final int done_solving_failed_puzzles = R.string.done_solving_failed_puzzles;
    public static final int download = R.string.download;
    public static final int error = R.string.error;
    public static final int error_check_internet = R.string.error_check_internet;
    public static final int error_freedom = R.string.error_freedom;
    public static final int error_unknown = R.string.error_unknown;
    public static final int failed = R.string.failed;
    public static final int game_replay = R.string.game_replay;
    public static final int ichess_app_name = R.string.ichess_app_name;
    public static final int inapp_error_purchasing = R.string.inapp_error_purchasing;
    public static final int knight = R.string.knight;
    public static final int migration_failed = R.string.migration_failed;
    public static final int migration_success = R.string.migration_success;
    public static final int msg_channel_description = R.string.msg_channel_description;
    public static final int msg_channel_puzzle_description = R.string.msg_channel_puzzle_description;
    public static final int msg_channel_puzzle_title = R.string.msg_channel_puzzle_title;
    public static final int msg_channel_title = R.string.msg_channel_title;
    public static final int msg_migration_success = R.string.msg_migration_success;
    public static final int msg_no_purchases = R.string.msg_no_purchases;
    public static final int msg_nothing_to_solve = R.string.msg_nothing_to_solve;
    public static final int msg_reset_bird_view = R.string.msg_reset_bird_view;
    public static final int msg_solve_failed_puzzles = R.string.msg_solve_failed_puzzles;
    public static final int msg_solved = R.string.msg_solved;
    public static final int no_more_positions = R.string.no_more_positions;
    public static final int no_solution = R.string.no_solution;
    public static final int ok = R.string.ok;
    public static final int pgn_not_found_1 = R.string.pgn_not_found_1;
    public static final int please_try_again = R.string.please_try_again;
    public static final int progress_msg = R.string.progress_msg;
    public static final int promote_to = R.string.promote_to;
    public static final int puzzle_failed = R.string.puzzle_failed;
    public static final int puzzle_open = R.string.puzzle_open;
    public static final int puzzle_solved = R.string.puzzle_solved;
    public static final int puzzle_wrong_move = R.string.puzzle_wrong_move;
    public static final int queen = R.string.queen;
    public static final int replace_in = R.string.replace_in;
    public static final int reset = R.string.reset;
    public static final int rook = R.string.rook;
    public static final int save = R.string.save;
    public static final int save_to = R.string.save_to;
    public static final int solve_failed_puzzles = R.string.solve_failed_puzzles;
    public static final int solved = R.string.solved;
    public static final int start = R.string.start;
    public static final int store_categories = R.string.store_categories;
    public static final int store_more_puzzles_by = R.string.store_more_puzzles_by;
    public static final int store_my_purchases = R.string.store_my_purchases;
    public static final int store_purchased = R.string.store_purchased;
    public static final int store_top_selling = R.string.store_top_selling;
    public static final int tip_settings = R.string.tip_settings;
    public static final int tip_swipe_to_review = R.string.tip_swipe_to_review;
    public static final int tip_swipe_to_skip = R.string.tip_swipe_to_skip;
    public static final int tip_touch_to_load = R.string.tip_touch_to_load;
    public static final int transition_store = R.string.transition_store;
}
