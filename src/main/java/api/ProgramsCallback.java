/*
 * Turns a response whose body is a JSON array into a list of Reward objects and reports it, with a
 * success flag, through a two-argument callback. Network failures and bodies that are not arrays
 * report false with null. Exceptions other than JSONException are rethrown unchanged.
 */
package api;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import model.Reward;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ProgramsCallback implements Callback<String> {
    final Function2 closure;

    ProgramsCallback(Function2 closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        try {
            Intrinsics.checkParameterIsNotNull(call, "call");
            Intrinsics.checkParameterIsNotNull(response, "response");
            // This list is created before the status check. A non-2xx response therefore reports
            // false with this empty list, not null, unlike the parse-error and network-failure
            // paths.
            ArrayList rewards = new ArrayList();
            if (response.isSuccessful()) {
                int length = new JSONArray(response.body()).length();
                for (int i = 0; i < length; i++) {
                    // The body is parsed again for each entry. An entry that is not an object
                    // gives null, which fails the check and is rethrown rather than reported. For
                    // a body holding two objects, length is 2 and two Rewards are added.
                    JSONObject itemJson = new JSONArray(response.body()).optJSONObject(i);
                    Intrinsics.checkExpressionValueIsNotNull(itemJson, "JSONArray(response.body()).optJSONObject(i)");
                    rewards.add(new Reward(itemJson));
                }
            }
            this.closure.invoke(Boolean.valueOf(response.isSuccessful()), rewards);
        } catch (JSONException e) {
            // A body that is not a JSON array reports false with no list.
            this.closure.invoke(Boolean.valueOf(false), null);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        this.closure.invoke(Boolean.valueOf(false), null);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
