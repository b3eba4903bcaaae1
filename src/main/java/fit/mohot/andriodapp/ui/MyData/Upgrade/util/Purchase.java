package fit.mohot.andriodapp.ui.MyData.Upgrade.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The receipt of a store purchase as it is sent to the server: the product id, the fields read
 * from the store's purchase JSON, and that JSON with its signature so the server can verify it.
 */
public class Purchase {
    public String sku;
    public String orderId;
    public String packageName;
    public long purchaseTime;
    public String purchaseToken;
    public String originalJson;
    public String signature;

    public Purchase(String sku, String originalJson, String signature) throws JSONException {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        purchaseTime = o.optLong("purchaseTime");
        purchaseToken = o.optString("purchaseToken", o.optString("token"));
    }
}
