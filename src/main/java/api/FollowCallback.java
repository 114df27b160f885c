/*
 * Reports the outcome of a follow request as one flag: only status 201 counts as true, and error
 * statuses and network failures report false.
 */
package api;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class FollowCallback implements Callback<String> {
    final Function1 closure;

    FollowCallback(Function1 closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(response, "response");
        if (response.isSuccessful()) {
            // isSuccessful covers 200 to 299, and this inner check narrows that to exactly 201. A
            // 200 reply, for example, lands in the else branch and reports false.
            if (response.code() == 201) {
                this.closure.invoke(Boolean.valueOf(true));
            } else {
                this.closure.invoke(Boolean.valueOf(false));
            }
        } else {
            this.closure.invoke(Boolean.valueOf(false));
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        this.closure.invoke(Boolean.valueOf(false));
    }
}
