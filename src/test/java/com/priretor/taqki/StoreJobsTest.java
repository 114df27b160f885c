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
public class StoreJobsTest {

    @Before
    public void setUp() throws Exception {
        System.setProperty("taqki.api.url", server.ServerStandIn.start(0));
        AppHost.boot();
        new AuthService().registerPushToken(null, "", AuthService.LoginPlatform.NONE, (ok, created, code) -> kotlin.Unit.INSTANCE);
        AppHost.settle();
        new MemberRepository().createMember(new UserProfile(new JSONObject("{\"player_name\":\"Tester\"}")), ok -> kotlin.Unit.INSTANCE);
        AppHost.settle();
        SessionManager.getInstance().fetchUser((ok, user) -> {
            SessionManager.getInstance().setUserData(user);
            return kotlin.Unit.INSTANCE;
        });
        AppHost.settle();
    }

    @After
    public void tearDown() {
        server.ServerStandIn.stop();
    }

    @Test
    public void storeTabShowsItemsAndChests() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle();
        main.findViewById(R.id.storeImageView).performClick();
        AppHost.settle();
        View store = Services.getStoreController().getView();
        System.out.println("amount " + ((TextView) store.findViewById(R.id.amountTextView)).getText());
        System.out.println("chests " + ((TextView) store.findViewById(R.id.chestsTextView)).getText());
        RecyclerView grid = store.findViewById(R.id.storeRecyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        System.out.println("rows " + grid.getAdapter().getItemCount() + " children " + grid.getChildCount());
    }
}
