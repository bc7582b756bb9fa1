/*
 * Stand-in for one purchase of the billing service (see BillingHelper).
 */
package com.dorvinex.common.billing.util;

public class Purchase {
    private final String sku;
    private final String receipt;
    private final long purchaseTime;

    public Purchase(String sku, String receipt, long purchaseTime) {
        this.sku = sku;
        this.receipt = receipt;
        this.purchaseTime = purchaseTime;
    }

    public String getSku() {
        return sku;
    }

    public String getReceipt() {
        return receipt;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }
}
