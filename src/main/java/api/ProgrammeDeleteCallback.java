package api;

import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/* -------- Callback --------
 *
 * Handles programme un follow response from the service
 *
 * Returns true with a 204 response, false with any other 20X response or a network error or a non 20X response
 */
public final class ProgrammeDeleteCallback implements Callback<String> {
    private final Function1 closure;

    ProgrammeDeleteCallback(Function1 closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {

        // Response 20X validation
        if (response.isSuccessful()) {
            // Starts false so only a 204 No Content counts; a 200 with a body reports false like a
            // network failure.
            boolean success = false;

            // Success if 204
            if (response.code() == 204) {
                // Success is tied to exactly 204.
                success = true;
            }

            // Call closure with the result
            this.closure.invoke(success);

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
}
