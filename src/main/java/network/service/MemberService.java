/*
 * Member profile calls. createMember and updateMember send the same set of onboarding flags as
 * form fields; createMember also sends an image and uses POST where updateMember uses PUT. Each
 * boolean is sent as the text true or false. Nothing has a default, so every flag must be passed
 * on each call.
 */
package network.service;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

/**
 * The member profile. Every call but registerDevice answers {"user": ...}.
 */
public interface MemberService {
    @FormUrlEncoded
    @PUT("/api/v1/member")
    Call<String> updateMember(@Field("player_name") String playerName, @Field("onboarding") boolean onboarding, @Field("yet_to_follow_host") boolean yetToFollowHost, @Field("yet_to_sign_up") boolean yetToSignUp, @Field("yet_to_spend_currency") boolean yetToSpendCurrency, @Field("yet_to_join_broadcast") boolean yetToJoinBroadcast, @Field("yet_to_send_message") boolean yetToSendMessage, @Field("yet_to_submit_answer") boolean yetToSubmitAnswer, @Field("yet_to_schedule_session") boolean yetToScheduleSession, @Field("yet_to_follow_programme") boolean yetToFollowProgramme);

    @FormUrlEncoded
    @POST("/api/v1/member")
    Call<String> createMember(@Field("player_name") String playerName, @Field("image") String image, @Field("onboarding") boolean onboarding, @Field("yet_to_follow_host") boolean yetToFollowHost, @Field("yet_to_sign_up") boolean yetToSignUp, @Field("yet_to_spend_currency") boolean yetToSpendCurrency, @Field("yet_to_join_broadcast") boolean yetToJoinBroadcast, @Field("yet_to_send_message") boolean yetToSendMessage, @Field("yet_to_submit_answer") boolean yetToSubmitAnswer, @Field("yet_to_schedule_session") boolean yetToScheduleSession, @Field("yet_to_follow_programme") boolean yetToFollowProgramme);

    @GET("/api/v1/member")
    Call<String> fetchMember();

    @FormUrlEncoded
    @POST("/api/v1/member/devices")
    Call<String> registerDevice(@Field("token") String token, @Field("provider") String platform);
}
