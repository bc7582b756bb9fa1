/*
 * Single method through which VerifyTask delivers its result, which always has sku set.
 */
package lib.chess.common.store;

/**
 * Receives the answer of a {@link VerifyTask} on the UI thread.
 */
public interface PurchaseCallback {
    void onVerified(VerifyTask.VerifyResult result);
}
