package com.priretor.taqki;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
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
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;

import api.AuthService;
import api.MemberRepository;
import app.core.SessionManager;
import app.dialog.DailyAmountDialog;
import app.dialog.DailyDialog;
import app.dialog.FailureAlertDialogFragment;
import app.profile.HomeFragment;
import kotlin.Unit;
import model.Contest;
import model.Event;
import model.UserProfile;
import viewmodel.HomeViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the Home tab's carousels, taps, onboarding overlay, daily check-in, footer tabs and back. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * Preferences with onboarding off, so Home opens without the overlay, and
     * yet_to_schedule_session on, so a test can see it cleared.
     */
    private static final String SIGNED_UP = "{\"onboarding\":false,\"yet_to_schedule_session\":true}";
    /**
     * Set by start or by the tests that build the activity themselves; tearDown pauses, stops and
     * destroys it, so every test must leave one here.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View home;

    @Before
    public void setUp() throws Exception {
        System.setProperty("taqki.api.url", server.ServerStandIn.start(0));
        AppHost.boot();
        // The broadcast-open flag lives on HomeFragment's companion and outlasts a test, so it is
        // cleared here; the first tap in activeSessionOpensTheBroadcastOnce only starts a screen
        // when it is clear.
        HomeFragment.Companion.setBroadcastOpen(false);
        // Logs in a guest on platform NONE; the outcome is not checked here, and the tests that
        // follow fail if it did not succeed.
        new AuthService().login(null, "", AuthService.LoginPlatform.NONE, (ok, created, code) -> Unit.INSTANCE);
        AppHost.settle();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.ServerStandIn.stop();
    }

    /** Creates the signed-in guest's member through the app. */
    private static void createMember(String preferences) throws Exception {
        // Builds the profile from JSON with the name Tester and the given preferences, and creates
        // it on the server as the signed-in guest.
        new MemberRepository().createMember(new UserProfile(new JSONObject("{\"player_name\":\"Tester\",\"preferences\":" + preferences + "}")), ok -> Unit.INSTANCE);
        AppHost.settle();
    }

    /** Creates the member, then opens MainActivity on Home. */
    private void start(String preferences) throws Exception {
        createMember(preferences);
        // setup runs create, start and resume, so Home loads the member as the activity comes up.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        AppHost.settle();
        // Takes Home's view from Services once loading has settled; list and tap read from this
        // view.
        home = Services.getHomeFragment().getView();
    }

    private RecyclerView list(int id) {
        return home.findViewById(id);
    }

    /**
     * Scrolls first, then idles the main looper 100 ms so the target holder is bound;
     * findViewHolderForAdapterPosition gives null for an unbound position and the click would
     * throw.
     */
    private void tap(int listId, int position) throws Exception {
        list(listId).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list(listId).findViewHolderForAdapterPosition(position).itemView.performClick();
        AppHost.settle();
    }

    /** Brings the last session into view and starts a scroll, as a swipe to the end does. */
    private void swipeSessionsToTheEnd() throws Exception {
        // The jump alone only moves the list; the later one-pixel smooth scroll is what sends a
        // scroll event, and the tests expect paging to follow that event.
        RecyclerView sessions = list(R.id.sessionsRecyclerView);
        sessions.scrollToPosition(sessions.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        sessions.smoothScrollBy(1, 0);
        AppHost.settle();
    }

    /** Calls then fail as with no network. */
    private static void offline() throws Exception {
        // Binds a free port and closes it at once when the try block ends, so the URL names a
        // loopback port nothing listens on and every connection is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("taqki.api.url", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /**
     * Returns the first fragment of that type among MainActivity's top-level fragments, or null
     * when none is there; dialogs are found this way.
     */
    private <T extends Fragment> T shown(Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static UserProfile member() throws Exception {
        // A one-slot array lets the callback hand the fetched member out of the lambda; it stays
        // null if the callback never ran before settle returned.
        UserProfile[] member = new UserProfile[1];
        SessionManager.getInstance().fetchUser((ok, user) -> {
            member[0] = user;
            return Unit.INSTANCE;
        });
        AppHost.settle();
        return member[0];
    }

    @Test
    public void carouselsFillFromTheServer() throws Exception {
        start(SIGNED_UP);
        assertEquals(View.GONE, home.findViewById(R.id.loadingLayout).getVisibility());
        assertEquals(3, list(R.id.sessionsRecyclerView).getAdapter().getItemCount());
        assertEquals(2, list(R.id.competitionsRecyclerView).getAdapter().getItemCount());
        assertEquals(3, list(R.id.programsRecyclerView).getAdapter().getItemCount());
        // Hosts: the first page through the endless wrapper, the centred one full size, its neighbours scaled down.
        RecyclerView hosts = list(R.id.hostsRecyclerView);
        assertEquals(3, main.getHomeViewModel().getHostCount());
        // The endless wrapper reports Integer.MAX_VALUE items, so the real host count is read from
        // the view model instead.
        assertEquals(Integer.MAX_VALUE, hosts.getAdapter().getItemCount());
        View centre = hosts.getLayoutManager().findViewByPosition(((com.yarolegovich.discretescrollview.DiscreteScrollView) hosts).getCurrentItem());
        assertEquals("Maya Haddad", ((TextView) centre.findViewById(R.id.name)).getText().toString());
        assertEquals(1f, centre.getScaleX(), 0.01f);
        // A neighbour of the centred host is drawn at 0.8 scale.
        assertEquals(0.8f, hosts.getChildAt(0).getScaleX(), 0.01f);
        // With the sessions carousel at its last item, a hosts swipe loads the next page of hosts.
        swipeSessionsToTheEnd();
        swipeSessionsToTheEnd();
        hosts.smoothScrollBy(1, 0);
        AppHost.settle();
        // The hosts swipe adds the next host page, taking the count from 3 to 5, and the centred
        // host becomes the next one.
        assertEquals(5, main.getHomeViewModel().getHostCount());
        centre = hosts.getLayoutManager().findViewByPosition(((com.yarolegovich.discretescrollview.DiscreteScrollView) hosts).getCurrentItem());
        assertEquals("Karim Nasser", ((TextView) centre.findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void sessionsPageAtTheEndUntilNoNextLinkAndRefreshReloads() throws Exception {
        start(SIGNED_UP);
        swipeSessionsToTheEnd();
        // Reaching the end of three sessions loads the second page, making four.
        assertEquals(4, list(R.id.sessionsRecyclerView).getAdapter().getItemCount());
        // The second page has no next link: nothing more is asked for.
        swipeSessionsToTheEnd();
        assertEquals(4, list(R.id.sessionsRecyclerView).getAdapter().getItemCount());
        // Refresh drops the loaded pages back to the first three and lets the next swipe ask for
        // the second page again, which is why the count returns to 4.
        home.findViewById(R.id.refreshImageView).performClick();
        AppHost.settle();
        assertEquals(3, list(R.id.sessionsRecyclerView).getAdapter().getItemCount());
        swipeSessionsToTheEnd();
        assertEquals(4, list(R.id.sessionsRecyclerView).getAdapter().getItemCount());
    }

    @Test
    public void pagesThatFailAreAskedForAgain() throws Exception {
        start(SIGNED_UP);
        int port = URI.create(System.getProperty("taqki.api.url")).getPort();
        server.ServerStandIn.drop();
        swipeSessionsToTheEnd();
        server.ServerStandIn.start(port);
        swipeSessionsToTheEnd();
        // After the restart the same page is asked for and arrives, so a failure does not count as
        // the end of the list.
        assertEquals(4, list(R.id.sessionsRecyclerView).getAdapter().getItemCount());
        // Hosts, with the sessions carousel at its last item.
        swipeSessionsToTheEnd();
        RecyclerView hosts = list(R.id.hostsRecyclerView);
        server.ServerStandIn.drop();
        hosts.smoothScrollBy(1, 0);
        AppHost.settle();
        server.ServerStandIn.start(port);
        hosts.smoothScrollBy(1, 0);
        AppHost.settle();
        // A failed hosts page is likewise asked for again: 3 hosts plus the next page of 2 gives
        // 5.
        assertEquals(5, main.getHomeViewModel().getHostCount());
    }

    @Test
    public void failedLoadShowsTheFailureDialog() throws Exception {
        // Opens with the onboarding overlay up; while it is up no check-in dialog is shown, so no
        // other dialog is added.
        start("{\"onboarding\":true}");
        assertNull(shown(FailureAlertDialogFragment.class));
        offline();
        // notifySession reloads Home; offline, the reload fails and must add the failure dialog.
        SessionManager.getInstance().notifySession(main);
        AppHost.settle();
        assertTrue(shown(FailureAlertDialogFragment.class).isAdded());
    }

    @Test
    public void failedMemberFetchStillLoadsAndShowsTheFailure() throws Exception {
        // The member is created while online; going offline before the activity starts makes
        // Home's own fetch of the member fail.
        createMember(SIGNED_UP);
        offline();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        AppHost.settle();
        // Even after the failed fetch the loading layout must end up gone, next to the failure
        // dialog.
        assertEquals(View.GONE, Services.getHomeFragment().getView().findViewById(R.id.loadingLayout).getVisibility());
        assertTrue(shown(FailureAlertDialogFragment.class).isAdded());
    }

    @Test
    public void leavingHomeEarlyCrashesNothing() throws Exception {
        createMember(SIGNED_UP);
        // The stand-in answers under this lock, so the member arrives after Home is gone.
        synchronized (server.ServerStandIn.class) {
            // While the lock is held the activity goes through its whole life, so the member's
            // reply only arrives once Home is destroyed, and settle then runs that late callback.
            Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        }
        AppHost.settle();
        // Home left while its check-in dialog waits to close itself.
        start(SIGNED_UP);
        controller.pause().stop().destroy();
        // Six seconds is how long a check-in dialog waits before closing itself, so its close
        // falls after Home was destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Home left while the check-in loads.
        start(SIGNED_UP);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Holding the lock keeps the reload's replies back while the activity is paused, stopped
        // and destroyed.
        synchronized (server.ServerStandIn.class) {
            SessionManager.getInstance().notifySession(main);
            shadowOf(Looper.getMainLooper()).idle();
            controller.pause().stop().destroy();
        }
        AppHost.settle();
        // Home in the background while its check-in dialog waits to close itself.
        start(SIGNED_UP);
        // Saves instance state after stop, so the dialog's self-close falls in a window where the
        // fragment manager has saved its state.
        controller.pause().stop().saveInstanceState(new Bundle());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        controller.restart().resume();
        // Coming back, the check-in dialog that closed while in the background must not be shown
        // again.
        assertNull(shown(DailyDialog.class));
    }

    @Test
    public void activeSessionOpensTheBroadcastOnce() throws Exception {
        start(SIGNED_UP);
        tap(R.id.sessionsRecyclerView, 0);
        Intent broadcast = shadowOf(main).getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("s1", ((Contest) broadcast.getSerializableExtra("session")).getIdentifier());
        // A second tap starts nothing while the broadcast counts as open.
        tap(R.id.sessionsRecyclerView, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void inactiveSessionClearsYetToScheduleSessionAndOpensNothing() throws Exception {
        start(SIGNED_UP);
        // Session 2 is not active: nothing is started and the schedule flag is cleared.
        tap(R.id.sessionsRecyclerView, 2);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(SessionManager.getInstance().getUserData().getPreferences().getYetToScheduleSession());
        // The cleared flag is checked both in local user data and in a fresh fetch, so it must
        // have reached the server too.
        assertFalse(member().getPreferences().getYetToScheduleSession());
    }

    @Test
    public void competitionAndProgrammeTapsOpenTheirScreens() throws Exception {
        start(SIGNED_UP);
        tap(R.id.competitionsRecyclerView, 1);
        Intent leaderboard = shadowOf(main).getNextStartedActivity();
        assertEquals(NewLeaderboardActivity.class.getName(), leaderboard.getComponent().getClassName());
        // A competition tap starts the new leaderboard with source Competition and the tapped
        // event, here c2 at position 1.
        assertEquals("Competition", leaderboard.getStringExtra("source"));
        assertEquals("c2", ((Event) leaderboard.getSerializableExtra("competition")).getIdentifier());
        tap(R.id.programsRecyclerView, 0);
        assertEquals(ProgramsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onboardingOverlayClosesToTheFooterAndTheCheckIn() throws Exception {
        start("{\"onboarding\":true}");
        View overlay = home.findViewById(R.id.onBoardingLayout);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("100", ((TextView) home.findViewById(R.id.balanceTextView)).getText().toString());
        // While the overlay is up the footer is hidden and no check-in dialog is shown.
        assertEquals(View.GONE, main.findViewById(R.id.footerLayout).getVisibility());
        assertNull(shown(DailyDialog.class));
        home.findViewById(R.id.closeButton).performClick();
        AppHost.settle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.footerLayout).getVisibility());
        // Closing the overlay saves onboarding as false on the server, shows the footer and only
        // then opens the check-in dialog.
        assertFalse(member().getPreferences().getOnboarding());
        assertTrue(shown(DailyDialog.class).isAdded());
    }

    @Test
    public void dailyCheckInClaimsThePendingReward() throws Exception {
        start(SIGNED_UP);
        View daily = shown(DailyDialog.class).getView();
        assertTrue(((TextView) daily.findViewById(R.id.dailyAttendanceDayCountTextView)).getText().toString().contains("3"));
        RecyclerView rows = daily.findViewById(R.id.dailyRecyclerView);
        assertEquals(7, rows.getAdapter().getItemCount());
        // Rows read 1 to 7; the pending third one carries the header's day.
        assertEquals("3", ((TextView) rows.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.dayCheckInDayTextView)).getText().toString());
        daily.findViewById(R.id.dailySignInButton).performClick();
        AppHost.settle();
        assertNull(shown(DailyDialog.class));
        View amount = shown(DailyAmountDialog.class).getView();
        // Signing in swaps the day dialog for the amount dialog, which shows a reward of 30.
        assertEquals("30", ((TextView) amount.findViewById(R.id.rewardAmountTextView)).getText().toString());
        amount.findViewById(R.id.dailyClaimButton).performClick();
        AppHost.settle();
        assertNull(shown(DailyAmountDialog.class));
        // Claiming adds the 30 to the starting 100, so the first balance reads 130 on the server.
        assertEquals("130", member().getBalances().get(0).getAmount());
        // A later load that fails offers no reward from the earlier list.
        offline();
        SessionManager.getInstance().notifySession(main);
        AppHost.settle();
        assertNull(shown(DailyDialog.class));
    }

    @Test
    public void checkInDialogsCloseThemselvesAfterSixSeconds() throws Exception {
        start(SIGNED_UP);
        assertTrue(shown(DailyDialog.class).isAdded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shown(DailyDialog.class));
        // onSignIn goes straight to the amount dialog, which closes itself after six seconds too.
        Services.getHomeFragment().onSignIn();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(DailyAmountDialog.class).isAdded());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(shown(DailyAmountDialog.class));
    }

    @Test
    public void noPendingRewardShowsNoCheckIn() throws Exception {
        // Claims the pending day through the view model before Home opens, so the check-in has
        // nothing left to offer.
        new HomeViewModel().checkIn(() -> Unit.INSTANCE);
        AppHost.settle();
        start(SIGNED_UP);
        // The carousels still load as usual with no check-in shown.
        assertEquals(3, list(R.id.sessionsRecyclerView).getAdapter().getItemCount());
        assertNull(shown(DailyDialog.class));
    }

    @Test
    public void footerTabsSwitchPagesAndBackReturnsHome() throws Exception {
        start(SIGNED_UP);
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewPager);
        View profileTab = main.findViewById(R.id.profileImageView);
        View storeTab = main.findViewById(R.id.storeImageView);
        // Pages run profile 0, home 1, store 2; Home opens on 1 with no tab selected.
        assertEquals(1, pager.getCurrentItem());
        profileTab.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertTrue(profileTab.isSelected());
        storeTab.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(storeTab.isSelected() && !profileTab.isSelected());
        // Back from another page returns to Home and clears both tab selections without finishing.
        main.onBackPressed();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(storeTab.isSelected() || profileTab.isSelected());
        assertFalse(main.isFinishing());
        // Back on Home finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
