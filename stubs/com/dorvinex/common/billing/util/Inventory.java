/*
 * Stand-in for the billing helper's inventory (see BillingHelper): nothing is owned and no store
 * price is known.
 */
package com.dorvinex.common.billing.util;

public class Inventory {

    public Purchase getPurchase(String sku) {
        return null;
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }
}
