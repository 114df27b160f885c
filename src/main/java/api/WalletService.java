/*
 * Starts asynchronous wallet requests: reading the quantity held and opening a chest, whose reply
 * carries an amount. Each method builds a new ApiClient and endpoint and creates a fresh reference
 * set to null. It hands that reference, with the caller's closure, to the matching callback, which
 * fills it from the response body.
 */
package api;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import network.ApiClient;

import network.endpoints.WalletEndpoint;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Both calls return at once. The callback later reports success with the string value, or false
 * with null.
 */
public final class WalletService {
    public final void fetchQuantity(Function2<? super Boolean, ? super String, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        Retrofit client = new ApiClient().getClient();
        if (client == null) {
            Intrinsics.throwNpe();
        }
        Call<String> call = client.create(WalletEndpoint.class).getQuantity();
        // Each call gets its own reference, so two requests in flight never write the same one.
        // Its null start value is what a failed response reports.
        Ref.ObjectRef quantityRef = new Ref.ObjectRef();
        quantityRef.element = null;
        call.enqueue(new QuantityCallback(quantityRef, closure));
    }

    public final void openChest(Function2<? super Boolean, ? super String, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        Retrofit client = new ApiClient().getClient();
        if (client == null) {
            Intrinsics.throwNpe();
        }
        Call<String> call = client.create(WalletEndpoint.class).openChest();
        Ref.ObjectRef amountRef = new Ref.ObjectRef();
        amountRef.element = null;
        call.enqueue(new AmountCallback(amountRef, closure));
    }
}
