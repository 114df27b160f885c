/*
 * Sends purchase requests: fetchPurchases lists the user's purchases through PurchaseListCallback,
 * and verifyPurchase forwards fields of a purchase record through PurchaseVerifyCallback. Both
 * return before the reply, which reaches the closure asynchronously.
 */
package api;

import model.Device;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import network.ApiClient;
import network.endpoints.PurchaseApi;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Fetches info about, and verifies, user purchases
 */
public final class PurchaseService {

    public final void fetchPurchases(Function2<? super Boolean, ? super ArrayList<Device>, Unit> closure) {
        Retrofit retrofit = new ApiClient().getClient();
        PurchaseApi purchaseApi = retrofit.create(PurchaseApi.class);
        Call<String> call = purchaseApi.getIaps();
        call.enqueue(new PurchaseListCallback(closure));
    }

    public final void verifyPurchase(String data, Function1<? super Boolean, Unit> closure) {
        try {
            Retrofit retrofit = new ApiClient().getClient();
            PurchaseApi purchaseApi = retrofit.create(PurchaseApi.class);
            // Malformed data throws here, before any request is made, and is rethrown unchecked to
            // the caller, so the closure is never invoked.
            JSONObject jsonData = new JSONObject(data);
            // optString yields "" for a missing key and converts other values to text, so a
            // numeric purchaseState of 0, for example, is sent as "0".
            String orderId = jsonData.optString("orderId");
            String packageName = jsonData.optString("packageName");
            String productId = jsonData.optString("productId");
            String purchaseTime = jsonData.optString("purchaseTime");
            String purchaseState = jsonData.optString("purchaseState");
            String purchaseToken = jsonData.optString("purchaseToken");
            Call<String> call = purchaseApi.validatePurchase(orderId, packageName, productId, purchaseTime, purchaseState, purchaseToken);
            // PurchaseVerifyCallback reports only whether the reply was 2xx and does not read the
            // body.
            call.enqueue(new PurchaseVerifyCallback(closure));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
