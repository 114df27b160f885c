/*
 * Reports a request's outcome as one flag: true for any 2xx status whatever the body, and false
 * for any other status or a network failure. The daily-reward claim uses it.
 */
package api;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class SubscriptionCallback implements Callback<String> {
    final Function1 closure;

    SubscriptionCallback(Function1 closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(response, "response");
        this.closure.invoke(Boolean.valueOf(response.isSuccessful()));
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        this.closure.invoke(Boolean.valueOf(false));
    }
}
