package api;

import java.util.ArrayList;

import kotlin.jvm.functions.Function3;
import model.Contest;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/* -------- Callback --------
 *
 * Handles session list fetch response from the service
 *
 * Either returns true with a list of sessions with a 20X response or false with a likely network error or a non 20X response
 */
public final class SessionsFetchCallback implements Callback<String> {
    private final Function3 closure;

    SessionsFetchCallback(Function3 closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {

        // Convert Retrofit string response to the exposed model type
        String jsonString;
        JSONObject jsonObject;
        // Created before the status check, so a non 2XX response passes an empty list rather than
        // null; only onFailure passes null.
        ArrayList<Contest> contestList = new ArrayList<Contest>();
        // Null unless a 2XX body has _links.next; a non 2XX response always passes null here.
        String nextPageUrl = null;

        // Response 20X validation
        if (response.isSuccessful()) {
            // Get response body
            jsonString = response.body();

            // Map json to data model
            try {
                // JSON object from string
                jsonObject = new JSONObject(jsonString);

                // Sessions JSON array from response JSON object
                JSONObject embeddedJSONObject = jsonObject.getJSONObject("_embedded");
                // _embedded and sessions are required: the throwing getters raise JSONException
                // when either is missing.
                JSONArray sessionsJsonArray = embeddedJSONObject.getJSONArray("sessions");

                // Iterate json array to read each object and create an object from each to append to list
                for (int i = 0, count = sessionsJsonArray.length(); i< count; i++) {
                    // Get json object at specified position
                    JSONObject singleJSONObject = sessionsJsonArray.getJSONObject(i);

                    // Create new session from json object
                    Contest contestModel = new Contest(singleJSONObject);

                    // Append to list
                    contestList.add(contestModel);
                }

                // Next page url
                JSONObject linksJsonObject = jsonObject.optJSONObject("_links");
                if(linksJsonObject != null) {
                    JSONObject nextJsonObject = linksJsonObject.optJSONObject("next");
                    if(nextJsonObject != null) {
                        nextPageUrl = nextJsonObject.optString("href");
                    }
                }
            } catch (JSONException e) {
                // A parse error reports false with no list, as a network error does.
                this.closure.invoke(false, null, null);
                return;
            }
        }

        // Success if 20X
        boolean success = false;
        // Checked again after parsing, so a non 2XX response still reaches the closure, with
        // false, an empty list and a null next page.
        if (response.isSuccessful()) {
            success = true;
        }


        // Call closure with the data list
        this.closure.invoke(success, contestList, nextPageUrl);

        return;
    }

    @Override
    public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
        // Call closure with an error
        this.closure.invoke(false, null, null);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException where called, so the checked exception passes without
        // a throws clause.
        throw (T) thrown;
    }
}
