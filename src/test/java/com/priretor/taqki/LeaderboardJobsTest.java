package com.priretor.taqki;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import api.AuthService;
import api.CompetitionService;
import api.MemberRepository;
import api.SessionRepository;
import app.core.SessionManager;
import app.profile.HomeFragment;
import model.Contest;
import model.Event;
import model.UserProfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: the programme leaderboard, the competition leaderboard with details, the live game leaderboard. */
@RunWith(RobolectricTestRunner.class)
public class LeaderboardJobsTest {

    @Before
    public void setUp() throws Exception {
        System.setProperty("taqki.api.url", server.ServerStandIn.start(0));
        AppHost.boot();
        // Reset before each test, since score writes to the shared database instance the screens
        // read.
        FirebaseDatabase.resetForTest();
        // Clears the static broadcast-open flag on HomeFragment's companion, which outlasts a
        // single test.
        HomeFragment.Companion.setBroadcastOpen(false);
        signIn();
        new MemberRepository().createMember(new UserProfile(new JSONObject("{\"player_name\":\"Tester\"}")), ok -> kotlin.Unit.INSTANCE);
        AppHost.settle();
        // Keeps the fetched member as the current user; the username read in
        // broadcastLeaderboardFollowsTheGameServer and the name changed in
        // memberOnTopKeepsTheSecondPlaceRow come from it.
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

    private static void signIn() throws Exception {
        new AuthService().login(null, "", AuthService.LoginPlatform.NONE, (ok, created, code) -> kotlin.Unit.INSTANCE);
        AppHost.settle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the item view bound at a position; throws when the position is not bound.
     */
    private static View row(View root, int list, int position) {
        RecyclerView recycler = root.findViewById(list);
        // Measures and lays the list out at 2000 by 2000 by hand, so boards of up to nine rows are
        // bound without waiting for a frame.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 2000, 2000);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(View root, int list) {
        return ((RecyclerView) root.findViewById(list)).getAdapter().getItemCount();
    }

    private static int image(View row, int id) {
        // Robolectric's drawable shadow records the resource id the drawable was created from, so
        // the image can be compared with an R.drawable id.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    // Job 1: the programme board of programme 0 (the server answers its top 10 and the member's own entry).
    @Test
    public void programmeLeaderboardShowsWinnerOwnRowAndStarredRows() throws Exception {
        // The activity must resolve through the package manager, so it has to be declared in the
        // manifest.
        assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(new Intent(RuntimeEnvironment.getApplication(), LeaderBoardActivity.class), 0));
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();
        AppHost.settle();
        View board = activity.findViewById(R.id.swipeToRefreshLayout);
        // Three programmes appear in the avatar row on top.
        assertEquals(3, count(board, R.id.programsRecyclerView));
        assertEquals("Nour", text(board, R.id.winnerNameTextView));
        assertEquals("980", text(board, R.id.winnerPointsTextView));
        assertTrue(board.findViewById(R.id.relUserLeaderboard).isShown());
        assertEquals("42", text(board, R.id.rankTextView));
        assertEquals("Tester", text(board, R.id.nameTextView));
        // Of the server's 11 entries the winner goes on top and the member's own entry into its
        // own row, leaving 11 - 1 - 1 = 9 list rows.
        assertEquals(9, count(board, R.id.leaderboardRecyclerView));
        // List row 0 is second place, with the second-place star; row 1 has the third star and row
        // 2 has its star hidden.
        View second = row(board, R.id.leaderboardRecyclerView, 0);
        assertEquals("Ali", text(second, R.id.nameTextView));
        assertEquals(R.drawable.leaderboard_second_star, image(second, R.id.starImageView));
        assertEquals(R.drawable.leaderboard_ic_third_star, image(row(board, R.id.leaderboardRecyclerView, 1), R.id.starImageView));
        assertEquals(View.INVISIBLE, row(board, R.id.leaderboardRecyclerView, 2).findViewById(R.id.starImageView).getVisibility());

        // a swipe clears the board and loads it again
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) board;
        // The refresh listener is private in SwipeRefreshLayout, so it is read by reflection and
        // called as a swipe would call it; the field name belongs to the support library.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The board is emptied at once, before the reload's reply arrives.
        assertEquals(0, count(board, R.id.leaderboardRecyclerView));
        AppHost.settle();
        assertEquals(9, count(board, R.id.leaderboardRecyclerView));
        assertEquals("Nour", text(board, R.id.winnerNameTextView));
    }

    // Job 1, tapping an avatar; the 11-entries rule: a board of fewer entries shows no own row.
    @Test
    public void avatarTapLoadsThatProgrammesBoardAndFewerEntriesHideOwnRow() throws Exception {
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();
        AppHost.settle();
        View board = activity.findViewById(R.id.swipeToRefreshLayout);
        // Taps the third programme's avatar, whose board has a different winner.
        row(board, R.id.programsRecyclerView, 2).findViewById(R.id.parentLayout).performClick();
        AppHost.settle();
        assertEquals("Samir", text(board, R.id.winnerNameTextView));
        // This board has fewer than 11 entries, so the own row stays GONE and the member is listed
        // as the third row instead.
        assertEquals(View.GONE, board.findViewById(R.id.relUserLeaderboard).getVisibility());
        assertEquals(3, count(board, R.id.leaderboardRecyclerView));
        assertEquals("Tester", text(row(board, R.id.leaderboardRecyclerView, 2), R.id.nameTextView));
    }

    // Job 1, the failure dialog and its retry.
    @Test
    public void failedProgrammesShowTheFailureDialogWhoseRetryLoadsTheBoard() throws Exception {
        server.ServerStandIn.stop();
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();
        AppHost.settle();
        DialogFragment dialog = null;
        // Keeps the last DialogFragment the manager holds; the loop leaves null when there is
        // none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment) dialog = (DialogFragment) fragment;
        }
        assertTrue(dialog.getDialog().isShowing());
        System.setProperty("taqki.api.url", server.ServerStandIn.start(0));
        signIn();
        dialog.getView().findViewById(R.id.retryButton).performClick();
        AppHost.settle();
        // Retry removes the dialog and loads the board with its winner.
        assertFalse(dialog.isAdded());
        assertEquals("Nour", text(activity.findViewById(R.id.swipeToRefreshLayout), R.id.winnerNameTextView));
    }

