/*
 * Offers a three-way comparison of long values for use inside the package.
 */
package time;

import java.math.BigInteger;

final class Timestamps {
    private static final BigInteger MAX_LONG = BigInteger.valueOf(Long.MAX_VALUE);
    private static final BigInteger MIN_LONG = BigInteger.valueOf(Long.MIN_VALUE);

    /**
     * Returns -1, 0 or 1; for example, compare(5, 9) gives -1.
     */
    static int compare(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }
}
