/*
 * Reports a purchase verification as true only for a 2xx reply, ignoring the body, and as false on
 * any network failure.
 */
package api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class PurchaseVerifyCallback implements Callback<String> {

    final Function1<? super Boolean, Unit> closure;

    PurchaseVerifyCallback(Function1<? super Boolean, Unit> closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        // A 200 reply gives true, for example, and a 403 gives false.
        closure.invoke(response.isSuccessful());
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        closure.invoke(false);
    }
}
