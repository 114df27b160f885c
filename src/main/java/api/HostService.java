/*
 * Starts asynchronous host requests: the first page of hosts, a given follow-up page, and
 * following or unfollowing one host. Each method builds a fresh ApiClient, creates the endpoint
 * and enqueues a call. A callback class then turns the reply into the arguments of the caller's
 * closure. Every method returns before the request completes, and results arrive only through the
 * closure.
 */
package api;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;

import model.Host;

import network.ApiClient;

import network.endpoints.HostEndpoint;

import retrofit2.Call;
import retrofit2.Retrofit;

public final class HostService {
    public final void fetchHosts(Function3<? super Boolean, ? super ArrayList<Host>, ? super String, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        Retrofit client = new ApiClient().getClient();
        if (client == null) {
            Intrinsics.throwNpe();
        }
        Call<String> call = client.create(HostEndpoint.class).getHosts();
        call.enqueue(new HostsCallback(closure));
    }

    public final void followHost(Host host, Function1<? super Boolean, Unit> closure) {
        String username;
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        Retrofit client = new ApiClient().getClient();
        if (client == null) {
            Intrinsics.throwNpe();
        }
        HostEndpoint hostEndpoint = client.create(HostEndpoint.class);
        // A null host, or a host without a username, still sends the request with an empty string
        // as the username. The callback then reports whatever status the server returns.
        if (host == null || (username = host.getUsername()) == null) {
            username = "";
        }
        Call<String> call = hostEndpoint.followHost(username);
        call.enqueue(new FollowCallback(closure));
    }

    public final void unfollowHost(Host host, Function1<? super Boolean, Unit> closure) {
        String username;
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        Retrofit client = new ApiClient().getClient();
        if (client == null) {
            Intrinsics.throwNpe();
        }
        HostEndpoint hostEndpoint = client.create(HostEndpoint.class);
        if (host == null || (username = host.getUsername()) == null) {
            username = "";
        }
        Call<String> call = hostEndpoint.unfollowHost(username);
        call.enqueue(new UnfollowCallback(closure));
    }

    public final void fetchHostsPage(String nextPageUrl,
            Function3<? super Boolean, ? super ArrayList<Host>, ? super String, Unit> closure) {
        // The link comes from the previous page's callback, which passes null when no next page
        // exists. Passing that null here fails this check, so paging has to stop at the first null
        // link.
        Intrinsics.checkParameterIsNotNull(nextPageUrl, "nextPageUrl");
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        Retrofit client = new ApiClient().getClient();
        if (client == null) {
            Intrinsics.throwNpe();
        }
        Call<String> call = client.create(HostEndpoint.class).getHostsPage(nextPageUrl);
        call.enqueue(new HostsPageCallback(closure));
    }
}
