package api;

import java.util.ArrayList;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import model.Host;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Parses a later hosts page, in the same layout as the first page.
 */
public final class HostsPageCallback implements Callback<String> {
    final Function3 closure;

    HostsPageCallback(Function3 closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        try {
            Intrinsics.checkParameterIsNotNull(call, "call");
            Intrinsics.checkParameterIsNotNull(response, "response");
            // For a non-successful response the closure is never called, so the caller gets no
            // answer.
            if (response.isSuccessful()) {
                String str = response.body();
                String nextPageUrl = null;
                JSONObject json = new JSONObject(str);
                ArrayList arrayList = new ArrayList();
                // These opt lookups give null for a missing "_embedded" or "hosts". A
                // NullPointerException follows, which is rethrown the same way, and the closure is
                // not called.
                JSONArray jsonArray = json.optJSONObject("_embedded").optJSONArray("hosts");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    Intrinsics.checkExpressionValueIsNotNull(itemJson, "hostsJsonArray.optJSONObject(i)");
                    arrayList.add(new Host(itemJson));
                }
                JSONObject links = json.optJSONObject("_links");
                // nextPageUrl stays null when "_links" or "next" is absent, which marks the last
                // page.
                JSONObject next = links != null ? links.optJSONObject("next") : null;
                if (next != null) {
                    nextPageUrl = next.optString("href");
                }
                this.closure.invoke(Boolean.valueOf(true), arrayList, nextPageUrl);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        this.closure.invoke(Boolean.valueOf(true), null, null);
    }

    // Rethrows checked exceptions such as JSONException without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
