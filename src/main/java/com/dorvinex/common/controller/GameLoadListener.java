/*
 * Callbacks for game loading: a count of loaded games, games being ready, and busy-state changes.
 */
package com.dorvinex.common.controller;

public interface GameLoadListener {
    void onProgress(int loaded);
    void onGamesReady();
    void onBusyChanged(boolean busy);
}
