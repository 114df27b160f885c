/*
 * Host list calls plus follow and unfollow. getHostsPage takes a full URL, so a next-page link
 * taken from a response can be passed in as it is. Follow and unfollow differ only in HTTP verb on
 * the same path.
 */
package network.endpoints;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Url;

/**
 * Hosts, paged, and the member's follows of them.
 */
public interface HostEndpoint {
    @GET("/api/v1/hosts")
    Call<String> getHosts();

    @GET
    Call<String> getHostsPage(@Url String url);

    @POST("/api/v1/member/hosts/{username}")
    Call<String> followHost(@Path("username") String username);

    @DELETE("/api/v1/member/hosts/{username}")
    Call<String> unfollowHost(@Path("username") String username);
}
