package app.engine;

import android.os.RemoteException;

import java.util.List;

/**
 * The service of the separate analysis app, bound when that app is installed.
 */
public interface AnalysisEngine {
    /** Starts analysing the position of fen with the given number of lines and UCI go arguments. */
    void analyze(String fen, int lines, String goArguments) throws RemoteException;

    /** The engine's latest UCI "info" lines. */
    List<String> getLines() throws RemoteException;
}
