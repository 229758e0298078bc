// Stand-in for the HMS in-app purchase SDK (not served by any registry): only the members the app calls.
package com.huawei.hms.iap.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase record, parsed from the purchase data JSON. The app trusts it only after the
 * record's signature has been checked.
 */
public class InAppPurchaseData {

    private final String productId;
    private final int purchaseState;
    private final boolean subValid;
    private final long expirationDate;

    public InAppPurchaseData(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        productId = object.optString("productId", null);
        purchaseState = object.optInt("purchaseState", -1);
        subValid = object.optBoolean("subIsvalid", false);
        expirationDate = object.optLong("expirationDate", 0L);
    }

    public String getProductId() {
        return productId;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isSubValid() {
        return subValid;
    }

    public long getExpirationDate() {
        return expirationDate;
    }
}
