/*
 * Text helpers for showing PGN annotations.
 */
package com.dorvinex.common.util;

/**
 * Text helpers.
 */
public class StringUtils {

    /** The glyph of a numeric annotation glyph such as "$1" ("!"); other tokens are returned as they are. */
    public static String translateNag(String nag) {
        // A switch on a String throws NullPointerException when nag is null. Pairs such as
        // "$22"/"$23" are the White and Black forms and share one glyph. Codes not listed, and
        // ordinary text, fall through unchanged: "$8" and "Nf3" come back as they are.
        switch (nag) {
            case "$1": return "!";
            case "$2": return "?";
            case "$3": return "!!";
            case "$4": return "??";
            case "$5": return "!?";
            case "$6": return "?!";
            case "$7": return "\u25A1";
            case "$10": return "=";
            case "$13": return "\u221E";
            case "$14": return "\u2A72";
            case "$15": return "\u2A71";
            case "$16": return "\u00B1";
            case "$17": return "\u2213";
            case "$18": return "+-";
            case "$19": return "-+";
            case "$22":
            case "$23": return "\u2A00";
            case "$32":
            case "$33": return "\u27F3";
            case "$36":
            case "$37": return "\u2192";
            case "$40":
            case "$41": return "\u2191";
            case "$132":
            case "$133": return "\u21C6";
            case "$140": return "\u2206";
            case "$146": return "N";
            default: return nag;
        }
    }
}
