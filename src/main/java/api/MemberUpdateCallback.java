package api;

import kotlin.jvm.functions.Function1;
import app.core.SessionManager;
import model.UserProfile;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/* -------- Callback --------
 *
 * Handles member update response from service
 *
 * Either returns true after a 20X response or false after a network error, a non 20X response or a malformed body
 */
public final class MemberUpdateCallback implements Callback<String> {
    private final Function1 closure;

    MemberUpdateCallback(Function1 closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {

        // Response 20X validation
        if (response.isSuccessful()) {

            // Convert Retrofit string response to user object
            String jsonString = response.body();
            // The profile is saved before the closure runs, so the caller reads updated data from
            // SessionManager.
            JSONObject jsonObject;
            // Read with getJSONObject, so a 2XX body without user is reported as a failure instead
            // of saving an empty profile.
            JSONObject userJSONObject;

            // Extract user data and save
            try {
                // JSON object from string
                jsonObject = new JSONObject(jsonString);

                // User JSON object from response JSON object
                userJSONObject = jsonObject.getJSONObject("user");

                // Map json data to model
                UserProfile profile = new UserProfile(userJSONObject);

                // Save profile
                SessionManager.companion.getInstance().setUserData(profile);
            } catch (JSONException e) {
                // A malformed body is reported as a failure, and nothing is saved.
                this.closure.invoke(false);
                return;
            }

            // Call closure with the result
            this.closure.invoke(true);

            return;
        }

        // A non 20X response is reported as an error
        this.closure.invoke(false);
    }

    @Override
    public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
        // Call closure with an error
        this.closure.invoke(false);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException where called, so no throws clause is required.
        throw (T) thrown;
    }
}
