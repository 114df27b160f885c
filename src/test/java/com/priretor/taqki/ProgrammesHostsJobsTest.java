/*
 * Runs the programmes list, programme details, hosts list and hosts onboarding screens under
 * Robolectric, against the server whose URL setUp puts in taqki.api.url, with a guest named Tester
 * signed in. Row helpers measure and lay out a screen's RecyclerView at 1000x2000 so that its
 * child views exist, then read or click a view inside one row. Paging is set off by a short smooth
 * scroll and refreshing by calling the SwipeRefreshLayout listener directly. Failures are made by
 * pointing the URL at port 1 or by dropping the server. AppHost.settle() follows each action
 * before its result is checked.
 */
package com.priretor.taqki;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import api.ProgrammeRepository;
import app.core.FirstLaunchTracker;
import app.core.SessionManager;
import app.dialog.FailureAlertDialogFragment;
import model.Broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgrammesHostsJobsTest {
    /**
     * Base URL of this test's server; retry() and the toggle tests put it back after offline().
     */
    private String api;

    @Before
    public void setUp() throws Exception {
        api = server.ServerStandIn.start(0);
        System.setProperty("taqki.api.url", api);
        AppHost.boot();
        // Every test starts with this guest session.
        AppHost.signInGuest("{\"player_name\":\"Tester\"}");
    }

    @After
    public void tearDown() {
        // taqki.api.url is left set; the next setUp overwrites it.
        server.ServerStandIn.stop();
    }

    /** Calls then fail as with no network: nothing listens on port 1. */
    private static void offline() {
        System.setProperty("taqki.api.url", "http://127.0.0.1:1");
    }

    /** The screen's one list, laid out so that its rows exist. */
    private static RecyclerView rows(Activity activity) {
        // Each screen names its list differently: hostsRecyclerView in HostsActivity, recyclerView
        // in ProgramsActivity, and rvHosts in any other, such as ProgramsDetailsActivity.
        RecyclerView list = activity.findViewById(activity instanceof HostsActivity ? R.id.hostsRecyclerView : activity instanceof ProgramsActivity ? R.id.recyclerView : R.id.rvHosts);
        // Without a measure and layout pass RecyclerView creates no child views, and getChildAt
        // would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static View row(Activity activity, int position, int view) {
        // position counts laid-out children, not adapter items.
        return rows(activity).getChildAt(position).findViewById(view);
    }

    private static int image(Activity activity, int position, int view) {
        // Gives the resource id the ImageView's drawable was made from, so tests compare it with
        // R.drawable ids.
        return shadowOf(((ImageView) row(activity, position, view)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity activity, int position, int view) {
        return ((TextView) row(activity, position, view)).getText().toString();
    }

    private static void tap(Activity activity, int position, int view) {
        row(activity, position, view).performClick();
    }

    /** The end of the list reached: the scroll listener runs on the change of scroll state. */
    private static void scrollToEnd(Activity activity) throws Exception {
        // The distance is small because only the change of scroll state matters; settling lets the
        // page request finish.
        rows(activity).smoothScrollBy(0, 100);
        AppHost.settle();
    }

    private static void swipe(Activity activity) throws Exception {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipeToRefreshLayout);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        AppHost.settle();
    }

    private static FailureAlertDialogFragment failureDialog(AppCompatActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only a DialogFragment whose dialog is showing counts, so a dismissed one still in
            // the manager is passed over; the one found is cast to FailureAlertDialogFragment.
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null && ((DialogFragment) fragment).getDialog().isShowing()) {
                return (FailureAlertDialogFragment) fragment;
            }
        }
        return null;
    }

    private void retry(AppCompatActivity activity) throws Exception {
        // The URL is put back before the click so that the retried load reaches the server.
        System.setProperty("taqki.api.url", api);
        // Throws NullPointerException when no dialog is showing.
        failureDialog(activity).getView().findViewById(AppResources.ViewIds.retryButton).performClick();
        AppHost.settle();
    }

    @Test
    public void programmesListPagesRefreshesAndOpensDetails() throws Exception {
        ProgramsActivity programs = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
        AppHost.settle();
        // The first page gives 3 rows; one scroll brings the adapter to 4, and a refresh drops it
        // back to the first page's 3.
        assertEquals(3, rows(programs).getChildCount());
        assertEquals("Evening Quiz", text(programs, 0, R.id.name));
        scrollToEnd(programs);
        assertEquals(4, rows(programs).getAdapter().getItemCount());
        swipe(programs);
        assertEquals(3, rows(programs).getAdapter().getItemCount());

        tap(programs, 1, R.id.relProgramDetails);
        Intent details = shadowOf(programs).getNextStartedActivity();
        assertEquals(ProgramsDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The tapped row's Broadcast goes to the details screen as the serializable extra data;
        // row 1 holds p2.
        assertEquals("p2", ((Broadcast) details.getSerializableExtra("data")).getIdentifier());
    }

    @Test
    public void pagesThatFailAreAskedForAgain() throws Exception {
        ProgramsActivity programs = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
        // 4 and 5 are the item counts once both pages are loaded, for programmes and for hosts.
        pageAfterAFailureAndPastTheLastPage(programs, 4);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostsActivity.class).putExtra("mode", "hosts list");
        pageAfterAFailureAndPastTheLastPage(Robolectric.buildActivity(HostsActivity.class, intent).setup().get(), 5);
    }

    /** A second page that failed once loads on a later scroll; past the last page, a refresh starts the paging over. */
    private void pageAfterAFailureAndPastTheLastPage(Activity list, int bothPages) throws Exception {
        // The port is kept so the server can be started again at the same URL after drop().
        int port = URI.create(api).getPort();
        AppHost.settle();
        // With the server dropped the second page fails; once it is back, the next scroll asks for
        // that page again and loads it.
        server.ServerStandIn.drop();
        scrollToEnd(list);
        server.ServerStandIn.start(port);
        scrollToEnd(list);
        assertEquals(bothPages, rows(list).getAdapter().getItemCount());
        // A scroll past the last page adds nothing; the refresh starts paging over, so one more
        // scroll loads the second page again and the count is bothPages, not more.
        scrollToEnd(list);
        swipe(list);
        scrollToEnd(list);
        assertEquals(bothPages, rows(list).getAdapter().getItemCount());
    }

    @Test
    public void programmeStarFollowsThenUnfollowsAndStaysOnFailure() throws Exception {
        ProgramsActivity programs = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
        AppHost.settle();
        assertEquals(R.drawable.program_non_favourite_star, image(programs, 0, R.id.starImageView));

        tap(programs, 0, R.id.starImageView); // addProgramme, 201
        AppHost.settle();
        assertEquals(R.drawable.program_favourite_star, image(programs, 0, R.id.starImageView));
        swipe(programs); // the server holds the follow
        assertEquals(R.drawable.program_favourite_star, image(programs, 0, R.id.starImageView));

        tap(programs, 0, R.id.starImageView); // deleteProgramme, 204
        AppHost.settle();
        assertEquals(R.drawable.program_non_favourite_star, image(programs, 0, R.id.starImageView));

        // Offline, the tap fails and the star stays unfilled.
        offline();
        tap(programs, 0, R.id.starImageView);
        AppHost.settle();
        assertEquals(R.drawable.program_non_favourite_star, image(programs, 0, R.id.starImageView));
    }

    @Test
    public void programmesLoadFailureShowsDialogWhoseRetryLoads() throws Exception {
        offline();
        ProgramsActivity programs = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
        AppHost.settle();
        // Offline from the start, the first load fails and the failure dialog shows.
        assertNotNull(failureDialog(programs));
        retry(programs);
        assertNull(failureDialog(programs));
        // After the retry the three first-page rows are laid out.
        assertEquals(3, rows(programs).getChildCount());
    }

    @Test
    public void programmeDetailsShowHostsWhoseFollowToggles() throws Exception {
        List<Broadcast> loaded = new ArrayList<>();
        // Programmes are fetched through the repository to get the Broadcast the details screen
        // takes as its data extra; the callback ignores the next value.
        new ProgrammeRepository().fetchProgrammes((ok, list, next) -> {
            loaded.addAll(list);
            return kotlin.Unit.INSTANCE;
        });
        AppHost.settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProgramsDetailsActivity.class).putExtra("data", loaded.get(0));
        ProgramsDetailsActivity details = Robolectric.buildActivity(ProgramsDetailsActivity.class, intent).setup().get();
        assertEquals("Evening Quiz", ((TextView) details.findViewById(R.id.nameTextView)).getText().toString());
        assertEquals("A trivia show every evening", ((TextView) details.findViewById(R.id.descriptionTextView)).getText().toString());
        // The details list shows two hosts; row 1 is Lina Farah, not yet followed.
        assertEquals(2, rows(details).getChildCount());
        assertEquals("Lina Farah", text(details, 1, R.id.name));
        assertEquals(R.drawable.host_ic_subscribe, image(details, 1, R.id.subscribeImageView));

        tap(details, 1, R.id.subscribeImageView); // followHost, 201
        AppHost.settle();
        assertEquals(R.drawable.host_ic_unsubscribe, image(details, 1, R.id.subscribeImageView));
        tap(details, 1, R.id.subscribeImageView); // unfollowHost, 204
        AppHost.settle();
        assertEquals(R.drawable.host_ic_subscribe, image(details, 1, R.id.subscribeImageView));

        // A toggle that fails leaves the host as it was, so the next tap asks for the same change.
        offline();
        tap(details, 1, R.id.subscribeImageView);
        AppHost.settle();
        System.setProperty("taqki.api.url", api);
        tap(details, 1, R.id.subscribeImageView); // followHost
        AppHost.settle();
        assertEquals(R.drawable.host_ic_unsubscribe, image(details, 1, R.id.subscribeImageView));
        // The same holds for a failed unfollow: the host stays followed, so the next tap sends the
        // unfollow.
        offline();
        tap(details, 1, R.id.subscribeImageView);
        AppHost.settle();
        System.setProperty("taqki.api.url", api);
        tap(details, 1, R.id.subscribeImageView); // unfollowHost
        AppHost.settle();
        assertEquals(R.drawable.host_ic_subscribe, image(details, 1, R.id.subscribeImageView));
    }

    @Test
    public void hostsOnboardingFollowsAtOnceAndDoneEndsOnboarding() throws Exception {
        // Marks a first launch so that the onboarding follow can clear it.
        FirstLaunchTracker.getInstance().setFirstLaunch(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostsActivity.class).putExtra("mode", "onboarding");
        HostsActivity hosts = Robolectric.buildActivity(HostsActivity.class, intent).setup().get();
        View panel = hosts.findViewById(R.id.onBoardingRelativeLayout);
        View done = hosts.findViewById(R.id.doneButton);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Done stays hidden while the onboarding panel shows; closing the panel swaps the two.
        assertEquals(View.INVISIBLE, done.getVisibility());
        AppHost.settle();
        // Once loading has settled the progress bar is hidden.
        assertEquals(View.INVISIBLE, hosts.findViewById(R.id.progressBar).getVisibility());
        assertEquals("Maya Haddad", text(hosts, 0, R.id.nameTextView));

        tap(hosts, 0, R.id.subscribeRelativeLayout);
        // The label changes at once on the tap, before the request settles.
        assertEquals("Unfollow", text(hosts, 0, R.id.subscribeTextView));
        assertFalse(FirstLaunchTracker.getInstance().isFirstLaunch()); // the onboarding follow event
        AppHost.settle();
        swipe(hosts); // cleared and reloaded: the server holds the follow
        assertEquals("Unfollow", text(hosts, 0, R.id.subscribeTextView));
        tap(hosts, 0, R.id.subscribeRelativeLayout);
        AppHost.settle();
        swipe(hosts);
        assertEquals("Follow", text(hosts, 0, R.id.subscribeTextView));

        hosts.findViewById(R.id.closeButton).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, done.getVisibility());
        done.performClick();
        AppHost.settle();
        assertTrue(hosts.isFinishing());
        // Done turns onboarding off in the user's preferences before the screen finishes.
        assertFalse(SessionManager.getInstance().getUserData().getPreferences().getOnboarding());
    }

    @Test
    public void hostsListModeLoadsAfterRetryPagesAndPutsBackAFailedToggle() throws Exception {
        offline();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostsActivity.class).putExtra("mode", "hosts list");
        HostsActivity hosts = Robolectric.buildActivity(HostsActivity.class, intent).setup().get();
        // In hosts list mode the onboarding panel and done button are GONE, not just invisible.
        assertEquals(View.GONE, hosts.findViewById(R.id.onBoardingRelativeLayout).getVisibility());
        assertEquals(View.GONE, hosts.findViewById(R.id.doneButton).getVisibility());
        AppHost.settle();
        assertNotNull(failureDialog(hosts));
        retry(hosts);
        assertNull(failureDialog(hosts));
        assertEquals(3, rows(hosts).getChildCount());
        scrollToEnd(hosts);
        // Three rows are laid out at first; a scroll loads the second page, for 5 hosts in all.
        assertEquals(5, rows(hosts).getAdapter().getItemCount());

        offline();
        tap(hosts, 0, R.id.subscribeRelativeLayout);
        // Offline, the label flips at once and is put back once the failed request settles.
        assertEquals("Unfollow", text(hosts, 0, R.id.subscribeTextView));
        AppHost.settle();
        assertEquals("Follow", text(hosts, 0, R.id.subscribeTextView));
    }

    @Test
    public void hostScreensAreRegisteredAndHostDetailsShowsItsLayout() throws Exception {
        for (Class<?> screen : new Class<?>[] {HostsActivity.class, HostDetailsActivity.class}) {
            // resolveActivity returns null for an activity that the manifest does not declare.
            assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(new Intent(RuntimeEnvironment.getApplication(), screen), 0));
        }
        HostDetailsActivity details = Robolectric.buildActivity(HostDetailsActivity.class).setup().get();
        // The content view holds a single child, the layout the screen set.
        assertEquals(1, ((android.view.ViewGroup) details.findViewById(android.R.id.content)).getChildCount());
    }
}
