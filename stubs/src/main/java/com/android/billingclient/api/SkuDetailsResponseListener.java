// Stand-in for Google Play Billing's SkuDetailsResponseListener (com.android.billingclient.api), for the
// app's billing wrapper; not the real library. Receives a product query's answer.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
