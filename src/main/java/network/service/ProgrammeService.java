/*
 * Programme list calls, where the next-page call takes a full URL. The member follow calls use one
 * programme-id path, with POST to add and DELETE to remove.
 */
package network.service;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Programmes, paged, and the member's follows of them.
 */
public interface ProgrammeService {
    @GET("/api/v1/programmes")
    Call<String> fetchProgrammes();

    @GET
    Call<String> fetchNextProgrammes(@Url String url);

    @POST("/api/v1/member/programmes/{id}")
    Call<String> addProgramme(@Path("id") String id);

    @DELETE("/api/v1/member/programmes/{id}")
    Call<String> deleteProgramme(@Path("id") String id);
}
