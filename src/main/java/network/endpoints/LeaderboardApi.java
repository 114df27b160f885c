/*
 * Two leaderboard GETs, one keyed by programme id and one by competition id. Each id goes into the
 * path, and both calls return raw String bodies.
 */
package network.endpoints;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * A programme's leaderboard, and a competition's with its rank rewards.
 */
public interface LeaderboardApi {
    @GET("/api/v1/programmes/{id}/leaderboard")
    Call<String> fetchLeaderboard(@Path("id") String programId);

    @GET("/api/v1/competitions/{id}/leaderboard")
    Call<String> fetchLeaderboardWithRewards(@Path("id") String id);
}
