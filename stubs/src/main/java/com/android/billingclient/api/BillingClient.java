// Stand-in for Google Play Billing (com.android.billingclient.api.BillingClient), for the app's billing
// wrapper ui.MyData.Upgrade.util.GoogleBillingUtil that UpGradeActivity drives; not the real library.
// There is no Play Store here, so the stand-in answers unpaid: the connection is set up, the store lists
// no products (an empty SkuDetails list), the user owns no purchases, and every purchase flow ends as
// cancelled by the user (USER_CANCELED, reported to the PurchasesUpdatedListener and returned).
// Listener calls are posted to the main looper, as the real client calls back on the UI thread.
// What the store answers is its package-private Store; only test code (this package, under src/test) puts
// another in its place.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }

    /** The store's products and how a purchase flow ends: here no products, and every flow ends unpaid. */
    static class Store {
        List<SkuDetails> products(SkuDetailsParams params) {
            return new ArrayList<>();
        }

        /** Ends the flow for the product; a paid flow adds what was bought to the list. */
        BillingResult buy(SkuDetails product, List<Purchase> bought) {
            return new BillingResult(BillingResponseCode.USER_CANCELED, "purchase cancelled");
        }
    }

    static Store store = new Store();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public void startConnection(final BillingClientStateListener listener) {
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /** The stand-in store lists no products: every query answers OK with an empty list. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult result = ready
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        final List<SkuDetails> products = ready ? store.products(params) : new ArrayList<SkuDetails>();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result, products);
            }
        });
    }

    /** Nothing is bought here: the flow ends as cancelled by the user. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final List<Purchase> bought = new ArrayList<>();
        final BillingResult result = store.buy(params.getSkuDetails(), bought);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(result,
                        result.getResponseCode() == BillingResponseCode.OK ? bought : null);
            }
        });
        return result;
    }

    /** The user owns nothing: an empty purchase list. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<Purchase>());
    }

    /** No purchase is owned, so there is nothing to consume. */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "item not owned"),
                        params.getPurchaseToken());
            }
        });
    }
}
