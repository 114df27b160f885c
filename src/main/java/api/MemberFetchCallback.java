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
 * Handles member fetch response from service
 *
 * Either returns true with a UserProfile data after a 20X response or false after a network error, a non 20X response or a malformed body
 */
public final class MemberFetchCallback implements Callback<String> {
    private final Function2 closure;

    MemberFetchCallback(Function2 closure) {
        this.closure = closure;
    }

    /**
     * A 2XX answer always reports true; only the profile argument tells a 204 from a parsed
     * member.
     */
    @Override
    public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {

        // Response 20X validation
        if (response.isSuccessful()) {

            // Stays null for a 204, so the closure gets (true, null) and nothing is saved; callers
            // must treat null as no member data.
            UserProfile userData = null;

            // A 204 response carries no member data
            if(response.code() != 204) {
                // Convert Retrofit string response to user object
                String jsonString = response.body();
                JSONObject jsonObject;
                // Read with getJSONObject, so a non-204 2XX body without user is reported as a
                // failure.
                JSONObject userJSONObject;

                // Extract user data and save
                try {
                    // JSON object from string
                    jsonObject = new JSONObject(jsonString);

                    // User JSON object from response JSON object
                    userJSONObject = jsonObject.getJSONObject("user");

                    // Map json data to model
                    userData = new UserProfile(userJSONObject);

                    // Save user data
                    SessionManager.companion.getInstance().setUserData(userData);
                } catch (JSONException e) {
                    // A malformed body is reported as a failure, and no data is saved.
                    this.closure.invoke(false, null);
                    return;
                }
            }

            // Call closure with the result
            this.closure.invoke(true, userData);

            return;
        }

        // A non 20X response is reported as an error
        this.closure.invoke(false, null);
    }

    @Override
    public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
        // Call closure with an error
        this.closure.invoke(false, null);
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
