package api;

import com.priretor.taqki.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import app.core.SessionManager;
import app.core.TokenStore;
import kotlin.Unit;
import model.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Issue 3: the app's own REST classes reach the server stand-in and parse its answers. */
@RunWith(RobolectricTestRunner.class)
public class RestStandInTest {

    @Before
    public void start() throws Exception {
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
        new AuthService().registerPushToken(null, "", AuthService.LoginPlatform.NONE, (success, created, status) -> {
            code.set(status);
            return Unit.INSTANCE;
        });
        AppHost.settle();
        assertEquals(Integer.valueOf(201), code.get());
        assertNotNull(TokenStore.getInstance().getToken().getAccessToken());

        AtomicReference<UserProfile> member = new AtomicReference<>();
        new MemberRepository().fetchMember((success, user) -> {
            member.set(user);
            return Unit.INSTANCE;
        });
        AppHost.settle();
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
        assertEquals(Boolean.FALSE, result.get());
    }
}
