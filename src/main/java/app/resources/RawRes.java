/*
 * Six int literals, dingling_mod to unhu, declared directly rather than read from R, so no other
 * declaration feeds them.
 */
package app.resources;

/**
 * Inlined int constants, one apart in name order.
 */
public final class RawRes {
    public static final int dingling_mod = 2131820544;
    public static final int eco = 2131820545;
    public static final int end = 2131820546;
    public static final int pop = 2131820547;
    public static final int psstmod = 2131820548;
    public static final int unhu = 2131820549;
}
