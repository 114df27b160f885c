// Stand-in for Google Play Billing 1.x's Purchase, under the short names its caller uses:
// b() = getOriginalJson, a() = getPurchaseToken.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String originalJson;
    private final String purchaseToken;

    /**
     * Unlike the real Purchase, which is built from the JSON and its signature, this one takes the
     * JSON only.
     */
    Purchase(String originalJson) throws JSONException {
        this.originalJson = originalJson;
        this.purchaseToken = new JSONObject(originalJson).getString("purchaseToken");
    }

    /** getPurchaseToken(). */
    public String a() {
        return purchaseToken;
    }

    /** getOriginalJson(). */
    public String b() {
        return originalJson;
    }
}
