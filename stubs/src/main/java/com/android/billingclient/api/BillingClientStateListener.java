// Stand-in for Google Play Billing's BillingClientStateListener (com.android.billingclient.api), for the
// app's billing wrapper; not the real library. Told when BillingClient.startConnection has finished.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
