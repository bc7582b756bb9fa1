/*
 * Stands in for the embedded chess library (own code written from the callers).
 */
package chesspresso.pgn;

import chess.game.GameModel;
import chess.game.GameModel.Node;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Writes a game as PGN: tags, then the movetext with comments, NAGs and variations. */
public class PGNWriter {
    private final PrintWriter out;

    public PGNWriter(Writer writer) {
        out = new PrintWriter(writer);
    }

    public void write(GameModel model) {
        for (Map.Entry<String, String> tag : model.tags.entrySet()) {
            String value = tag.getValue() == null ? "" : tag.getValue();
            out.println("[" + tag.getKey() + " \"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"]");
        }
        out.println();
        List<String> tokens = new ArrayList<String>();
        if (model.startComment != null) tokens.add("{" + model.startComment + "}");
        writeLine(tokens, model.nodes.get(0), true);
        String result = model.tags.get("Result");
        tokens.add(result != null ? result : "*");
        int column = 0;
        for (String token : tokens) {
            if (column > 0 && column + 1 + token.length() > 79) {
                out.println();
                column = 0;
            } else if (column > 0) {
                out.print(' ');
                column++;
            }
            out.print(token);
            column += token.length();
        }
        out.println();
        out.flush();
    }

    /** The moves after from along the first children, each followed by its alternatives. */
    private void writeLine(List<String> tokens, Node from, boolean number) {
        for (Node n = from; !n.children.isEmpty(); n = n.children.get(0)) {
            Node main = n.children.get(0);
            number = writeMove(tokens, main, number);
            for (int i = 1; i < n.children.size(); i++) {
                Node line = n.children.get(i);
                tokens.add("(");
                writeLine(tokens, line, writeMove(tokens, line, true));
                tokens.add(")");
                number = true;
            }
        }
    }

    /** Writes one move; returns whether the next move needs its number (after a comment). */
    private boolean writeMove(List<String> tokens, Node node, boolean number) {
        if (node.preComment != null) tokens.add("{" + node.preComment + "}");
        if (node.parent.whiteToMove()) tokens.add(node.getMoveNumber() + ".");
        else if (number || node.preComment != null) tokens.add(node.getMoveNumber() + "...");
        tokens.add(node.move.toString());
        if (node.nags != null) for (char nag : node.nags) tokens.add("$" + (int) nag);
        if (node.comment != null) tokens.add("{" + node.comment + "}");
        return node.comment != null;
    }
}
