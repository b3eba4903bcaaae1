package fit.mohot.andriodapp.ui.MyData.Upgrade.util;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

/**
 * What GoogleBillingUtil reports to a screen. isIAP is true for one-time (in-app) products and
 * false for subscriptions.
 */
public abstract class OnGoogleBillingListener {

    /**
     * The billing service is connected and ready.
     */
    public void onSetupSuccess(boolean isSubscriptionSupported) {
    }

    /**
     * The store's details (title, price, description) of the configured products of one type.
     */
    public void onQuerySuccess(String skuType, List<SkuDetails> list, boolean isIAP) {
    }

    /**
     * A purchase flow ended with the product bought.
     */
    public void onPurchaseSuccess(Purchase purchase, boolean isIAP) {
    }
}
