/*
 * Abstract, package-private pair of getters for a time split into whole seconds and a nanosecond
 * part.
 */
package time;

/**
 * A point in time as seconds and nanoseconds.
 */
abstract class Timestamp {
    public abstract long getSeconds();

    public abstract int getNanos();
}
