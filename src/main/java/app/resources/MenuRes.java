/*
 * Holds int identifiers for menu resources as public static final constants, numbered
 * consecutively from 2131623936 at contextual_file_options to 2131623950 at promote; none of these
 * values overlaps the animation, array or XML identifiers in the sibling classes.
 */
package app.resources;

public final class MenuRes {
    public static final int contextual_file_options = 2131623936;
    public static final int contextual_games_options = 2131623937;
    public static final int homescreen_context = 2131623938;
    public static final int mainboard_context = 2131623939;
    public static final int menu_annotation_editor = 2131623940;
    public static final int menu_birdview = 2131623941;
    public static final int menu_file_browser = 2131623942;
    public static final int menu_games_browser = 2131623943;
    public static final int menu_homescreen = 2131623944;
    public static final int menu_mainboard = 2131623945;
    public static final int menu_position_setup = 2131623946;
    public static final int menu_scorecard = 2131623947;
    public static final int menu_share_board = 2131623948;
    public static final int menu_store = 2131623949;
    public static final int promote = 2131623950;
}
