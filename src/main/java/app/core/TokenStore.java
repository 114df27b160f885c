/*
 * Keeps the current auth token in one shared instance and moves it to and from the default shared
 * preferences as a JSON string under the key token. loadToken replaces the in-memory token from
 * storage, and saveToken writes the in-memory token back. isTokenExpired judges the token against
 * the device clock.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import model.Token;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class TokenStore {

    private static final TokenStore instance = new TokenStore();
    /**
     * Null until loaded or set; SessionManager.signOut sets it back to null.
     */
    private Token token;
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    private TokenStore() {
    }

    public static final TokenStore getInstance() {
        return instance;
    }

    public final Token getToken() {
        return this.token;
    }

    public final void setToken(Token token) {
        this.token = token;
    }

    public final void loadToken(Context context) {
        try {
            String tokenData = PreferenceManager.getDefaultSharedPreferences(context).getString("token", (String)null);
            // With nothing stored, the current token is kept as it is.
            if (tokenData != null) {
                JSONObject tokenJson = new JSONObject(tokenData);
                // Tokens loaded here are tagged with the DEVICE source.
                Token loadedToken = new Token(tokenJson, Token.TokenSource.DEVICE);
                instance.token = loadedToken;
            }
        } catch (Throwable thrown) {
            // Malformed stored JSON reaches the caller as an undeclared JSONException.
            throw rethrow(thrown);
        }

    }

    /**
     * Each field is written as null when there is no token, and org.json drops keys put with a
     * null value, so a missing token saves an empty object.
     */
    public final void saveToken(Context context) throws JSONException {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        JSONObject tokenObj = new JSONObject();
        Token currentToken = this.token;
        tokenObj.put("access_token", currentToken != null ? currentToken.getAccessToken() : null);
        currentToken = this.token;
        tokenObj.put("refresh_token", currentToken != null ? currentToken.getRefreshToken() : null);
        currentToken = this.token;
        // The expiry stored under expires_in is the value from getExpiresAt, which isTokenExpired
        // treats as epoch milliseconds.
        tokenObj.put("expires_in", currentToken != null ? currentToken.getExpiresAt() : null);
        currentToken = this.token;
        tokenObj.put("token_type", currentToken != null ? currentToken.getTokenType() : null);
        currentToken = this.token;
        tokenObj.put("scope", currentToken != null ? currentToken.getScope() : null);
        editor.putString("token", tokenObj.toString());
        editor.apply();
    }

    /**
     * A missing token or missing expiry counts as expired. Otherwise expiry is strict: with
     * expiresAt 5000, a clock reading of 5000 is not expired and 5001 is.
     */
    public final boolean isTokenExpired() {
            Token currentToken = instance.token;
            if (currentToken != null) {
                Long expiresAt = currentToken.getExpiresAt();
                if (expiresAt != null) {
                    long expiresAtMillis = ((Number)expiresAt).longValue();
                    return System.currentTimeMillis() > expiresAtMillis;
                }
            }

            return true;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {

        public final TokenStore getInstance() {
            return TokenStore.getInstance();
        }


        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
