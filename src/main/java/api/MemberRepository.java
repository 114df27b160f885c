/*
 * Turns member actions into asynchronous calls to the member service. Each public method builds a
 * new Retrofit client and MemberService, then enqueues one request whose callback reports back
 * through the caller's closure. The request is never waited on, so results arrive only in that
 * closure. The update and create paths flatten a UserProfile into plain arguments with fixed
 * defaults: an empty string for a missing name or image URL, and true for any missing preference
 * flag. Their callbacks store the returned profile in SessionManager before reporting true. A
 * fetch with a member body also stores it there.
 */
package api;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import model.ImageThumbs;
import model.UserProfile;
import network.ApiClient;
import network.service.MemberService;
import retrofit2.Retrofit;

/* -------- Repository implementation --------
 *
 * Member feature related API calls implementation
 */
public final class MemberRepository {

    // Path to member data
    private final String memberPath = "/api/v1/member";

    // Update member data
    public final void updateMember(UserProfile userData, Function1<? super Boolean, Unit> closure) {

        // Create API client
        Retrofit client = new ApiClient().getClient();

        // Create service
        MemberService service = client.create(MemberService.class);

        // Create payload
        String playerName = userData.getPlayerName();
        // A null player name is sent as an empty string, so the request always carries a name
        // value.
        if(playerName == null) {
            playerName = "";
        }
        // Each flag starts at true and is overwritten only when preferences exist and that flag is
        // non-null. Checking for null first avoids the NullPointerException that unboxing a null
        // Boolean would throw. For example, preferences with onboarding false send false, while a
        // profile with no preferences object sends all nine flags as true.
        boolean onboarding = true;
        if(userData.getPreferences() != null && userData.getPreferences().getOnboarding() != null) {
            onboarding = userData.getPreferences().getOnboarding();
        }
        boolean yetToFollowHost = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToFollowHost() != null) {
            yetToFollowHost = userData.getPreferences().getYetToFollowHost();
        }
        boolean yetToSignUp = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToSignUp() != null) {
            yetToSignUp = userData.getPreferences().getYetToSignUp();
        }
        boolean yetToSpendCurrency = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToSpendCurrency() != null) {
            yetToSpendCurrency = userData.getPreferences().getYetToSpendCurrency();
        }
        // The same default-to-true rule repeats for every flag. A flag the profile never set is
        // therefore indistinguishable, on the wire, from one explicitly set to true.
        boolean yetToJoinBroadcast = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToJoinBroadcast() != null) {
            yetToJoinBroadcast = userData.getPreferences().getYetToJoinBroadcast();
        }
        boolean yetToSendMessage = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToSendMessage() != null) {
            yetToSendMessage = userData.getPreferences().getYetToSendMessage();
        }
        boolean yetToSubmitAnswer = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToSubmitAnswer() != null) {
            yetToSubmitAnswer = userData.getPreferences().getYetToSubmitAnswer();
        }
        boolean yetToScheduleSession = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToScheduleSession() != null) {
            yetToScheduleSession = userData.getPreferences().getYetToScheduleSession();
        }
        // The flags are passed to the call below by position, not by name. The order of arguments
        // in that call must match the service method's parameter order, or values land in the
        // wrong fields without any compile error.
        boolean yetToFollowProgramme = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToFollowProgramme() != null) {
            yetToFollowProgramme = userData.getPreferences().getYetToFollowProgramme();
        }

        // Perform remote operation
        service.updateMember(playerName, onboarding, yetToFollowHost, yetToSignUp, yetToSpendCurrency, yetToJoinBroadcast, yetToSendMessage, yetToSubmitAnswer, yetToScheduleSession, yetToFollowProgramme).enqueue(new MemberUpdateCallback(closure));
    }

    // Create member with profile data from player
    public final void createMember(UserProfile userData, Function1<? super Boolean, Unit> closure) {

        // Create API client
        Retrofit client = new ApiClient().getClient();

        // Create service
        MemberService service = client.create(MemberService.class);

        // Create payload
        String playerName = userData.getPlayerName();
        // As in updateMember, a null name becomes an empty string before the request is built.
        if(playerName == null) {
            playerName = "";
        }

        // User image url
        String imageUrl = "";
        // The image URL stays empty unless thumbs exist and their original URL is non-null. For
        // example, thumbs whose original is null still send an empty string, never null.
        ImageThumbs imageThumbs = userData.getImageThumbs();
        if (imageThumbs != null) {
            imageUrl = imageThumbs.getOriginal();
            if(imageUrl == null) {
                imageUrl = "";
            }
        }

        // Preferences
        boolean onboarding = true;
        // Preference defaults follow the same rule as updateMember: a missing preferences object
        // or a null flag is sent as true.
        if(userData.getPreferences() != null && userData.getPreferences().getOnboarding() != null) {
            onboarding = userData.getPreferences().getOnboarding();
        }
        boolean yetToFollowHost = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToFollowHost() != null) {
            yetToFollowHost = userData.getPreferences().getYetToFollowHost();
        }
        boolean yetToSignUp = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToSignUp() != null) {
            yetToSignUp = userData.getPreferences().getYetToSignUp();
        }
        boolean yetToSpendCurrency = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToSpendCurrency() != null) {
            yetToSpendCurrency = userData.getPreferences().getYetToSpendCurrency();
        }
        boolean yetToJoinBroadcast = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToJoinBroadcast() != null) {
            yetToJoinBroadcast = userData.getPreferences().getYetToJoinBroadcast();
        }
        boolean yetToSendMessage = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToSendMessage() != null) {
            yetToSendMessage = userData.getPreferences().getYetToSendMessage();
        }
        boolean yetToSubmitAnswer = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToSubmitAnswer() != null) {
            yetToSubmitAnswer = userData.getPreferences().getYetToSubmitAnswer();
        }
        boolean yetToScheduleSession = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToScheduleSession() != null) {
            yetToScheduleSession = userData.getPreferences().getYetToScheduleSession();
        }
        // createMember sends the image URL as the second argument, ahead of the nine flags, while
        // updateMember sends no image. Keep the two argument lists in step with their own service
        // methods when adding a flag.
        boolean yetToFollowProgramme = true;
        if(userData.getPreferences() != null && userData.getPreferences().getYetToFollowProgramme() != null) {
            yetToFollowProgramme = userData.getPreferences().getYetToFollowProgramme();
        }

        // Perform remote operation
        service.createMember(playerName, imageUrl, onboarding, yetToFollowHost, yetToSignUp, yetToSpendCurrency, yetToJoinBroadcast, yetToSendMessage, yetToSubmitAnswer, yetToScheduleSession, yetToFollowProgramme).enqueue(new MemberCreateCallback(closure));
    }

    // Fetch member
    public final void fetchMember(Function2<? super Boolean, ? super UserProfile, Unit> closure) {
        // Create API client
        Retrofit client = new ApiClient().getClient();

        // Create service
        MemberService service = client.create(MemberService.class);

        // Perform remote operation
        service.fetchMember().enqueue(new MemberFetchCallback(closure));
    }

    // Register device token
    public final void registerDevice(String token, AuthService.LoginPlatform platform, Function2<? super Boolean, ? super Boolean, Unit> closure) {
        // Create API client
        Retrofit client = new ApiClient().getClient();

        // Create service
        MemberService service = client.create(MemberService.class);

        // Register device
        service.registerDevice(token, platform.getValue()).enqueue(new DeviceRegistrationCallback(closure));
    }
}
