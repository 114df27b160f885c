/*
 * Authenticates against the server's auth endpoints through Retrofit and keeps the resulting token
 * in the shared TokenStore. login and refreshSession only build and enqueue a request; their
 * callbacks parse the reply, set and save the token, and then report through the closure.
 * validateSession instead runs a refresh synchronously with the stored refresh token, so it blocks
 * its caller and must not run on Android's main thread. The two enums supply the strings sent as
 * grant and provider values.
 */
package api;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.priretor.taqki.MyApplication;
import com.google.firebase.iid.FirebaseInstanceId;

import app.core.TokenStore;
import model.Token;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;

import network.ApiClient;
import network.endpoints.AuthApi;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Handles user authentication
 */
public final class AuthService {

    /**
     * Login with the given platform and its token
     *
     * @param token the access key emitted from the platform
     * @param closure the closure to perform upon success and failure
     */

    public final void login(GrantType grantType, String token, LoginPlatform platform, Function3<? super Boolean, ? super Boolean, ? super Integer, Unit> closure) {
        Retrofit retrofit = new ApiClient().getClient();
        AuthApi authApi = retrofit.create(AuthApi.class);
        FirebaseInstanceId firebaseInstanceId = FirebaseInstanceId.getInstance();
        String notificationToken = firebaseInstanceId.getToken();
        Call<String> call = null;
        // The device may have no push token yet, in which case the request carries an empty string
        // instead.
        if (notificationToken == null) {
            notificationToken = "";
        }

        // A null grantType selects the plain login request; otherwise the grant request is used,
        // with the plain one only if no grant call came back.
        if (grantType!=null) {
            String grant = grantType.getValue();
            String providerName = platform.getValue();
             call = authApi.loginWithGrant(grant, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", providerName, token, notificationToken);
             if(call==null) {
                 providerName = platform.getValue();
                 call = authApi.login("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", providerName, token, notificationToken);
             }
        }
        else {
            String providerName = platform.getValue();
            call = authApi.login("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", providerName, token, notificationToken);
        }
        // login returns at once, and LoginCallback invokes the closure later with success, whether
        // the code was 201, and the code itself.
        call.enqueue(new LoginCallback(closure));
    }

    public final void refreshSession(String refreshToken, Function1<? super Boolean, Unit> closure) {
        Retrofit retrofit = new ApiClient().getClient();
        AuthApi authApi = retrofit.create(AuthApi.class);
        Call<String> call = authApi.refreshAccessToken("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", refreshToken);
        call.enqueue(new RefreshTokenCallback(closure));
    }

    public final void validateSession() throws IOException {
        try {
            Token token = TokenStore.companion.getInstance().getToken();
            String refreshToken = token != null ? token.getRefreshToken() : null;
            if (refreshToken == null) {
                refreshToken = "";
            }
            Retrofit retrofit = new ApiClient().getClient();
            AuthApi authApi = retrofit.create(AuthApi.class);
            Call<String> asyncCall = authApi.refreshAccessToken("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", refreshToken);
            // clone gives a fresh, unexecuted copy of the call, and execute blocks until the reply
            // arrives; an IOException from it propagates as declared.
            Response<String> response = asyncCall.clone().execute();
            String body = response.body();
            // Retrofit leaves body null for a non-2xx reply, so a 401, for example, ends up here
            // as "" and is treated as an expired session.
            if (body == null) {
                body = "";
            }
            if (TextUtils.isEmpty(body)) {
                // Listeners registered with LocalBroadcastManager for "sessionExpired" are told,
                // and the stored token is left as it is.
                Intent sessionExpiredIntent = new Intent("sessionExpired");
                Context context = MyApplication.getAppContext();
                LocalBroadcastManager.getInstance(context).sendBroadcast(sessionExpiredIntent);
            } else {
                Token newToken = new Token(new JSONObject(body), Token.TokenSource.API);
                TokenStore.companion.getInstance().setToken(newToken);
                TokenStore tokenStore = TokenStore.companion.getInstance();
                Context context = MyApplication.getAppContext();
                tokenStore.saveToken(context);
            }
        } catch (JSONException e) {
            // A body that is not valid token JSON escapes as a JSONException, even though
            // validateSession declares only IOException.
            throw sneakyThrow(e);
        }

    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static enum GrantType {

        OVERRIDE("override");

        private String value;

        GrantType(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        /**
         * Enum constants are single shared instances, so this changes the value for every user of
         * the constant for the rest of the process.
         */
        public final void setValue( String value) {
            this.value = value;
        }
    }


    public static enum LoginPlatform {

        FACEBOOK("facebook"),
        FIREBASE("firebase"),
        NONE("guest");

        private String value;

        LoginPlatform(String value) {
            this.value = value;
        }

        public final String getValue() {
            return value;
        }

        public final void setValue(String value) {
            this.value = value;
        }
    }
}
