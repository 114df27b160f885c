// Stand-in for Google Play Billing 1.x's SkuDetails, under the short names its caller uses:
// a() = getSku, c() = getPrice.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;

    SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    /** getSku(). */
    public String a() {
        return sku;
    }

    /** getPrice(). */
    public String c() {
        return price;
    }
}
