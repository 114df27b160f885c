package api;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function3;
import model.Broadcast;
import network.ApiClient;
import network.service.ProgrammeService;
import retrofit2.Retrofit;

/* -------- Repository implementation --------
 *
 * Programme feature related API calls implementation
 */
public final class ProgrammeRepository {

    // Fetch a list of programmes
    public final void fetchProgrammes(Function3<? super Boolean, ? super ArrayList<Broadcast>, ? super String, Unit> closure) {
        // Create API client
        Retrofit client = new ApiClient().getClient();

        // Create service
        ProgrammeService service = client.create(ProgrammeService.class);

        // Perform remote operation
        service.fetchProgrammes().enqueue(new ProgrammesFetchCallback(closure));
    }

    // Fetch a new list of programs in a new page for pagination
    public final void fetchNextProgrammes(String nextPageUrl, Function3<? super Boolean, ? super ArrayList<Broadcast>, ? super String, Unit> closure) {
        // Create API client
        Retrofit client = new ApiClient().getClient();

        // Create service
        ProgrammeService service = client.create(ProgrammeService.class);

        // Perform remote operation
        service.fetchNextProgrammes(nextPageUrl).enqueue(new ProgrammesPageCallback(closure));
    }

    // Follow a programme
    public final void addProgramme(Broadcast programmesData, Function1<? super Boolean, Unit> closure) {
        // Create API client
        Retrofit client = new ApiClient().getClient();

        // Create service
        ProgrammeService service = client.create(ProgrammeService.class);

        // Create payload
        String programmeId = programmesData.getIdentifier();
        // A missing identifier is replaced by an empty string, so the follow request is still
        // sent, with an empty id, instead of passing null to the service call.
        if(programmeId == null) {
            // The service therefore never receives null here; an empty id is the only marker for a
            // broadcast without an identifier.
            programmeId = "";
        }

        // Perform remote operation
        service.addProgramme(programmeId).enqueue(new ProgrammeAddCallback(closure));
    }

    // Un follow a programme
    public final void deleteProgramme(Broadcast programmesData, Function1<? super Boolean, Unit> closure) {
        // Create API client
        Retrofit client = new ApiClient().getClient();

        // Create service
        ProgrammeService service = client.create(ProgrammeService.class);

        // Create payload
        String programmeId = programmesData.getIdentifier();
        // Same rule as following: a null identifier becomes an empty string, so the unfollow
        // request is still sent rather than passing null to the service.
        if(programmeId == null) {
            // An empty id is the only sign that the broadcast had no identifier.
            programmeId = "";
        }

        // Perform remote operation
        service.deleteProgramme(programmeId).enqueue(new ProgrammeDeleteCallback(closure));
    }
}
