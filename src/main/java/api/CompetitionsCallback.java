/*
 * Parses a paged competitions response into Event objects and reports them through a callback that
 * takes a success flag, the list and the next-page link. The list comes from
 * "_embedded"."competitions" and the link from "_links"."next"."href". A non-2xx status, a body
 * that is not JSON, a missing required key or a network failure each report false with two nulls.
 * Exceptions other than JSONException are rethrown unchanged.
 */
package api;

import java.util.ArrayList;

import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import model.Event;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CompetitionsCallback implements Callback<String> {
    final Function3 closure;

    CompetitionsCallback(Function3 closure) {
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
                JSONObject json = new JSONObject(body);
                ArrayList competitions = new ArrayList();
                // A missing "_embedded" or "competitions" throws JSONException, which reports false
                // below.
                JSONArray jsonArray = json.getJSONObject("_embedded").getJSONArray("competitions");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // getJSONObject throws JSONException for an entry that is not an object, so
                    // one bad entry makes the whole page report false instead of being skipped.
                    JSONObject itemJson = jsonArray.getJSONObject(i);
                    Intrinsics.checkExpressionValueIsNotNull(itemJson, "programsJsonArray.getJSONObject(i)");
                    competitions.add(new Event(itemJson));
                }
                JSONObject links = json.optJSONObject("_links");
                // Stays null when "_links" or "next" is absent, which tells the caller there is no
                // further page. A "next" without "href" gives an empty string instead.
                String nextPageUrl = null;
                JSONObject next = links != null ? links.optJSONObject("next") : null;
                if (next != null) {
                    nextPageUrl = next.optString("href");
                }
                this.closure.invoke(Boolean.valueOf(true), competitions, nextPageUrl);
            } else {
                this.closure.invoke(Boolean.valueOf(false), null, null);
            }
        } catch (JSONException e) {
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
