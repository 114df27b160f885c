/*
 * Handles the login reply: a 2xx body is parsed into a Token, set on the shared TokenStore and
 * saved, and then the closure is told the outcome.
 */
package api;

import android.content.Context;

import com.priretor.taqki.MyApplication;

import app.core.TokenStore;
import model.Token;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LoginCallback implements Callback<String> {

    final Function3<? super Boolean, ? super Boolean, ? super Integer, Unit> closure;

    LoginCallback(Function3<? super Boolean, ? super Boolean, ? super Integer, Unit> closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        try {
            // A non-2xx reply leaves the stored token untouched.
            if (response.isSuccessful()) {
                // String.valueOf turns a null body into "null", which fails to parse and lands in
                // the catch.
                JSONObject lStringResponse = new JSONObject(String.valueOf(response.body()));
                Token token = new Token(lStringResponse, Token.TokenSource.API);
                TokenStore.companion.getInstance().setToken(token);
                TokenStore tokenStore = TokenStore.companion.getInstance();
                Context context = MyApplication.getAppContext();
                tokenStore.saveToken(context);
            }

            // The second flag marks a 201 reply: 201 gives (true, true, 201), 200 gives (true,
            // false, 200) and 400 gives (false, false, 400).
            closure.invoke((response.isSuccessful()), (response.code() == 201), response.code());
        } catch (JSONException e) {
            // A body that is not a token is reported as a network failure is, with no code.
            closure.invoke(false, false, null);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // Without a reply there is no status code, so null is passed.
        closure.invoke(false, false, null);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
