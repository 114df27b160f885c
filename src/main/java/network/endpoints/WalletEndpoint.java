/*
 * Gets the member's chest count and posts a request to open one. Each call returns raw text.
 */
package network.endpoints;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The member's chests: how many, and opening one.
 */
public interface WalletEndpoint {
    @GET("/api/v1/member/chests")
    Call<String> getQuantity();

    @POST("/api/v1/member/chests/open")
    Call<String> openChest();
}
