/*
 * Single-method callback carrying a finished download's text result.
 */
package app.reward.callback;

/**
 * Receives the outcome of a download: the text the server answered, or null when it failed.
 */
public interface DownloadListener {
    void onDownloadFinished(String result);
}
