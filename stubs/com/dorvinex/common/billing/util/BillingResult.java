/*
 * Stand-in for the billing helper's result of one operation (see BillingHelper): a response code,
 * 0 for success, and a message.
 */
package com.dorvinex.common.billing.util;

public class BillingResult {
    private final int response;
    private final String message;

    public BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public int getResponse() {
        return response;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return message;
    }
}
