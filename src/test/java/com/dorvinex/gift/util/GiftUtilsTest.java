/*
 * Draws from GiftUtils.randomInRange(1, 10) 2000 times and requires the sorted set of results to
 * be exactly 1 to 10, so both bounds are included and nothing else appears.
 */
package com.dorvinex.gift.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;

public class GiftUtilsTest {
    /** isChance's range 1..10: every value, both bounds included, comes out. */
    @Test
    public void randomInRangeGivesEveryValueOfTheRange() {
        Set<Integer> seen = new TreeSet<>();
        for (int i = 0; i < 2000; i++) seen.add(GiftUtils.randomInRange(1, 10));
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10), new ArrayList<>(seen));
    }
}
