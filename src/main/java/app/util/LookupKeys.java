/*
 * Holds six key names stored as char arrays rather than String constants.
 */
package app.util;

public class LookupKeys {
    public final static char[] pkgName ={'p','k','g','N','a','m','e'};
    public final static char[] productId ={'p','r','o','d','u','c','t','I','d'};
    public final static char[] token ={'t','o','k','e','n'};
    public final static char[] hash ={'h','a','s','h'};
    /**
     * The contents of gcmId and userId are all lowercase, unlike the field names.
     */
    public final static char[] gcmId ={'g','c','m','i','d'};
    public final static char[] userId ={'u','s','e','r','i','d'};
}
