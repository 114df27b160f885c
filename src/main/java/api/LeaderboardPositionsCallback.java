/*
 * Turns a leaderboard reply into a list of LeaderboardEntry objects and hands it, with a success
 * flag, to the closure given by LeaderboardService.
 */
package api;

import model.LeaderboardEntry;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class LeaderboardPositionsCallback implements Callback<String> {

    final Function2<? super Boolean, ? super ArrayList<LeaderboardEntry>, Unit> closure;

    LeaderboardPositionsCallback(Function2<? super Boolean, ? super ArrayList<LeaderboardEntry>, Unit> closure) {
        this.closure = closure;
    }

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        try {
            ArrayList<LeaderboardEntry> leaderboard = new ArrayList<>();
            // A non-2xx reply skips parsing, so the closure gets false with an empty list, not
            // null; only parse errors and network failures give null.
            if (response.isSuccessful()) {
                JSONObject jResponse = new JSONObject(response.body());
                // Unlike the rewards callback, this uses get*. A missing "leaderboard" or
                // "positions" key, or a non-object element, throws JSONException, which
                // reports false with no list.
                JSONObject jLeaderboard = jResponse.getJSONObject("leaderboard");
                JSONArray positionsJsonArray = jLeaderboard.getJSONArray("positions");
                final int length = positionsJsonArray.length();
                // Entries keep the order of the "positions" array, and an empty array yields
                // success with an empty list.
                for (int i = 0; i < length; i++) {
                    JSONObject currentJson = positionsJsonArray.getJSONObject(i);
                    LeaderboardEntry entry = new LeaderboardEntry(currentJson);
                    leaderboard.add(entry);
                }
            }
            // A 200 reply with three positions, for example, gives (true, list of 3).
            closure.invoke((response.isSuccessful()), leaderboard);
        } catch (JSONException e) {
            closure.invoke(false, null);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        // A network failure or a cancelled call gives false and no list.
        closure.invoke(false, null);
    }

    /**
     * Rethrows a checked exception without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
