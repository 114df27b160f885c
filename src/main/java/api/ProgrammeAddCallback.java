package api;

import kotlin.jvm.functions.Function1;
import org.jetbrains.annotations.NotNull;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/* -------- Callback --------
 *
 * Handles programme follow response from the service
 *
 * Returns true with a 201 response, false with any other 20X response or a network error or a non 20X response
 */
public final class ProgrammeAddCallback implements Callback<String> {
    private final Function1 closure;

    ProgrammeAddCallback(Function1 closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {

        // Response 20X validation
        if (response.isSuccessful()) {
            // Starts false so any 2XX other than 201, such as 200, is reported as false, the same
            // value a network failure gives.
            boolean success = false;

            // Success if 201
            if (response.code() == 201) {
                // Only a 201 Created answer counts as a successful follow.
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
