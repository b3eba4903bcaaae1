// Stand-in for Google Play Billing's BillingResult (com.android.billingclient.api), used by the stand-in
// BillingClient's answers to the app's billing wrapper; not the real library. A response code and message.
package com.android.billingclient.api;

public final class BillingResult {
    private final int responseCode;
    private final String debugMessage;

    BillingResult(int responseCode, String debugMessage) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getDebugMessage() {
        return debugMessage;
    }
}
