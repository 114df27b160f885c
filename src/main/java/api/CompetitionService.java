/*
 * Starts an asynchronous request for the competition list and returns before it finishes.
 * CompetitionsCallback turns the reply into a success flag, a list of events and the next-page
 * link, and passes them to the given closure.
 */
package api;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import model.Event;

import network.ApiClient;

import network.endpoints.CompetitionEndpoint;

import retrofit2.Call;
import retrofit2.Retrofit;

public final class CompetitionService {
    public final void fetchCompetitions(Function3<? super Boolean, ? super ArrayList<Event>, ? super String, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        Retrofit client = new ApiClient().getClient();
        if (client == null) {
            Intrinsics.throwNpe();
        }
        Call<String> call = client.create(CompetitionEndpoint.class).getCompetitions();
        call.enqueue(new CompetitionsCallback(closure));
    }
}
