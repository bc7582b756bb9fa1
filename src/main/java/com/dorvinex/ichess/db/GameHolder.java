package com.dorvinex.ichess.db;

import com.dorvinex.ichess.PGNFile;

/**
 * Carries the PGNFile handed from one screen to the next.
 */
public class GameHolder {
    private static GameHolder instance;
    public PGNFile game;

    public static synchronized GameHolder getInstance() {
        if (instance == null) {
            instance = new GameHolder();
        }
        return instance;
    }
}
