/*
 * Holds an immutable seconds-and-nanos pair as the concrete Timestamp, with value equality against
 * any Timestamp.
 */
package time;

final class TimestampValue extends Timestamp {
    private final long seconds;
    private final int nanos;

    TimestampValue(long seconds, int nanos) {
        this.seconds = seconds;
        this.nanos = nanos;
    }

    @Override
    public int getNanos() {
        return this.nanos;
    }

    @Override
    public long getSeconds() {
        return this.seconds;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Compares through the getters, so any Timestamp with the same seconds and nanos counts as
        // equal.
        if (o instanceof Timestamp) {
            Timestamp that = (Timestamp) o;
            return (this.seconds == that.getSeconds())
                    && (this.nanos == that.getNanos());
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1;
        h *= 1000003;
        // Folds the high and low 32 bits of seconds together so both halves affect the hash; for
        // seconds 1 this step turns 1000003 into 1000002.
        h ^= (int) ((seconds >>> 32) ^ seconds);
        h *= 1000003;
        h ^= nanos;
        return h;
    }

    @Override
    public String toString() {
        return "Timestamp{"
                + "seconds=" + seconds + ", "
                + "nanos=" + nanos
                + "}";
    }
}
