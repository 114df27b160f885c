package com.priretor.taqki;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import api.AuthService;
import api.MemberRepository;
import app.core.SessionManager;
import model.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() throws Exception {
        System.setProperty("taqki.api.url", server.ServerStandIn.start(0));
        AppHost.boot();
        new AuthService().registerPushToken(null, "", AuthService.LoginPlatform.NONE, (ok, created, code) -> kotlin.Unit.INSTANCE);
        AppHost.settle();
        new MemberRepository().createMember(new UserProfile(new JSONObject("{\"player_name\":\"Tester\",\"preferences\":{\"onboarding\":false}}")), ok -> kotlin.Unit.INSTANCE);
        AppHost.settle();
    }

    @After
    public void tearDown() {
        server.ServerStandIn.stop();
    }

    @Test
    public void explore() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        View home = Services.getSessionController().getView();
        for (int id : new int[]{R.id.sessionsRecyclerView, R.id.competitionsRecyclerView, R.id.hostsRecyclerView, R.id.programsRecyclerView}) {
            RecyclerView list = home.findViewById(id);
            System.out.println("list " + main.getResources().getResourceEntryName(id) + " count " + list.getAdapter().getItemCount() + " children " + list.getChildCount());
        }
        System.out.println("loading " + home.findViewById(R.id.loadingLayout).getVisibility());
        System.out.println("dialogs " + main.getSupportFragmentManager().getFragments());
    }
}
