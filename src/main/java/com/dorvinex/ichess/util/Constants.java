/*
 * Holds fixed theme ids and the server base URL as char arrays. BASE_URL takes the ichess.server
 * system property when it is set, and IMAGE_BASE_URL refers to the very same array object.
 */
package com.dorvinex.ichess.util;

/**
 * App-wide constants. The server's base URL can be replaced with the system property
 * ichess.server (read once, when the class loads).
 */
public class Constants {
    public static final String DEFAULT_BOARD_THEME = "0";
    public static final String DARK_THEME_ID = "1";
    public static final char[] BASE_URL = System.getProperty("ichess.server", "https://puzzles.example/").toCharArray();
    public static final char[] IMAGE_BASE_URL = BASE_URL;
}
