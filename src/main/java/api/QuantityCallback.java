/*
 * Turns a response into a two-argument callback: a success flag and the "quantity" string from the
 * JSON body. The shared reference starts at null and is written only on a 2xx response. Non-2xx
 * statuses, bodies that cannot be parsed and network failures therefore all report false with
 * null. Exceptions other than JSONException escape unchanged.
 */
package api;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class QuantityCallback implements Callback<String> {
    final Ref.ObjectRef quantityRef;
    final Function2 closure;

    QuantityCallback(Ref.ObjectRef ref, Function2 callback) {
        quantityRef = ref;
        closure = callback;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        try {
            Intrinsics.checkParameterIsNotNull(call, "call");
            Intrinsics.checkParameterIsNotNull(response, "response");
            if (response.isSuccessful()) {
                // A missing field gives an empty string. A body that is not JSON throws
                // JSONException, which reports false with null below.
                this.quantityRef.element = new JSONObject(response.body()).optString("quantity");
            }
            // A 2xx response reports true with the parsed text. For a body of {"quantity":3} it
            // reports true and "3", because optString turns numbers into strings. A non-2xx
            // response reports false with the still-null reference.
            closure.invoke(response.isSuccessful(), (String) quantityRef.element);
        } catch (JSONException exception) {
            closure.invoke(Boolean.valueOf(false), null);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        closure.invoke(Boolean.valueOf(false), null);
    }

    // Rethrows any other exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