    // Job 1: the member leads the board, so the server's 11 entries start with their own entry.
    @Test
    public void memberOnTopKeepsTheSecondPlaceRow() throws Exception {
        // Renaming the current user to the leader's username makes the server's first entry the
        // member's own.
        SessionManager.getInstance().getUserData().setUsername("nour");
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();
        AppHost.settle();
        View board = activity.findViewById(R.id.swipeToRefreshLayout);
        assertEquals("Nour", text(board, R.id.winnerNameTextView));
        // The own row shows rank 1, and list row 0 still holds the second-place entry.
        assertEquals("1", text(board, R.id.rankTextView));
        assertEquals("Ali", text(row(board, R.id.leaderboardRecyclerView, 0), R.id.nameTextView));
    }

    // Job 1: a board that fails to load after an avatar tap clears the winner shown before.
    @Test
    public void failedBoardAfterAvatarTapHidesTheOldWinner() throws Exception {
        LeaderBoardActivity activity = Robolectric.buildActivity(LeaderBoardActivity.class).setup().get();
        AppHost.settle();
        View board = activity.findViewById(R.id.swipeToRefreshLayout);
        // Points the API at loopback port 1 so the next board load fails, as the assertions
        // expect.
        System.setProperty("taqki.api.url", "http://127.0.0.1:1");
        row(board, R.id.programsRecyclerView, 1).findViewById(R.id.parentLayout).performClick();
        AppHost.settle();
        // The old winner is hidden as INVISIBLE and the list is emptied.
        assertEquals(View.INVISIBLE, board.findViewById(R.id.relWinner).getVisibility());
        assertEquals(0, count(board, R.id.leaderboardRecyclerView));
    }

    // Job 1: leaving the screen while its board is still loading.
    @Test
    public void leavingWhileTheBoardLoadsIsQuiet() throws Exception {
        // The activity is torn down before its board arrives; the test passes if settle runs the
        // late callback without an exception.
        Robolectric.buildActivity(LeaderBoardActivity.class).setup().pause().stop().destroy();
        AppHost.settle();
    }

