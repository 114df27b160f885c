package api;

import java.util.ArrayList;

import kotlin.jvm.functions.Function3;
import model.Broadcast;
import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/* -------- Callback --------
 *
 * Handles programme list fetch response from the service
 *
 * Either returns true with a list of programmes with a 20X response or false with a likely network error, a non 20X response or a malformed body
 */
public final class ProgrammesFetchCallback implements Callback<String> {
    private final Function3 closure;

    ProgrammesFetchCallback(Function3 closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {

        // Response 20X validation
        if (response.isSuccessful()) {

            // Convert Retrofit string response to the exposed model type
            String jsonString = response.body();
            JSONObject jsonObject;
            // Stays empty when the programmes array has no entries, so a true result can come with
            // an empty, non-null list.
            ArrayList<Broadcast> programmesList = new ArrayList<Broadcast>();
            // Stays null when the response has no _links or no next object; callers can read null
            // as no further page.
            String nextPageUrl = null;

            // Map json to data model
            try {
                // JSON object from string
                jsonObject = new JSONObject(jsonString);

                // Programs JSON array from response JSON object
                JSONObject embeddedJSONObject = jsonObject.getJSONObject("_embedded");
                // getJSONObject and getJSONArray throw when _embedded or programmes is missing,
                // unlike the opt lookups for _links, so these two keys are required: without them
                // the closure gets false.
                JSONArray programsJsonArray = embeddedJSONObject.getJSONArray("programmes");

                // Iterate json array to read each object and create an object from each to append to list
                for (int i = 0, count = programsJsonArray.length(); i< count; i++) {
                    // Get json object at specified position
                    JSONObject singleJSONObject = programsJsonArray.getJSONObject(i);

                    // Create new program from json object
                    Broadcast programmesModel = new Broadcast(singleJSONObject);

                    // Append to list
                    programmesList.add(programmesModel);
                }

                // Next page url
                JSONObject linksJsonObject = jsonObject.optJSONObject("_links");
                if(linksJsonObject != null) {
                    JSONObject nextJsonObject = linksJsonObject.optJSONObject("next");
                    if(nextJsonObject != null) {
                        // optString returns an empty string when href is absent, so a next object
                        // without href gives "" rather than null.
                        nextPageUrl = nextJsonObject.optString("href");
                    }
                }
            } catch (JSONException e) {
                // Call closure with an error
                this.closure.invoke(false, null, null);
                return;
            }

            // Call closure with the data list
            this.closure.invoke(true, programmesList, nextPageUrl);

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
        // T is inferred as RuntimeException at the call site, so no throws clause is needed; the
        // erased cast throws the original exception unchanged.
        throw (T) thrown;
    }
}
