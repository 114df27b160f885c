/*
 * Lists the in-app items and posts a purchase for the server to check. validatePurchase sends
 * every purchase detail as a string form field, so callers must turn the time and state into text
 * first.
 */
package network.endpoints;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The in-app items, and the check of a purchase of one.
 */
public interface PurchaseApi {
    @GET("/api/v1/iaps")
    Call<String> getIaps();

    @FormUrlEncoded
    @POST("/api/v1/iaps/purchases")
    Call<String> validatePurchase(@Field("order_id") String orderId, @Field("package_name") String packageName, @Field("product_id") String productId, @Field("purchase_time") String purchaseTime, @Field("purchase_state") String purchaseState, @Field("purchase_token") String purchaseToken);
}
