/*
 * Declares one GET for the competition list, returned as an unparsed String body.
 */
package network.endpoints;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Competitions, paged.
 */
public interface CompetitionEndpoint {
    @GET("/api/v1/competitions")
    Call<String> getCompetitions();
}
