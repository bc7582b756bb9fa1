/*
 * Holds the Amazon user id that PurchaseManager compares to detect a user change.
 */
package com.dorvinex.ichess.purchase.amazon;

public class UserRecord {

    private final String userId;

    public UserRecord(final String userId, final String marketplace) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
