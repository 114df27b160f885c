// Stand-in for Google Play Billing 1.x's BillingClient. It connects at once, answers SKU details for
// "inapp" SKUs with a price worked out from the SKU, and consumes. A billing flow never pays: it shows
// nothing and no purchase reaches the app. Only a test's own call, deliverPurchaseForTest, hands the
// latest client's listener a purchase. Callbacks run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

public class BillingClient {
    private static BillingClient latest;
    private final Context context;
    private final PurchasesUpdatedListener listener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(final BillingClientStateListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(0);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        // Any type but "inapp", such as "subs", gets an empty list with code 0 here, whereas the
        // real client looks those SKUs up too.
        if ("inapp".equals(params.type)) {
            for (String sku : params.skus) {
                // Math.abs of hashCode % 20 gives 0 to 19, so every SKU costs "$0.99" to "$19.99",
                // always the same for the same SKU. The real client returns the product's
                // configured price instead.
                details.add(new SkuDetails(sku, String.format(Locale.US, "$%d.99", Math.abs(sku.hashCode() % 20))));
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(0, details);
            }
        });
    }

    /** Answers USER_CANCELED (1): the flow ends unpaid and onPurchasesUpdated is not called. */
    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return 1;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(0, purchaseToken);
            }
        });
    }

    /**
     * Test hook: the latest built client's PurchasesUpdatedListener gets OK and one purchase of sku
     * (JSON with orderId, packageName, productId, purchaseTime, purchaseState 0, purchaseToken).
     */
    public static Purchase deliverPurchaseForTest(String sku) {
        final BillingClient client = latest;
        try {
            final Purchase purchase = new Purchase(new JSONObject()
                    .put("orderId", String.format(Locale.US, "GPA.%016d", Math.abs(new Random().nextLong() % 10000000000000000L)))
                    .put("packageName", client.context.getPackageName())
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .toString());
            post(new Runnable() {
                @Override
                public void run() {
                    client.listener.onPurchasesUpdated(0, Collections.singletonList(purchase));
                }
            });
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /** build(). */
        public BillingClient a() {
            latest = new BillingClient(context, listener);
            return latest;
        }
    }
}
