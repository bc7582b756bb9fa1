package com.dorvinex.eco;

/**
 * An opening found by EcoDatabase.lookup.
 */
public class ECOVO {
    public String eco;
}
