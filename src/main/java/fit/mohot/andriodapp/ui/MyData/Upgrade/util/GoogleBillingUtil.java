/*
 * Keeps one static BillingClient and a map of listeners, and passes each answer from the client on
 * to all listeners. Connection, product queries, purchases and consuming all go through that
 * client. onDestroy can null it, and build must then be called again. Product ids and the debug
 * and auto-consume switches are static and are read by onSetupFinished, so they should be set
 * before build.
 */
package fit.mohot.andriodapp.ui.MyData.Upgrade.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One Google Play billing connection shared by the screens that sell something. Set the product
 * ids with setSkus, then getInstance().addOnGoogleBillingListener(activity, listener).build(context).
 * Once connected it reports onSetupSuccess and the store's details of the configured products to
 * every listener; purchaseInApp / purchaseSubs start a purchase, reported by onPurchaseSuccess. A
 * screen calls onDestroy(activity) when it goes; the connection closes with the last one.
 */
public class GoogleBillingUtil {

    private static final String TAG = "GoogleBillingUtil";

    /**
     * Only controls log, which writes every message with Log.i under TAG.
     */
    private static boolean IS_DEBUG = false;
    /**
     * Both lists start empty, so nothing is queried until setSkus fills them. They also decide
     * whether a bought product counts as in-app.
     */
    private static String[] inAppSKUS = new String[]{};
    private static String[] subsSKUS = new String[]{};
    /**
     * When true, an in-app product is consumed as soon as it is bought or found owned, so it can
     * be bought again.
     */
    private static boolean isAutoConsumeAsync = true;

    /**
     * Created once, eagerly. The client itself is static and can be closed and recreated while
     * this instance stays.
     */
    private static final GoogleBillingUtil mGoogleBillingUtil = new GoogleBillingUtil();
    private static BillingClient mBillingClient;

    /**
     * Listeners by the class name of the activity that added them.
     */
    private final Map<String, OnGoogleBillingListener> onGoogleBillingListenerMap = new HashMap<>();

    private GoogleBillingUtil() {
    }

    public static GoogleBillingUtil getInstance() {
        return mGoogleBillingUtil;
    }

    /**
     * Copies the arrays, so later changes to the caller's arrays have no effect. A null argument
     * keeps the current list for that type.
     */
    public static void setSkus(String[] inAppSKUS, String[] subsSKUS) {
        if (inAppSKUS != null) {
            GoogleBillingUtil.inAppSKUS = Arrays.copyOf(inAppSKUS, inAppSKUS.length);
        }
        if (subsSKUS != null) {
            GoogleBillingUtil.subsSKUS = Arrays.copyOf(subsSKUS, subsSKUS.length);
        }
    }

    public static void isDebug(boolean isDebug) {
        GoogleBillingUtil.IS_DEBUG = isDebug;
    }

    public static void setIsAutoConsumeAsync(boolean isAutoConsumeAsync) {
        GoogleBillingUtil.isAutoConsumeAsync = isAutoConsumeAsync;
    }

    /**
     * Keyed by activity class name. A second instance of the same activity class replaces the
     * first one's listener, and onDestroy from either removes it.
     */
    public GoogleBillingUtil addOnGoogleBillingListener(Activity activity, OnGoogleBillingListener onGoogleBillingListener) {
        onGoogleBillingListenerMap.put(getTag(activity), onGoogleBillingListener);
        return this;
    }

