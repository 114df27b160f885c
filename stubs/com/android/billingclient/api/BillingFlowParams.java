// Stand-in for Google Play Billing 1.x's BillingFlowParams, under the short names its caller uses:
// i() = newBuilder, Builder.a() = build.
package com.android.billingclient.api;

public class BillingFlowParams {
    private final SkuDetails skuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    /** newBuilder(). */
    public static Builder i() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        /** build(). */
        public BillingFlowParams a() {
            return new BillingFlowParams(skuDetails);
        }
    }
}
