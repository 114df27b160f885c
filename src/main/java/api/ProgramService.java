/*
 * Starts asynchronous daily-reward requests. One fetches the reward list, reported as a flag and a
 * list of Reward objects. The other claims the day's reward, reported as a flag only. Each method
 * builds a new ApiClient and endpoint and returns before the request finishes.
 */
package api;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

import model.Reward;

import network.ApiClient;

import network.endpoints.ProgramEndpoint;

import retrofit2.Call;
import retrofit2.Retrofit;

public final class ProgramService {
    public final void fetchDailyRewards(Function2<? super Boolean, ? super ArrayList<Reward>, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        Retrofit client = new ApiClient().getClient();
        if (client == null) {
            Intrinsics.throwNpe();
        }
        Call<String> call = client.create(ProgramEndpoint.class).getDailyRewards();
        call.enqueue(new ProgramsCallback(closure));
    }

    public final void claimDailyReward(Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        Retrofit client = new ApiClient().getClient();
        if (client == null) {
            Intrinsics.throwNpe();
        }
        Call<String> call = client.create(ProgramEndpoint.class).claimDailyReward();
        // The claim outcome is only the HTTP status: any 2xx reports true, and the body is
        // ignored.
        call.enqueue(new SubscriptionCallback(closure));
    }
}
