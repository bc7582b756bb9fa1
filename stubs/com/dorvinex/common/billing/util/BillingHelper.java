/*
 * Stand-in for the app's in-app billing helper, which wraps the Play billing service (not rebuilt
 * here). It sets up, answers every inventory query with nothing owned and every purchase flow with
 * a failure response: nothing is ever bought through it.
 */
package com.dorvinex.common.billing.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

public class BillingHelper {

    /** Response of the billing service when it is not available. */
    public static final int BILLING_UNAVAILABLE = 3;

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    private boolean setupDone;

    public BillingHelper(Activity activity, String publicKey) {
    }

    public void startSetup(SetupFinishedListener listener) {
        setupDone = true;
        listener.onSetupFinished(new BillingResult(0, "Setup successful."));
    }

    /** Throws IllegalStateException until startSetup has run. */
    public void checkSetup() {
        if (!setupDone) {
            throw new IllegalStateException("Billing helper is not set up.");
        }
    }

    /** Nothing runs in the background here, so there is nothing to end. */
    public void endAsyncOperation() {
    }

    public void queryInventoryAsync(boolean querySkuDetails, ArrayList<String> skus, QueryInventoryListener listener) {
        checkSetup();
        listener.onQueryInventoryFinished(new BillingResult(0, "Inventory refresh successful."), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener, String payload) {
        checkSetup();
        listener.onPurchaseFinished(new BillingResult(BILLING_UNAVAILABLE, "Billing service unavailable."), null);
    }

    /** No purchase screen is ever started, so no result belongs to the helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
