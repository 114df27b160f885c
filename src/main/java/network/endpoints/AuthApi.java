/*
 * Declares the three form-encoded auth calls for Retrofit. login and loginWithGrant use the same
 * path and fields, and loginWithGrant adds a grant field in front. refreshAccessToken exchanges a
 * refresh token. Each call returns the raw body as a String for the caller to parse.
 */
package network.endpoints;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Sign-in and token refresh. Each call answers the token JSON.
 */
public interface AuthApi {
    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    Call<String> login(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("provider") String provider, @Field("token") String token, @Field("notification_token") String notificationToken);

    @FormUrlEncoded
    @POST("/api/v1/auth/login")
    Call<String> loginWithGrant(@Field("grant") String grant, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("provider") String provider, @Field("token") String token, @Field("notification_token") String notificationToken);

    @FormUrlEncoded
    @POST("/api/v1/auth/refresh")
    Call<String> refreshAccessToken(@Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("refresh_token") String refreshToken);
}
