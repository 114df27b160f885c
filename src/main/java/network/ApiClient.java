/*
 * Builds the Retrofit client that every service uses, once per instance. It reads bodies as
 * strings, uses 30-second read and connect timeouts, and takes the base address from a system
 * property. Requests pass first through an interceptor that adds the bearer token from TokenStore
 * plus JSON, device and user-agent headers, then through the 403 broadcaster. A 401 reply triggers
 * one token refresh per ApiClient through AuthService, then a repeat of the request with the new
 * token.
 */
package network;

import app.core.AppUtils;
import app.core.TokenStore;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import model.Token;

import api.AuthService;

import okhttp3.Authenticator;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public final class ApiClient {
    /**
     * Built lazily on the first getClient call and reused afterward. Every service method in this
     * package creates a new ApiClient, so each request gets its own OkHttp client.
     */
    private Retrofit client;
    /**
     * Set on the first authentication challenge and never cleared, so this instance refreshes the
     * token at most once. The next challenge returns null, and the 401 reaches the caller's
     * callback.
     */
    private boolean retried;
    private final String userAgent = "Taqki/<appVersion.version>+<appVersion.buildNumber>) (Android/<currentDevice.systemVersion>; <deviceType.displayName>;)";

    public final Retrofit getClient() {
        if (this.client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.readTimeout(30L, TimeUnit.SECONDS);
            builder.connectTimeout(30L, TimeUnit.SECONDS);
            builder.addInterceptor(new Interceptor() {
                @Override
                public final Response intercept(Interceptor.Chain chain) throws IOException {
                    Request request = chain.request();
                    Token token = TokenStore.companion.getInstance().getToken();
                    String accessToken;
                    // With no stored token, the header becomes "Bearer " with nothing after it,
                    // and the request still goes out.
                    if (token == null || (accessToken = token.getAccessToken()) == null) {
                        accessToken = "";
                    }
                    return chain.proceed(request.newBuilder().header("Authorization", "Bearer " + accessToken)
                            .header("Content-Type", "application/json").header("Accept", "application/json")
                            .header("Device-id", AppUtils.Helpers.getAndroidId()).header("User-Agent", userAgent)
                            .build());
                }
            });
            builder.addInterceptor(ForbiddenInterceptor.INSTANCE);
            builder.authenticator(new Authenticator() {
                // Refreshes the token once per client and repeats the request; later challenges give up.
                @Override
                public final Request authenticate(Route route, Response response) throws IOException {
                    if (!retried) {
                        retried = true;
                        // The refresh runs synchronously and stores the new token before it is read.
                        new AuthService().validateSession();
                        Token token = TokenStore.companion.getInstance().getToken();
                        String accessToken = token != null ? token.getAccessToken() : null;
                        return response.request().newBuilder().header("Authorization", "Bearer " + accessToken)
                                .header("Content-Type", "application/json").header("Accept", "application/json")
                                .header("User-Agent", userAgent).build();
                    }
                    return null;
                }
            });
            this.client = new Retrofit.Builder().baseUrl(System.getProperty("taqki.api.url", "https://api.example"))
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .client(builder.build()).build();
        }
        return this.client;
    }
}