    // Job 2: a competition from Home's list; podium with chests by rank, rows, details fragment, a session, back.
    @Test
    public void competitionLeaderboardWithDetails() throws Exception {
        // Loads competitions through the service, as Home's list does, and passes the first one as
        // the extra.
        ArrayList<Event> events = new ArrayList<>();
        new CompetitionService().fetchCompetitions((ok, list, next) -> { events.addAll(list); return kotlin.Unit.INSTANCE; });
        AppHost.settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLeaderboardActivity.class);
        intent.putExtra("source", "Competition");
        intent.putExtra("competition", events.get(0));
        NewLeaderboardActivity activity = Robolectric.buildActivity(NewLeaderboardActivity.class, intent).setup().get();
        AppHost.settle();
        View screen = activity.getWindow().getDecorView();
        assertEquals("Quiz Cup", text(screen, R.id.competitionNameTextView));
        // The podium shows the top three in place order.
        assertEquals("Nour Ali Huda", text(screen, R.id.firstNameTextView) + " " + text(screen, R.id.secondNameTextView) + " " + text(screen, R.id.thirdNameTextView));
        assertEquals("980", text(screen, R.id.firstPointsTextView));
        // Each podium place shows its own chest reward.
        assertEquals("1000 500 250", text(screen, R.id.firstChestReward) + " " + text(screen, R.id.secondChestReward) + " " + text(screen, R.id.thirdChestReward));
        // The list holds eight rows, ending in the member's own entry.
        assertEquals(8, count(screen, R.id.recyclerView));
        assertEquals("100", text(row(screen, R.id.recyclerView, 0), R.id.chestRewardTextView));
        // Row 2 is past the rewarded places and its chest is hidden.
        assertEquals(View.INVISIBLE, row(screen, R.id.recyclerView, 2).findViewById(R.id.chestLayout).getVisibility());
        // The last row carries the member's rank 42 from the server.
        assertEquals("42 Tester", text(row(screen, R.id.recyclerView, 7), R.id.rankTextView) + " " + text(row(screen, R.id.recyclerView, 7), R.id.nameTextView));

        // Tapping the header adds the details fragment into the container.
        activity.findViewById(R.id.topRelativeLayout).performClick();
        AppHost.settle();
        Fragment details = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        View view = details.getView();
        assertEquals("Trivia sessions of the week", text(view, R.id.descriptionTextView));
        assertEquals("1000", text(view, R.id.firstChestRewardTextView));
        assertEquals("Huda", text(view, R.id.thirdRankTextView));
        assertEquals(2, count(view, R.id.sessionsRecyclerView));
        // A session inside the details starts BroadcastActivity with that session.
        row(view, R.id.sessionsRecyclerView, 0).findViewById(R.id.parentLayout).performClick();
        Intent broadcast = shadowOf(activity).getNextStartedActivity();
        assertEquals(BroadcastActivity.class.getName(), broadcast.getComponent().getClassName());
        assertEquals("s1", ((Contest) broadcast.getSerializableExtra("session")).getIdentifier());

