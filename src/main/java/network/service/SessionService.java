/*
 * Fetches the first page of sessions by path, and later pages by a full URL.
 */
package network.service;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Sessions, paged.
 */
public interface SessionService {
    @GET("/api/v1/sessions")
    Call<String> fetchSessions();

    @GET
    Call<String> fetchNextSessions(@Url String url);
}
