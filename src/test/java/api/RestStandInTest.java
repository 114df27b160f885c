/*
 * Robolectric tests that run the app's REST classes against a local HTTP server and read the
 * results through the Kotlin callbacks. start() publishes the server's URL in the taqki.api.url
 * system property. Requests finish asynchronously, so each test calls AppHost.settle() before
 * asserting on values captured in an AtomicReference or a list. stop() shuts the server down and
 * nulls the stored token and session user, so one test's sign-in does not carry into the next.
 */
package api;

import com.priretor.taqki.AppHost;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.core.SessionManager;
import app.core.TokenStore;
import kotlin.Unit;
import model.Broadcast;
import model.Contest;
import model.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Issue 3: the app's own REST classes reach the server stand-in and parse its answers. */
@RunWith(RobolectricTestRunner.class)
public class RestStandInTest {

    @Before
    public void start() throws Exception {
        // boot() supplies the device id and the manifest's content providers before any service is
        // used.
        AppHost.boot();
        System.setProperty("taqki.api.url", server.ServerStandIn.start(0));
    }

    @After
    public void stop() {
        server.ServerStandIn.stop();
        // Static state outlives the test in Robolectric's shared sandbox.
        TokenStore.getInstance().setToken(null);
        SessionManager.getInstance().setUserData(null);
    }

    @Test
    public void guestLoginThenFetchMember() throws Exception {
        AtomicReference<Integer> code = new AtomicReference<>();
        // A null token, an empty string and platform NONE sign in as a guest, the same call
        // AppHost.signInGuest makes.
        new AuthService().login(null, "", AuthService.LoginPlatform.NONE, (success, created, status) -> {
            code.set(status);
            return Unit.INSTANCE;
        });
        AppHost.settle();
        // The third callback argument is the HTTP status, and 201 is what the server answers for
        // this guest login.
        assertEquals(Integer.valueOf(201), code.get());
        // A successful login leaves an access token in TokenStore; the member fetch that follows
        // runs in that signed-in state.
        assertNotNull(TokenStore.getInstance().getToken().getAccessToken());

        AtomicReference<UserProfile> member = new AtomicReference<>();
        new MemberRepository().fetchMember((success, user) -> {
            member.set(user);
            return Unit.INSTANCE;
        });
        AppHost.settle();
        // The server's guest member has username member1 and still has yetToSignUp set.
        assertEquals("member1", member.get().getUsername());
        assertEquals(Boolean.TRUE, member.get().getPreferences().getYetToSignUp());
    }

    @Test
    public void refusedCompetitionsReportFalse() throws Exception {
        AtomicReference<Boolean> result = new AtomicReference<>();
        // Not signed in: the server answers 401.
        new CompetitionService().fetchCompetitions((success, list, next) -> {
            result.set(success);
            return Unit.INSTANCE;
        });
        AppHost.settle();
        // No login happened in this test, and stop() nulled any earlier token. Boolean.FALSE
        // rather than null also proves the callback ran, because a callback that never fired would
        // leave the reference null.
        assertEquals(Boolean.FALSE, result.get());
    }

    @Test
    public void refusalsAndBodiesWithoutTheirDataReportFalse() throws Exception {
        // One flag per call. The final check expects exactly 15 falses, so every call below must
        // report back exactly once.
        List<Boolean> results = new ArrayList<>();
        // Built from the smallest JSON this test gives Broadcast: an identifier and empty hosts
        // and imageThumbs. The add and delete below use it.
        Broadcast programme = new Broadcast(new JSONObject("{\"identifier\":\"p1\",\"hosts\":[],\"imageThumbs\":{}}"));
        // Not signed in: the server refuses these with 401.
        new ProgrammeRepository().addProgramme(programme, ok -> { results.add(ok); return Unit.INSTANCE; });
        new ProgrammeRepository().deleteProgramme(programme, ok -> { results.add(ok); return Unit.INSTANCE; });
        new PurchaseService().fetchPurchases((ok, list) -> { results.add(ok); return Unit.INSTANCE; });
        AppHost.settle();
        // A network that answers every address with its own sign-in page.
        String[] body = {"<html>Sign in to this network</html>"};
        // portal() repoints taqki.api.url at itself, so every later call in this test reaches the
        // portal instead of the server from start().
        HttpServer portal = AppHost.portal(body);
        // Read after portal(), so url is the portal's address, used to build the next-page URLs
        // further down.
        String url = System.getProperty("taqki.api.url");
        // Each of the nine calls from here gets status 200 with an HTML body, yet each must report
        // false.
        new AuthService().login(null, "", AuthService.LoginPlatform.NONE, (ok, created, code) -> { results.add(ok); return Unit.INSTANCE; });
        new AuthService().refreshSession("refresh", ok -> { results.add(ok); return Unit.INSTANCE; });
        new MemberRepository().registerDevice("token", AuthService.LoginPlatform.FACEBOOK, (ok, taken) -> { results.add(ok); return Unit.INSTANCE; });
        new SessionRepository().fetchSessions((ok, list, next) -> { results.add(ok); return Unit.INSTANCE; });
        new HostService().fetchHosts((ok, list, next) -> { results.add(ok); return Unit.INSTANCE; });
        new LeaderboardService().getLeaderboard("p1", (ok, list) -> { results.add(ok); return Unit.INSTANCE; });
        new LeaderboardService().getLeaderboardWithRewards("p1", (ok, list, ranks) -> { results.add(ok); return Unit.INSTANCE; });
        new ProgramService().fetchDailyRewards((ok, list) -> { results.add(ok); return Unit.INSTANCE; });
        new PurchaseService().fetchPurchases((ok, list) -> { results.add(ok); return Unit.INSTANCE; });
        // The portal reads body[0] on every request, so all nine HTML calls must be answered here
        // before the body is swapped to "{}" below.
        AppHost.settle();
        // JSON without the data asked for: a page of sessions is empty, the rest fail.
        body[0] = "{}";
        AtomicReference<ArrayList<Contest>> sessions = new AtomicReference<>();
        // This call is not added to results. Its list is captured instead, and the last assertion
        // expects an empty list rather than null, so this callback must run with an empty page.
        new SessionRepository().fetchNextSessions(url + "/next", (ok, list, next) -> { sessions.set(list); return Unit.INSTANCE; });
        new CompetitionService().fetchCompetitions((ok, list, next) -> { results.add(ok); return Unit.INSTANCE; });
        new ProgrammeRepository().fetchProgrammes((ok, list, next) -> { results.add(ok); return Unit.INSTANCE; });
        new ProgrammeRepository().fetchNextProgrammes(url + "/next", (ok, list, next) -> { results.add(ok); return Unit.INSTANCE; });
        AppHost.settle();
        // stop(0) closes the portal at once, without waiting for open exchanges.
        portal.stop(0);
        // 3 refusals, plus 9 HTML answers, plus 3 empty JSON answers, gives 15.
        assertEquals(Collections.nCopies(15, false), results);
        assertEquals(0, sessions.get().size());
    }
}
