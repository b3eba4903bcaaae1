// Stand-in for Google Play Billing's PurchasesUpdatedListener (com.android.billingclient.api), for the
// app's billing wrapper; not the real library. Receives the end of a purchase flow (here always
// USER_CANCELED with no purchases).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
