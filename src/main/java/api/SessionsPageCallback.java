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
 * Handles session list page/pagination response from the service
 *
 * Returns true with a list of sessions with a 20X response, or false without data on a network error, a non 20X response or a body that is not JSON
 */
public final class SessionsPageCallback implements Callback<String> {
    private final Function3 closure;

    SessionsPageCallback(Function3 closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {

        // Response 20X validation
        if (response.isSuccessful()) {

            // Convert Retrofit string response to the exposed model type
            String jsonString = response.body();
            JSONObject jsonObject;
            // Stays empty for a page with no sessions, so a true result can carry an empty list.
            ArrayList<Contest> contestList = new ArrayList<Contest>();
            // Null unless the page has _links.next; optString gives "" when that object has no
            // href.
            String nextPageUrl = null;

            // Map json to data model
            try {
                // JSON object from string
                jsonObject = new JSONObject(jsonString);

                // Sessions JSON array from response JSON object
                JSONObject embeddedJSONObject = jsonObject.optJSONObject("_embedded");
                // These lookups use the opt variants, which return null instead of throwing when a
                // key is missing; the page then carries an empty list.
                JSONArray sessionsJsonArray = embeddedJSONObject != null ? embeddedJSONObject.optJSONArray("sessions") : null;

                // Iterate json array to read each object and create an object from each to append to list
                for (int i = 0, count = sessionsJsonArray != null ? sessionsJsonArray.length() : 0; i< count; i++) {
                    // Get json object at specified position
                    JSONObject singleJSONObject = sessionsJsonArray.optJSONObject(i);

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
                // A body that is not JSON is reported as a failure for this page.
                this.closure.invoke(false, null, null);
                return;
            }

            // Call closure with the data list
            this.closure.invoke(true, contestList, nextPageUrl);

            return;
        }

        // Call closure with an error
        this.closure.invoke(false, null, null);
    }

    @Override
    public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
        // Call closure with an error
        this.closure.invoke(false, null, null);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException where it is called, so the checked exception needs no
        // throws clause.
        throw (T) thrown;
    }
}