    /**
     * Creates the client and connects it if needed. When it is already connected, the setup and
     * product reports are given again, so a newly added listener gets them too.
     */
    public GoogleBillingUtil build(Context context) {
        if (mBillingClient == null) {
            // Built on the application context, so the static client does not hold an activity.
            // The purchase listener is set once here, and every purchase result from any screen
            // comes back to purchasesUpdatedListener.
            mBillingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener(purchasesUpdatedListener)
                    .enablePendingPurchases()
                    .build();
        }
        if (mBillingClient.isReady()) {
            // Posted, as the client's own answers are, so the caller holds the returned instance
            // before any listener runs.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onSetupFinished();
                }
            });
        } else {
            // A failed setup or a disconnect only writes a log line. Listeners hear nothing, and
            // build must be called again to retry.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        onSetupFinished();
                    } else {
                        log("setup failed: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    log("service disconnected");
                }
            });
        }
        return this;
    }

    private void onSetupFinished() {
        // onDestroy may have closed the client between a posted run or a connection answer and
        // this call.
        if (mBillingClient == null) {
            return;
        }
        // Worked out once and passed to every listener. Subscriptions are queried only when it is
        // true.
        boolean isSubscriptionSupported = mBillingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode()
                == BillingClient.BillingResponseCode.OK;
        // Iterates over a copy, so a listener that adds or removes itself during the call does not
        // break the loop.
        for (OnGoogleBillingListener listener : new ArrayList<>(onGoogleBillingListenerMap.values())) {
            listener.onSetupSuccess(isSubscriptionSupported);
        }
        if (inAppSKUS.length > 0) {
            queryInventory(BillingClient.SkuType.INAPP, inAppSKUS);
        }
        if (subsSKUS.length > 0 && isSubscriptionSupported) {
            queryInventory(BillingClient.SkuType.SUBS, subsSKUS);
        }
        if (isAutoConsumeAsync) {
            // In-app products still owned from an earlier purchase are consumed.
            Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesResult.getPurchasesList() != null) {
                for (Purchase purchase : purchasesResult.getPurchasesList()) {
                    consumeAsync(purchase.getPurchaseToken());
                }
            }
        }
    }

    /**
     * Sends one request for all ids of one type. The answer lists only the ids the store knows, so
     * listeners may get fewer entries than were asked for.
     */
    private void queryInventory(final String skuType, String[] skus) {
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(skus))
                .setType(skuType)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // Here isIAP follows the type that was queried.
                    boolean isIAP = BillingClient.SkuType.INAPP.equals(skuType);
                    for (OnGoogleBillingListener listener : new ArrayList<>(onGoogleBillingListenerMap.values())) {
                        listener.onQuerySuccess(skuType, skuDetailsList, isIAP);
                    }
                } else {
                    log("query " + skuType + " failed: " + billingResult.getResponseCode());
                }
            }
        });
    }

    public void purchaseInApp(Activity activity, String sku) {
        purchase(activity, sku, BillingClient.SkuType.INAPP);
    }

    public void purchaseSubs(Activity activity, String sku) {
        purchase(activity, sku, BillingClient.SkuType.SUBS);
    }

    /**
     * Looks the product up in the store and starts the store's purchase flow for it. The end of
     * the flow comes to purchasesUpdatedListener.
     */
    private void purchase(final Activity activity, final String sku, String skuType) {
        // A purchase started before setup has finished, or after the last onDestroy, is dropped
        // with only a log line.
        if (mBillingClient == null || !mBillingClient.isReady()) {
            log("purchase " + sku + ": billing not connected");
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Arrays.asList(sku))
                .setType(skuType)
                .build();
        mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null) {
                    log("purchase " + sku + ": query failed " + billingResult.getResponseCode());
                    return;
                }
                // Searches the answer for the exact id. If the store does not list it, no flow
                // starts.
                for (SkuDetails skuDetails : skuDetailsList) {
                    if (skuDetails.getSku().equals(sku)) {
                        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        // Only opens the store's purchase screen. Success or failure arrives later
                        // at purchasesUpdatedListener.
                        mBillingClient.launchBillingFlow(activity, flowParams);
                        return;
                    }
                }
                log("purchase " + sku + ": not sold by the store");
            }
        });
    }

    /**
     * In this file, Purchase is the billing library's class, as imported, not the receipt class of
     * the same name in this package.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // A cancelled or failed flow ends here with a log line, and listeners are not told.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
                log("purchase not made: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
                return;
            }
            for (Purchase purchase : purchases) {
                // A purchase counts as in-app only if its id is in inAppSKUS; any other id is
                // reported as a subscription. Example: with inAppSKUS {"a"}, buying "b" gives
                // isIAP false, and "b" is never consumed here.
                boolean isIAP = Arrays.asList(inAppSKUS).contains(purchase.getSku());
                for (OnGoogleBillingListener listener : new ArrayList<>(onGoogleBillingListenerMap.values())) {
                    listener.onPurchaseSuccess(purchase, isIAP);
                }
                // Listeners are told before the consume starts, and the result of the consume is
                // only logged.
                if (isAutoConsumeAsync && isIAP) {
                    consumeAsync(purchase.getPurchaseToken());
                }
            }
        }
    };

    /**
     * Consumes every owned in-app purchase of the product sku, so it can be bought again.
     */
    public void consumeAsyncInApp(Activity activity, String sku) {
        if (mBillingClient == null || !mBillingClient.isReady()) {
            return;
        }
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchasesResult.getPurchasesList() == null) {
            return;
        }
        for (Purchase purchase : purchasesResult.getPurchasesList()) {
            // Every owned purchase with a matching id is consumed, not just the first.
            if (sku.equals(purchase.getSku())) {
                consumeAsync(purchase.getPurchaseToken());
            }
        }
    }

    /**
     * Uses the client without a null check. Its callers either check it first or run only once
     * setup is done.
     */
    private void consumeAsync(String purchaseToken) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();
        mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                log("consume " + purchaseToken + ": " + billingResult.getResponseCode());
            }
        });
    }

    /**
     * Drops the activity's listener; when no screen is left, the connection is closed.
     */
    public void onDestroy(Activity activity) {
        onGoogleBillingListenerMap.remove(getTag(activity));
        // The client is closed and nulled only when the map is empty, so a later build creates and
        // connects a new one.
        if (onGoogleBillingListenerMap.isEmpty() && mBillingClient != null) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Uses the class name rather than the instance, so every instance of a class maps to the same
     * key.
     */
    private static String getTag(Activity activity) {
        return activity.getClass().getName();
    }

    private static void log(String msg) {
        if (IS_DEBUG) {
            Log.i(TAG, msg);
        }
    }
}
