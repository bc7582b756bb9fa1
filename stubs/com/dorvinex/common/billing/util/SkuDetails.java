/*
 * Stand-in for the billing service's details of one product (see BillingHelper).
 */
package com.dorvinex.common.billing.util;

public class SkuDetails {
    private final String price;

    public SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
