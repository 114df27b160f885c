/*
 * Holds a token read from JSON, with missing strings becoming empty. The source decides how
 * "expires_in" is read. From the API it is a lifetime turned into an absolute time; from the
 * device it is taken as already absolute.
 */
package model;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Token {
    private String accessToken;
    private Long expiresAt;
    private String refreshToken;
    private String scope;
    private String tokenType;

    public enum TokenSource {
        API,
        DEVICE
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }

    public final Long getExpiresAt() {
        return this.expiresAt;
    }

    public final String getTokenType() {
        return this.tokenType;
    }

    public final String getScope() {
        return this.scope;
    }

    public Token(JSONObject json, TokenSource tokenSource) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        Intrinsics.checkParameterIsNotNull(tokenSource, "source");
        this.accessToken = json.optString("access_token");
        this.refreshToken = json.optString("refresh_token");
        if (tokenSource == TokenSource.API) {
            // The API sends a lifetime in seconds; store an absolute expiry in milliseconds.
            this.expiresAt = Long.valueOf(System.currentTimeMillis() + (json.optInt("expires_in") * 1000L));
        } else {
            // No current time is added here, and a missing value gives 0.
            this.expiresAt = Long.valueOf(json.optLong("expires_in"));
        }
        this.tokenType = json.optString("token_type");
        this.scope = json.optString("scope");
    }
}
