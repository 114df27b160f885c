/*
 * Parses a leaderboard reply into both its entries and its rank rewards, and passes them with a
 * success flag to the closure from LeaderboardService.
 */
package api;

import model.LeaderboardEntry;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import model.Ranking;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LeaderboardRewardsCallback implements Callback<String> {

    final Function3<? super Boolean, ? super ArrayList<LeaderboardEntry>, ? super ArrayList<Ranking>, Unit> closure;

    LeaderboardRewardsCallback(Function3<? super Boolean, ? super ArrayList<LeaderboardEntry>, ? super ArrayList<Ranking>, Unit> closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        try {
            ArrayList<LeaderboardEntry> leaderboard = new ArrayList<>();
            ArrayList<Ranking> rankings = new ArrayList<>();
            // A non-2xx reply passes false with two empty lists; parse errors and network failures
            // pass null lists instead.
            if (response.isSuccessful()) {
                JSONObject jResponse = new JSONObject(response.body());
                JSONObject jLeaderboard = jResponse.optJSONObject("leaderboard");
                // Without a "leaderboard" object the call still reports success, with both lists
                // empty.
                if (jLeaderboard != null) {
                    JSONArray positionsJsonArray = jLeaderboard.optJSONArray("positions");
                    // "rank_rewards" is read from the top level of the reply, beside
                    // "leaderboard", not from inside it.
                    JSONArray rankRewardsArray = jResponse.optJSONArray("rank_rewards");
                    int length = positionsJsonArray.length();
                    int i;
                    // The opt lookups return null rather than throw when a key or element is
                    // missing.
                    for (i = 0; i < length; ++i) {
                        JSONObject currentJson = positionsJsonArray.optJSONObject(i);
                        LeaderboardEntry entry = new LeaderboardEntry(currentJson);
                        leaderboard.add(entry);
                    }
                    int rewardsLength = rankRewardsArray.length();
                    for (i = 0; i < rewardsLength; ++i) {
                        JSONObject currentJson = rankRewardsArray.optJSONObject(i);
                        Ranking rewardEntry = new Ranking(currentJson);
                        rankings.add(rewardEntry);
                    }
                }
            }
            // A 200 reply with two positions and three rewards, for example, gives (true, 2
            // entries, 3 rankings).
            closure.invoke((response.isSuccessful()), leaderboard, rankings);
        } catch (JSONException e) {
            closure.invoke(false, null, null);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A network failure or cancellation reports false with both lists null.
        closure.invoke(false, null, null);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
