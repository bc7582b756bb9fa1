package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.engine.AnalysisLine;
import com.dorvinex.common.controller.ClockCommentParser;
import dagger.Lazy;
import di.internal.DoubleCheck;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import javax.inject.Provider;
import org.junit.Test;

/** Rules of the small helpers that the puzzle board and PGN view rest on. */
public class HelperRulesTest {

    @Test
    public void stateFlagsAreSetAndClearedAndHasFlagTellsAClearOne() {
        byte flags = AppAnalytics.setFlag((byte) 64, AppAnalytics.setFlag((byte) 4, (byte) 0));
        assertEquals(68, flags);
        // PuzzleController reads hasFlag as "not set yet" (first hint shows the from-square)
        assertFalse(AppAnalytics.hasFlag((byte) 4, flags));
        assertTrue(AppAnalytics.hasFlag((byte) 2, flags));
        flags = AppAnalytics.clearFlag((byte) 4, flags);
        assertEquals(64, flags);
        assertTrue(AppAnalytics.hasFlag((byte) 4, flags));
        assertEquals(64, AppAnalytics.clearFlag((byte) 2, flags));
        assertEquals((byte) -128, AppAnalytics.setFlag((byte) -128, (byte) 0));
    }

    @Test
    public void engineMoveAndAlgebraicMoveCompareEqual() {
        assertEquals(AppAnalytics.normalizeMove("g1f3"), AppAnalytics.normalizeMove("Nf3"));
        assertEquals(AppAnalytics.normalizeMove("e7e8q"), AppAnalytics.normalizeMove("e8=Q+"));
        assertEquals(AppAnalytics.normalizeMove("e4d5"), AppAnalytics.normalizeMove("exd5"));
        assertFalse(AppAnalytics.normalizeMove("e7e8q").equals(AppAnalytics.normalizeMove("e8=N")));
        assertFalse(AppAnalytics.normalizeMove("d2d4").equals(AppAnalytics.normalizeMove("e4")));
    }

    @Test
    public void clockCommentsGiveMoveDurations() {
        ClockCommentParser.TimeControl tc = ClockCommentParser.parseTimeControl("300+2");
        assertEquals("0:05:00", tc.initialClock);
        assertEquals(2, tc.increment);
        assertEquals("1:30:00", ClockCommentParser.parseTimeControl("40/5400:1800").initialClock);
        assertNull(ClockCommentParser.parseTimeControl(null));
        assertNull(ClockCommentParser.parseTimeControl("-"));

        List<String> tokens = ClockCommentParser.tokenize("[%clk 0:04:50] good [%emt 0:00:12]");
        assertEquals(Arrays.asList("%clk 0:04:50", "%emt 0:00:12"), tokens);
        String clock = ClockCommentParser.findClock(tokens);
        assertEquals("0:04:50", clock);
        assertEquals("12", ClockCommentParser.moveDuration(clock, tc.initialClock, tc.increment));
        assertNull(ClockCommentParser.findClock(ClockCommentParser.tokenize("no clock")));
        assertEquals("72", ClockCommentParser.formatEmt("0:01:12"));
        assertEquals("good [%cal Ge2e4]",
                ClockCommentParser.removeClockTags("[%clk 0:04:50] good [%cal Ge2e4] [%emt 0:00:12]"));
    }

    @Test
    public void engineInfoLinesAreParsed() {
        AnalysisLine[] lines = new AnalysisLine().parse(Arrays.asList(
                "info depth 20 multipv 1 score cp 150 nodes 10 pv e2e4 e7e5 g1f3",
                "info depth 20 nodes 99",
                "info depth 18 multipv 2 score mate -3 pv d2d4"));
        assertEquals(2, lines.length);
        assertEquals("e2e4 e7e5 g1f3", lines[0].pv);
        assertEquals(1.5f, Float.valueOf(lines[0].score), 0f);
        assertNull(lines[0].mate);
        assertEquals(-3, (int) Integer.valueOf(lines[1].mate));
        assertNull(lines[1].score);
        assertNull(new AnalysisLine().parse(null));
        assertNull(new AnalysisLine().parse(Collections.<String>emptyList()));
    }

    @Test
    public void doubleCheckAsksItsProviderOnceEvenForNull() {
        final int[] calls = {0};
        Provider<Object> counting = new Provider<Object>() {
            @Override
            public Object get() {
                calls[0]++;
                return calls[0] == 1 ? null : new Object();
            }
        };
        Provider<Object> cached = DoubleCheck.provider(counting);
        assertNull(cached.get());
        assertNull(cached.get());
        assertEquals(1, calls[0]);
        assertSame(cached, DoubleCheck.provider(cached));

        Lazy<Object> lazy = DoubleCheck.lazy(counting);
        Object first = lazy.get();
        assertSame(first, lazy.get());
        assertEquals(2, calls[0]);
        assertSame(lazy, DoubleCheck.lazy((Provider<Object>) lazy));
    }
}
