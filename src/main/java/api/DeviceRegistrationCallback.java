package api;

import kotlin.jvm.functions.Function2;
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
 * Handles device registration response from the service
 *
 * Either returns true with a 20X response or false with a likely network error or a non 20X response,
 * together with whether the response was a 409 conflict
 */
public final class DeviceRegistrationCallback implements Callback<String> {
    final private Function2 closure;

    DeviceRegistrationCallback(Function2 closure) {
        this.closure = closure;
    }

    /**
     * A 409 is not 2XX, so a conflict arrives as (false, true); a network failure arrives as
     * (false, false).
     */
    @Override
    public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
        // Response 20X validation
        if (response.isSuccessful()) {
            // Convert Retrofit string response to user object
            String jsonString = response.body();
            // The profile is saved to SessionManager before the closure runs, so the caller sees
            // the new user data once notified.
            JSONObject jsonObject;
            // Read with optJSONObject, so a body without user is not a JSONException; UserProfile
            // then receives null.
            JSONObject userJSONObject;

            // Extract user data and save
            try {
                // JSON object from string
                jsonObject = new JSONObject(jsonString);

                // User JSON object from response JSON object
                userJSONObject = jsonObject.optJSONObject("user");

                // Map json data to model
                UserProfile profile = new UserProfile(userJSONObject);

                // Save profile
                SessionManager.companion.getInstance().setUserData(profile);
            } catch (JSONException e) {
                // A parse error reports false, as a network error does.
                this.closure.invoke(false, false);
                return;
            }
        }

        // Call closure with the result
        this.closure.invoke(response.isSuccessful(), response.code() == 409);

        return;
    }

    @Override
    public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
        // Call closure with the result
        this.closure.invoke(false, false);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
