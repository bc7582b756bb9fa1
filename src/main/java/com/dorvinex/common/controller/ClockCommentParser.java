/*
 * Static, stateless helpers that turn PGN clock data into text: a tag into a start clock and
 * increment, a comment into its bracketed commands, and pairs of clocks into seconds spent. Clocks
 * stay strings throughout; they are converted to seconds only inside seconds, and formatClock
 * turns seconds back into a clock.
 */
package com.dorvinex.common.controller;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the clock commands of PGN comments ("[%clk 1:59:58]", "[%emt 0:00:07]") and the
 * TimeControl tag ("5400+30").
 */
public class ClockCommentParser {

    /** The start clock ("h:mm:ss") and increment in seconds of a TimeControl tag. */
    public static class TimeControl {
        public String initialClock;
        public int increment;
    }

    /** "5400+30" gives 1:30:00 and 30; the first period of "40/7200:3600"; null without a usable tag. */
    public static TimeControl parseTimeControl(String tag) {
        if (tag == null) {
            return null;
        }
        // Only the first period counts: "40/7200:3600" becomes "40/7200", and the move count
        // before the slash is dropped, leaving "7200", which gives 2:00:00 with increment 0.
        String period = tag.trim().split(":")[0];
        int slash = period.indexOf('/');
        if (slash >= 0) {
            period = period.substring(slash + 1);
        }
        String[] parts = period.split("\\+");
        try {
            TimeControl tc = new TimeControl();
            // "5400+30" gives 5400 / 3600 = 1, 5400 / 60 % 60 = 30 and 5400 % 60 = 0, so "1:30:00"
            // with increment 30; "-", "?" or an empty tag throw NumberFormatException and give
            // null.
            tc.initialClock = formatClock(Integer.parseInt(parts[0]));
            tc.increment = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
            return tc;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The commands of a comment without their brackets, e.g. "%clk 0:05:00". */
    public static List<String> tokenize(String comment) {
        List<String> tokens = new ArrayList<String>();
        int start = comment.indexOf("[%");
        while (start >= 0) {
            int end = comment.indexOf(']', start);
            if (end < 0) {
                // A command with no closing bracket ends the scan; commands found before it are
                // kept.
                break;
            }
            // start + 1 drops the '[' but keeps the '%'.
            tokens.add(comment.substring(start + 1, end).trim());
            start = comment.indexOf("[%", end);
        }
        return tokens;
    }

    /** The clock of the "%clk" command, or null. */
    public static String findClock(List<String> tokens) {
        for (String token : tokens) {
            // Only the first %clk counts; the trailing space keeps a longer command name that
            // starts the same way from matching.
            if (token.startsWith("%clk ")) {
                return token.substring(5).trim();
            }
        }
        return null;
    }

    /** Seconds spent on a move: previous clock minus current clock plus the increment. */
    public static String moveDuration(String clock, String previousClock, int increment) {
        // A previous clock of "1:59:58", a current clock of "1:59:40" and an increment of 30 give
        // 7198 - 7180 + 30 = 48.
        return String.valueOf(seconds(previousClock) - seconds(clock) + increment);
    }

    /** The comment without its %clk and %emt commands. */
    public static String removeClockTags(String comment) {
        // Other bracketed commands, such as %eval, stay in the comment.
        return comment.replaceAll("\\[%(clk|emt)[^\\]]*\\]", "").trim();
    }

    /** "0:00:07" gives "7". */
    public static String formatEmt(String emt) {
        return String.valueOf(seconds(emt));
    }

    /** Seconds of "h:mm:ss", "mm:ss" or "ss" (fractions dropped). */
    private static int seconds(String clock) {
        int total = 0;
        for (String part : clock.split(":")) {
            // Base-60 accumulation: "1:02:03" gives (1 * 60 + 2) * 60 + 3 = 3723; a part that is
            // not a number throws NumberFormatException to the caller.
            total = total * 60 + (int) Double.parseDouble(part);
        }
        return total;
    }

    private static String formatClock(int seconds) {
        // Hours are neither padded nor capped, so 36000 seconds gives "10:00:00".
        return String.format("%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
