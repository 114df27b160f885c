/*
 * Requests leaderboard data for a program and returns at once; the matching callback parses the
 * reply and calls the closure later.
 */
package api;

import model.LeaderboardEntry;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;

import model.Ranking;

import network.ApiClient;
import network.endpoints.LeaderboardApi;

import retrofit2.Call;
import retrofit2.Retrofit;

/**
 * Get information about leaderboard
 */
public final class LeaderboardService {

    public final void getLeaderboard(String programId, Function2<? super Boolean, ? super ArrayList<LeaderboardEntry>, Unit> closure) {
        // Each request builds its own client and proxy, and the service keeps no state between
        // calls.
        Retrofit retrofit = new ApiClient().getClient();
        LeaderboardApi leaderboardApi = retrofit.create(LeaderboardApi.class);
        Call<String> call = leaderboardApi.fetchLeaderboard(programId);
        // getLeaderboard reads only positions, while the rewards variant below also collects rank
        // rewards from its own endpoint.
        call.enqueue(new LeaderboardPositionsCallback(closure));
    }

    public final void getLeaderboardWithRewards(String programId, Function3<? super Boolean, ? super ArrayList<LeaderboardEntry>, ? super ArrayList<Ranking>, Unit> closure) {
        Retrofit retrofit = new ApiClient().getClient();
        LeaderboardApi leaderboardApi = retrofit.create(LeaderboardApi.class);
        Call<String> call = leaderboardApi.fetchLeaderboardWithRewards(programId);
        call.enqueue(new LeaderboardRewardsCallback(closure));
    }
}
