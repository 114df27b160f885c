/*
 * Handles a token refresh reply for AuthService.refreshSession: a 2xx body becomes the new Token
 * in the shared TokenStore, is saved, and the closure gets true.
 */
package api;

import android.content.Context;

import com.priretor.taqki.MyApplication;

import app.core.TokenStore;
import model.Token;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class RefreshTokenCallback implements Callback<String> {

    final Function1<? super Boolean, Unit> closure;

    RefreshTokenCallback(Function1<? super Boolean, Unit> closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        try {
            // A non-2xx reply, such as a rejected refresh token, reports false and keeps the old
            // token in the store.
            if (response.isSuccessful()) {
                // A null body becomes "null" and fails to parse, which reports false.
                JSONObject jsonBody = new JSONObject(String.valueOf(response.body()));
                Token newToken = new Token(jsonBody, Token.TokenSource.API);
                // The token is set before it is saved, and true is reported only after saving, so
                // the closure runs once the store holds the new token.
                TokenStore.companion.getInstance().setToken(newToken);
                TokenStore tokenStore = TokenStore.companion.getInstance();
                Context context = MyApplication.getAppContext();
                tokenStore.saveToken(context);
                closure.invoke(true);
            } else {
                closure.invoke(false);
            }
        } catch (JSONException e) {
            closure.invoke(false);
        }

    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A network failure or cancellation reports false.
        closure.invoke(false);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