        // The first back pops the details fragment without finishing; the second finishes the
        // activity.
        activity.onBackPressed();
        AppHost.settle();
        assertFalse(details.isAdded());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Job 2, the header dates: today and tomorrow get their labels.
    @Test
    public void competitionDatesSayTodayAndTomorrow() throws Exception {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The date is built from ShadowSystem's clock, the one the app reads, so today means the
        // same day to both.
        Calendar noon = Calendar.getInstance();
        noon.setTimeInMillis(ShadowSystem.currentTimeMillis()); // the app's clock
        // Noon keeps a shift of a whole hour, such as a daylight-saving change within the added 24
        // hours, from carrying either date across midnight.
        noon.set(Calendar.HOUR_OF_DAY, 12);
        JSONObject json = new JSONObject().put("identifier", "c1").put("name", "Quiz Cup").put("sessions", new JSONArray())
                .put("start_date", iso.format(noon.getTime())).put("end_date", iso.format(new Date(noon.getTimeInMillis() + 24 * 3600 * 1000L)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLeaderboardActivity.class);
        intent.putExtra("source", "Competition");
        intent.putExtra("competition", new Event(json));
        NewLeaderboardActivity activity = Robolectric.buildActivity(NewLeaderboardActivity.class, intent).setup().get();
        // The labels start with a space, and the time follows the word at.
        assertTrue(text(activity.getWindow().getDecorView(), R.id.startDateTextView).startsWith(" Today at "));
        assertTrue(text(activity.getWindow().getDecorView(), R.id.endDateTextView).startsWith(" Tomorrow at "));
    }

    /** What the game server writes for one player under the session's game/leaderboard. */
    private static void score(String uid, String name, long score, int position, String change) {
        // The rank holds position and change; change picks the up, down or same icon on the row.
        Map<String, Object> rank = new HashMap<>();
        rank.put("position", position);
        rank.put("change", change);
        Map<String, Object> entry = new HashMap<>();
        entry.put("score", score);
        entry.put("display_name", name);
        entry.put("image_url", "");
        entry.put("user_id", uid);
        entry.put("rank", rank);
        // Each call replaces that player's whole entry.
        FirebaseDatabase.getInstance().getReference("/sessions/s1/game/leaderboard/" + uid).setValue((Object) entry);
    }

    // Job 3: the live game board of a session; the user below the podium, then on it.
    @Test
    public void broadcastLeaderboardFollowsTheGameServer() throws Exception {
        ArrayList<Contest> sessions = new ArrayList<>();
        new SessionRepository().fetchSessions((ok, list, next) -> { sessions.addAll(list); return kotlin.Unit.INSTANCE; });
        AppHost.settle();
        // The member's own entry is keyed by their username, so the screen can pick it out as
        // theirs.
        String me = SessionManager.getInstance().getUserData().getUsername();
        score("u1", "Nour", 90, 1, "Same");
        score("u2", "Ali", 80, 2, "Up");
        score("u3", "Huda", 70, 3, "Down");
        score("u4", "Rami", 60, 4, "Up");
        score(me, "Tester", 50, 5, "Down");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLeaderboardActivity.class);
        intent.putExtra("source", "Broadcast");
        intent.putExtra("session", sessions.get(0));
        // source Broadcast with the session extra opens the live board of that session.
        NewLeaderboardActivity activity = Robolectric.buildActivity(NewLeaderboardActivity.class, intent).setup().get();
        AppHost.settle();
        View screen = activity.getWindow().getDecorView();
        // The live board has no competition header and no chests.
        assertEquals(View.GONE, screen.findViewById(R.id.topRelativeLayout).getVisibility());
        assertEquals("Nour Ali Huda", text(screen, R.id.firstNameTextView) + " " + text(screen, R.id.secondNameTextView) + " " + text(screen, R.id.thirdNameTextView));
        assertEquals("90", text(screen, R.id.firstPointsTextView));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.firstChestLayout).getVisibility());
        // Five players: three on the podium, leaving fourth and fifth as the two list rows.
        assertEquals(2, count(screen, R.id.recyclerView));
        // Rami's change Up shows the up icon.
        assertEquals(R.drawable.leaderboard_ic_up, image(row(screen, R.id.recyclerView, 0), R.id.rankStateImageView));
        assertEquals("Tester", text(row(screen, R.id.recyclerView, 1), R.id.nameTextView));
        assertEquals(R.drawable.leaderboard_ic_down, image(row(screen, R.id.recyclerView, 1), R.id.rankStateImageView));
        // The member also gets their own row, here with rank 5.
        assertEquals(1, count(screen, R.id.userRecyclerView));
        assertEquals("5", text(row(screen, R.id.userRecyclerView, 0), R.id.rankTextView));

        // Rewrites every entry with new scores; the open screen follows the database without
        // reopening.
        score(me, "Tester", 100, 1, "Up");
        score("u1", "Nour", 90, 2, "Down");
        score("u2", "Ali", 80, 3, "Down");
        score("u3", "Huda", 70, 4, "Down");
        score("u4", "Rami", 60, 5, "Down");
        AppHost.settle();
        // The member now leads, so the podium reads Tester, Nour, Ali and Huda moves to list row
        // 0.
        assertEquals("Tester Nour Ali", text(screen, R.id.firstNameTextView) + " " + text(screen, R.id.secondNameTextView) + " " + text(screen, R.id.thirdNameTextView));
        assertEquals("Huda", text(row(screen, R.id.recyclerView, 0), R.id.nameTextView));
        // The own row remains while the member is on the podium, now showing rank 1.
        assertEquals(1, count(screen, R.id.userRecyclerView));
        assertEquals("1", text(row(screen, R.id.userRecyclerView, 0), R.id.rankTextView));
    }

    // Job 3: a player the game server has ranked but not scored yet.
    @Test
    public void broadcastEntryWithoutScoreShowsAnEmptyScore() throws Exception {
        ArrayList<Contest> sessions = new ArrayList<>();
        new SessionRepository().fetchSessions((ok, list, next) -> { sessions.addAll(list); return kotlin.Unit.INSTANCE; });
        AppHost.settle();
        score("u1", "Nour", 90, 1, "Same");
        score("u2", "Ali", 80, 2, "Up");
        score("u3", "Huda", 70, 3, "Down");
        score("u4", "Rami", 60, 4, "Up");
        // Deleting u4's score leaves a ranked entry without a score.
        FirebaseDatabase.getInstance().getReference("/sessions/s1/game/leaderboard/u4/score").setValue((Object) null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewLeaderboardActivity.class);
        intent.putExtra("source", "Broadcast");
        intent.putExtra("session", sessions.get(0));
        NewLeaderboardActivity activity = Robolectric.buildActivity(NewLeaderboardActivity.class, intent).setup().get();
        AppHost.settle();
        View rami = row(activity.getWindow().getDecorView(), R.id.recyclerView, 0);
        assertEquals("Rami", text(rami, R.id.nameTextView));
        // A missing score shows as empty text rather than a number.
        assertEquals("", text(rami, R.id.pointsTextView));
    }
}
