// Stand-in for Google Play Billing's SkuDetails (com.android.billingclient.api), used by UpGradeActivity
// (OnGoogleBillingListener.onQuerySuccess: getSku, getTitle, getPrice, getPriceCurrencyCode,
// getDescription); not the real library. A product as the store describes it, read from its JSON
// (productId, type, price, price_currency_code, title, description). The stand-in store lists none.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String originalJson;
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        this.originalJson = jsonSkuDetails;
        this.json = new JSONObject(jsonSkuDetails);
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getType() {
        return json.optString("type");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }
}
