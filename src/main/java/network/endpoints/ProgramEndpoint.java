/*
 * Reads the member's daily rewards and posts a claim with no body. Both calls return the raw
 * response text.
 */
package network.endpoints;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The daily check-in rewards and the claim of today's one.
 */
public interface ProgramEndpoint {
    @GET("/api/v1/member/daily-rewards")
    Call<String> getDailyRewards();

    @POST("/api/v1/member/daily-rewards/claim")
    Call<String> claimDailyReward();
}
