package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Test code only: a store that sells the products asked for and ends every purchase flow paid, put in place of the
 * billing stand-in's unpaid store for the length of a test.
 */
public final class PaidStore extends BillingClient.Store {

    public static void open() {
        BillingClient.store = new PaidStore();
    }

    /** Back to the stand-in's own store, which answers unpaid. */
    public static void close() {
        BillingClient.store = new BillingClient.Store();
    }

    @Override
    List<SkuDetails> products(SkuDetailsParams params) {
        List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", params.getSkuType())
                        .put("title", sku).put("price", "1.00").put("price_currency_code", "USD").toString()));
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return list;
    }

    @Override
    BillingResult buy(SkuDetails product, List<Purchase> bought) {
        try {
            bought.add(new Purchase(new JSONObject().put("productId", product.getSku()).put("orderId", "GPA.test-" + System.nanoTime())
                    .put("purchaseTime", System.currentTimeMillis()).put("purchaseToken", "token-" + product.getSku()).toString(), "test-signature"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return new BillingResult(BillingClient.BillingResponseCode.OK, "");
    }
}
