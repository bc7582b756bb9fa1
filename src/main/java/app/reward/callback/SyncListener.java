/*
 * Callback of RewardSyncer.syncDetails, run on the main thread; 0 means no status came back.
 */
package app.reward.callback;

/**
 * Receives the outcome of RewardSyncer.syncDetails: 1 when the server stored the details.
 */
public interface SyncListener {
    void onSyncFinished(int result);
}
