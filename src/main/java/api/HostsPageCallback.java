/*
 * Parses a follow-up page of hosts and reports it through a callback that takes a success flag,
 * the hosts and the next-page link. It reads the same "_embedded"."hosts" and
 * "_links"."next"."href" paths as the first-page callback, but with opt lookups. A page that lacks
 * the hosts array therefore still reports true with an empty list. Non-2xx statuses and network
 * failures report false with two nulls.
 */
package api;

import java.util.ArrayList;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import model.Host;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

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
            // A non-successful response reports false with a null list and a null link.
            if (response.isSuccessful()) {
                String body = response.body();
                // Remains null when "_links" or "next" is missing, which marks the last page. A
                // "next" with no "href" yields an empty string.
                String nextPageUrl = null;
                JSONObject json = new JSONObject(body);
                ArrayList hosts = new ArrayList();
                // These opt lookups give null for a missing "_embedded" or "hosts", and the page then
                // carries an empty list.
                JSONObject embedded = json.optJSONObject("_embedded");
                JSONArray jsonArray = embedded != null ? embedded.optJSONArray("hosts") : null;
                int length = jsonArray != null ? jsonArray.length() : 0;
                for (int i = 0; i < length; i++) {
                    // optJSONObject gives null for an entry that is not an object. The null check
                    // then throws an exception that is not a JSONException, so it is rethrown
                    // instead of being reported as false.
                    JSONObject itemJson = jsonArray.optJSONObject(i);
                    Intrinsics.checkExpressionValueIsNotNull(itemJson, "hostsJsonArray.optJSONObject(i)");
                    hosts.add(new Host(itemJson));
                }
                JSONObject links = json.optJSONObject("_links");
                JSONObject next = links != null ? links.optJSONObject("next") : null;
                if (next != null) {
                    nextPageUrl = next.optString("href");
                }
                this.closure.invoke(Boolean.valueOf(true), hosts, nextPageUrl);
            } else {
                this.closure.invoke(Boolean.valueOf(false), null, null);
            }
        } catch (JSONException e) {
            // A body that is not JSON reports false as well.
            this.closure.invoke(Boolean.valueOf(false), null, null);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        Intrinsics.checkParameterIsNotNull(call, "call");
        Intrinsics.checkParameterIsNotNull(t, "t");
        this.closure.invoke(Boolean.valueOf(false), null, null);
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
