package api;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import model.Contest;
import network.ApiClient;
import network.service.SessionService;
import retrofit2.Retrofit;

/* -------- Repository implementation --------
 *
 * Session feature related API calls implementation
 */
public final class SessionRepository {

    // Fetch a list of sessions
    public final void fetchSessions(Function3<? super Boolean, ? super ArrayList<Contest>, ? super String, Unit> closure) {
        // Create API client
        Retrofit client = new ApiClient().getClient();

        // Create service
        SessionService service = client.create(SessionService.class);

        // Perform remote operation
        service.fetchSessions().enqueue(new SessionsFetchCallback(closure));
    }

    // Fetch a new list of sessions in a new page for pagination
    public final void fetchNextSessions(String nextPageUrl, Function3<? super Boolean, ? super ArrayList<Contest>, ? super String, Unit> closure) {
        // Create API client
        Retrofit client = new ApiClient().getClient();

        // Create service
        SessionService service = client.create(SessionService.class);

        // Perform remote operation
        service.fetchNextSessions(nextPageUrl).enqueue(new SessionsPageCallback(closure));

    }
}
