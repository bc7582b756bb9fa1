/*
 * Maps a game to its ECO opening code. A lazily created singleton loads every non-blank line of
 * the raw resource once, split on spaces into code and moves. lookup replays the game's main line
 * as move strings and finds the longest stored line that prefixes it.
 */
package com.dorvinex.common.util;

import android.content.Context;

import chess.game.Game;

import com.dorvinex.eco.ECOVO;

import app.resources.RawRes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ECO codes of the openings, read from res/raw/eco: one opening a line, its code and then its
 * moves in SAN. A game gets the code of the longest line that its main line starts with.
 */
public class EcoDatabase {
    private static EcoDatabase instance;
    private final List<String[]> openings = new ArrayList<String[]>();

    /**
     * Each stored entry is [code, move1, move2, ...], e.g. "C40 e4 e5 Nf3" becomes
     * {"C40","e4","e5","Nf3"}.
     */
    private EcoDatabase(Context context) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(RawRes.eco), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    openings.add(line.trim().split(" "));
                }
            }
        } finally {
            reader.close();
        }
    }

    public static synchronized EcoDatabase getInstance(Context context) {
        // A failed read leaves instance null and returns null, so the next call tries loading
        // again. Callers must handle null.
        if (instance == null) {
            try {
                instance = new EcoDatabase(context);
            } catch (IOException e) {
                return null;
            }
        }
        return instance;
    }

    /**
     * The code of the game's opening, or null when no known line starts it or the game is set up
     * from a FEN (its moves are no opening).
     */
    public ECOVO lookup(Game game) {
        if (game.getTag("FEN") != null) {
            return null;
        }
        List<String> moves = new ArrayList<String>();
        // Remember the current node so walking the main line does not change the position the
        // caller is showing.
        int node = game.getCurrentNode();
        game.goToStart();
        while (game.goForward(0)) {
            // The stored move strings must match getLastMove().toString() exactly, or the line
            // never matches.
            moves.add(game.getLastMove().toString());
        }
        game.goToNode(node);
        ECOVO best = null;
        int bestLength = 0;
        for (String[] opening : openings) {
            int length = opening.length - 1;
            // Strictly longer lines replace the best one, so among equal lengths the earliest line
            // in the file wins. For example, with "C20 e4 e5" and "C40 e4 e5 Nf3", a game e4 e5
            // Nf3 Nc6 first takes C20 (length 2) and then C40 (length 3).
            if (length > bestLength && length <= moves.size()
                    && moves.subList(0, length).equals(
                    Arrays.asList(opening).subList(1, opening.length))) {
                best = new ECOVO();
                best.eco = opening[0];
                bestLength = length;
            }
        }
        return best;
    }
}
