/*
 * An empty setup hook that is run once per puzzle session.
 */
package com.dorvinex.common.util;

/**
 * Called once a puzzle session is created, before it loads anything. Nothing needs setting up
 * in this build.
 */
public class AppInit {
    public static void init() {
    }
}
