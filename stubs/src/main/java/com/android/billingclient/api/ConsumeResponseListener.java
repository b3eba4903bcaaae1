// Stand-in for Google Play Billing's ConsumeResponseListener (com.android.billingclient.api), for the
// app's billing wrapper (consumeAsyncInApp); not the real library.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
