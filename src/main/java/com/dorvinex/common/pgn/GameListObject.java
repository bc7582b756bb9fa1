/*
 * A plain holder for one row of a PGN file's games list. It stores the game's header values, its
 * index, and where it starts in the file, both as an offset and as a line. Every field is public
 * and mutable. round is not a constructor parameter, so it stays null until it is assigned
 * directly.
 */
package com.dorvinex.common.pgn;

/**
 * One game of a PGN file's games list: its headers and where it starts in the file.
 */
public class GameListObject {
    public String white;
    public String black;
    public String event;
    public String site;
    public String date;
    public String result;
    public String whiteElo;
    public String blackElo;
    public String annotator;
    /**
     * Not set by the constructor, so it is null unless a caller assigns it afterwards.
     */
    public String round;
    /** Index of the game in its file. */
    public int gameNo;
    /** Offset of the game's start in the file. */
    public long mark;
    /** Line the game starts on. */
    public int startLineNumber;

    /**
     * Takes the headers in field order, without round, followed by the three position values.
     */
    public GameListObject(String white, String black, String event, String site, String date, String result,
                          String whiteElo, String blackElo, String annotator, int gameNo, long mark,
                          int startLineNumber) {
        this.white = white;
        this.black = black;
        this.event = event;
        this.site = site;
        this.date = date;
        this.result = result;
        this.whiteElo = whiteElo;
        this.blackElo = blackElo;
        this.annotator = annotator;
        this.gameNo = gameNo;
        this.mark = mark;
        this.startLineNumber = startLineNumber;
    }
}
