/*
 * Converts the text lines an engine returns, as AnalysisEngine.getLines gives them, into
 * field-only AnalysisLine objects. parse is an instance method but only fills new instances and
 * leaves its own fields alone. Each line's words are scanned left to right: the score is read
 * wherever it appears, and everything after "pv" is taken as the moves.
 */
package app.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of engine analysis read from a UCI "info" line: its moves (pv), its score in pawns
 * ("score cp 150" gives "1.5") or its mate distance ("score mate -3" gives "-3").
 */
public class AnalysisLine {
    public String pv;
    public String score;
    public String mate;

    /** One AnalysisLine per line that has a pv, in the given order; null for no lines. */
    public AnalysisLine[] parse(List<String> lines) {
        // An empty or null list gives null, while a non-empty list in which no line has a pv gives
        // an empty array.
        if (lines == null || lines.isEmpty()) {
            return null;
        }
        List<AnalysisLine> parsed = new ArrayList<AnalysisLine>();
        for (String text : lines) {
            if (text == null) {
                continue;
            }
            AnalysisLine line = new AnalysisLine();
            // Splitting on runs of whitespace after trim keeps empty words out of the scan.
            String[] words = text.trim().split("\\s+");
            for (int i = 0; i < words.length; i++) {
                // The bound check needs two words after "score"; a trailing "score cp" is skipped
                // instead of overrunning the array.
                if (words[i].equals("score") && i + 2 < words.length) {
                    if (words[i + 1].equals("cp")) {
                        // Centipawns divided by 100 as a float: "cp -37" gives "-0.37"; a value
                        // that is not an integer throws NumberFormatException out of parse.
                        line.score = String.valueOf(Integer.parseInt(words[i + 2]) / 100f);
                    } else if (words[i + 1].equals("mate")) {
                        line.mate = words[i + 2];
                    }
                } else if (words[i].equals("pv")) {
                    StringBuilder pv = new StringBuilder();
                    for (int j = i + 1; j < words.length; j++) {
                        if (pv.length() > 0) {
                            pv.append(' ');
                        }
                        pv.append(words[j]);
                    }
                    line.pv = pv.toString();
                    break;
                }
            }
            // "info depth 20 score cp 150 pv e2e4 e7e5" keeps score "1.5" and pv "e2e4 e7e5"; a
            // line with no pv, such as a bare depth report, is dropped.
            if (line.pv != null) {
                parsed.add(line);
            }
        }
        return parsed.toArray(new AnalysisLine[0]);
    }
}
