/*
 * Robolectric tests of the store tab and of chests against a local server. Before each test the
 * server URL is set, a guest is signed in and the user is fetched into SessionManager.
 * MainActivity is then opened on the store tab, and store keeps that tab's root view. The checks
 * rest on server figures of a balance of 100, 2 chests and 50 per chest. Purchases go through
 * BillingClient, whose flow pays nothing until deliverPurchaseForTest.
 */
package com.priretor.taqki;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.core.SessionManager;
import kotlin.Unit;
import viewmodel.ChestsViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the store tab, purchases through the billing stand-in, and chests. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {
    private ActivityController<MainActivity> main;
    /**
     * This view is read once after the tab opens, and later checks go through the same view, so
     * refreshes must update it in place.
     */
    private View store;

    @Before
    public void signInAndOpenStore() throws Exception {
        System.setProperty("taqki.api.url", server.ServerStandIn.start(0));
        AppHost.boot();
        AppHost.signInGuest("{\"player_name\":\"Tester\"}");
        storeUser();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle();
        main.get().findViewById(R.id.storeImageView).performClick();
        AppHost.settle();
        store = Services.getStoreFragment().getView();
    }

    @After
    public void tearDown() {
        server.ServerStandIn.stop();
    }

    /**
     * Fetches the user from the server and stores it in SessionManager, and settle lets the
     * callback run before balance() reads it. The callback returns Unit.INSTANCE because it is a
     * Kotlin function type.
     */
    private static void storeUser() throws InterruptedException {
        SessionManager.getInstance().fetchUser((ok, user) -> {
            SessionManager.getInstance().setUserData(user);
            return Unit.INSTANCE;
        });
        AppHost.settle();
    }

    /**
     * Reads the first balance of the stored user, so it changes only when a new user is stored,
     * not when only the server changes.
     */
    private static String balance() {
        return SessionManager.getInstance().getUserData().getBalances().get(0).getAmount();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void storeTabShowsBalanceChestsAndPricedItems() {
        assertEquals("100", text(store, R.id.amountTextView));
        assertEquals("2", text(store, R.id.chestsTextView));
        assertTrue(store.findViewById(R.id.openChestLayout).isEnabled());
        RecyclerView grid = store.findViewById(R.id.storeRecyclerView);
        // measure(0, 0) passes UNSPECIFIED specs, and layout gives a 1000 by 2000 box. Without a
        // layout pass the RecyclerView has no child views and getChildCount would be 0.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        assertEquals(3, grid.getChildCount());
        // The price BillingClient here builds is "$", then 0 to 19 from the SKU's hash, then
        // ".99".
        assertTrue(text(grid.getChildAt(0), R.id.itemPriceTextView).matches("\\$\\d+\\.99"));
    }

    @Test
    public void swipeSyncsTheAccount() throws Exception {
        // Opening a chest straight through ChestsViewModel changes the account on the server only.
        // The stored balance stays 100 until the refresh, and then reads 150: 100 plus the 50 one
        // chest gives.
        new ChestsViewModel().openChest((ok, amount) -> Unit.INSTANCE);
        AppHost.settle();
        assertEquals("100", balance());
        // The pull ends in a view animation that Robolectric never finishes, so the listener the
        // fragment set runs directly.
        SwipeRefreshLayout swipe = store.findViewById(R.id.swipeToRefreshLayout);
        // This throws NoSuchFieldException if the support library's SwipeRefreshLayout names the
        // field differently.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppHost.settle();
        assertEquals("150", balance());
    }

    @Test
    public void purchaseCreditsOnlyADeliveredPurchase() throws Exception {
        RecyclerView grid = store.findViewById(R.id.storeRecyclerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        // Tapping the first item starts a billing flow, which BillingClient here answers as
        // cancelled, so the refetched balance must still be 100.
        grid.getChildAt(0).findViewById(R.id.parentLayout).performClick();
        AppHost.settle();
        storeUser();
        assertEquals("100", balance());

        // The purchase goes to the listener of the latest BillingClient built; with none built it
        // would throw NullPointerException. 600 is 100 plus the 500 from this purchase.
        BillingClient.deliverPurchaseForTest("coins_500");
        AppHost.settle(); // the check on the server
        AppHost.settle(); // then the member's new balance
        assertEquals("600", balance());
    }

    @Test
    public void chestsOpenOneByOneUntilNoneLeft() throws Exception {
        store.findViewById(R.id.openChestLayout).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // The count travels as a String extra, not an int.
        assertEquals("2", intent.getStringExtra("chests"));
        ChestsActivity chests = Robolectric.buildActivity(ChestsActivity.class, intent).setup().get();
        View open = chests.findViewById(R.id.openChestLayout);

        // First open: 2 chests become 1, the reward of 50 is shown, and the button offers another
        // chest.
        open.performClick();
        AppHost.settle();
        assertEquals("1", text(chests.getWindow().getDecorView(), R.id.chestsTextView));
        assertEquals("50", text(chests.getWindow().getDecorView(), R.id.rewardTextView));
        assertEquals(View.VISIBLE, chests.findViewById(R.id.rewardLayout).getVisibility());
        assertEquals(chests.getString(R.string.chest_open_another_chest), text(chests.getWindow().getDecorView(), R.id.openChestTextView));

        open.performClick();
        AppHost.settle();
        assertEquals("0", text(chests.getWindow().getDecorView(), R.id.chestsTextView));
        assertEquals(chests.getString(R.string.chest_play), text(chests.getWindow().getDecorView(), R.id.openChestTextView));

        // With 0 left, a click finishes the activity; the check needs no settle before it.
        open.performClick();
        assertTrue(chests.isFinishing());

        // Pausing and resuming main refreshes the store to 0 chests and a disabled open button.
        // 200 is 100 plus two rewards of 50.
        main.pause().resume();
        AppHost.settle();
        assertEquals("0", text(store, R.id.chestsTextView));
        assertFalse(store.findViewById(R.id.openChestLayout).isEnabled());
        storeUser();
        assertEquals("200", balance());
    }

    @Test
    public void failedOpenShowsTheChestClosedAndDoneFinishes() throws Exception {
        // The server has 2 chests; the third open is refused.
        ChestsActivity chests = Robolectric.buildActivity(ChestsActivity.class,
                new Intent(main.get(), ChestsActivity.class).putExtra("chests", "3")).setup().get();
        View open = chests.findViewById(R.id.openChestLayout);
        // With the extra "3", the opens go from 3 to 2 to 1, and the third is refused. So the
        // count stays 1, the reward layout is hidden again, and the button is left enabled.
        for (int i = 0; i < 3; i++) {
            open.performClick();
            AppHost.settle();
        }
        assertEquals("1", text(chests.getWindow().getDecorView(), R.id.chestsTextView));
        assertEquals(View.INVISIBLE, chests.findViewById(R.id.rewardLayout).getVisibility());
        assertTrue(open.isEnabled());

        chests.findViewById(R.id.doneButton).performClick();
        assertTrue(chests.isFinishing());
    }

    @Test
    public void openAnsweredWithAPageNotJsonLeavesTheChestClosed() throws Exception {
        ChestsActivity chests = Robolectric.buildActivity(ChestsActivity.class,
                new Intent(main.get(), ChestsActivity.class).putExtra("chests", "2")).setup().get();
        // A network that answers every address with its own sign-in page.
        HttpServer portal = AppHost.portal(new String[] {"<html>Sign in to this network</html>"});
        View open = chests.findViewById(R.id.openChestLayout);
        open.performClick();
        AppHost.settle();
        // The portal is stopped only after the settle, so the open had the HTML page as its
        // answer. The count still at 2 and the hidden reward show the open changed nothing.
        portal.stop(0);
        assertEquals("2", text(chests.getWindow().getDecorView(), R.id.chestsTextView));
        assertEquals(View.INVISIBLE, chests.findViewById(R.id.rewardLayout).getVisibility());
        assertTrue(open.isEnabled());
    }
}
