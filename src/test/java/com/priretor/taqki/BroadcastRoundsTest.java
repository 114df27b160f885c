/*
 * Drives the trivia and roulette rounds of BroadcastActivity from the database side. Each test
 * writes what the game server would under a session's game node, using the static helpers of
 * BroadcastJobsTest, then checks the screen or reads back what the app wrote. The @Before method
 * signs in and zeroes a sound counter that the media-info provider bumps, so sound assertions
 * count only the current test's plays. Trivia runs under session s1 and roulette under s2. The row
 * helper forces a layout pass so list rows exist before they are clicked or read.
 */
package com.priretor.taqki;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.core.SessionManager;
import app.dialog.NoBalanceDialog;

import static com.priretor.taqki.BroadcastJobsTest.dialog;
import static com.priretor.taqki.BroadcastJobsTest.drawable;
import static com.priretor.taqki.BroadcastJobsTest.open;
import static com.priretor.taqki.BroadcastJobsTest.read;
import static com.priretor.taqki.BroadcastJobsTest.set;
import static com.priretor.taqki.BroadcastJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Issue 10: the trivia and roulette rounds. The test plays the game server through the database. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastRoundsTest {
    /**
     * Game roots of the two sessions; each test appends the child path it writes, such as
     * active-turn/status.
     */
    private static final String TRIVIA = "/sessions/s1/game/", ROULETTE = "/sessions/s2/game/";
    /**
     * A two-answer trivia question; the tests tap row 0 for a1 and row 1 for a2.
     */
    private static final String QUESTION = "{\"text\":\"Capital of Oman?\",\"answers\":{\"a1\":\"Muscat\",\"a2\":\"Sohar\"}}";
    private final BroadcastJobsTest host = new BroadcastJobsTest();
    /**
     * Static because the provider lambda given to ShadowMediaPlayer is global and outlives a
     * single test, so it cannot hold per-instance state; zeroed before each test.
     */
    private static int sounds;

    @Before
    public void signIn() throws Exception {
        // Signs in through the shared host before any screen is opened; open and set rely on that
        // signed-in state.
        host.signIn();
        sounds = 0;
        // Media the player can decode; each sound SoundPlayer starts asks for it once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> { sounds++; return new ShadowMediaPlayer.MediaInfo(100, 0); });
    }

    @After
    public void stop() {
        // Releases what the host's signIn set up, so the next test starts clean.
        host.stop();
    }

    /**
     * Returns the laid-out row view at a position, or null when that position was not laid out.
     */
    private static View row(RecyclerView list, int position) {
        // Measures and lays the list out at 1000 by 1000 by hand, so rows are bound without
        // waiting for a frame; findViewByPosition returns null for anything outside that area.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void triviaQuestionLinesStatusesRewardsAndStreak() throws Exception {
        // Opens session s1 and keeps the pager, which holds the question text, the game layout and
        // the rewards layout the checks below read.
        View page = open("s1").findViewById(R.id.viewPager);
        View game = page.findViewById(R.id.gameLayout);
        // Each pass writes a question of 40 * lines - 10 characters, that is 30, 70 and then 110,
        // and expects 1, 2 and then 3 as the text view's max lines.
        for (int lines = 1; lines <= 3; lines++) {
            set(TRIVIA + "active-turn/question", "{\"text\":\"" + new String(new char[40 * lines - 10]).replace('\0', 'q') + "\"}");
            assertEquals(lines, ((TextView) page.findViewById(R.id.questionTextView)).getMaxLines());
        }
        set(TRIVIA + "active-turn/status", "New");
        // A New turn keeps the game layout invisible rather than gone.
        assertEquals(View.INVISIBLE, game.getVisibility());
        set(TRIVIA + "active-turn/status", "Started");
        // Started plays exactly one sound, as counted by the media-info provider.
        assertEquals(1, sounds);
        set(TRIVIA + "leaderboard/member1/rewards", "{\"total\":120,\"basic_reward\":100,\"first_turn\":20}");
        set(TRIVIA + "leaderboard/member1/streak", "{\"score\":3,\"factor\":2}");
        set(TRIVIA + "active-turn/status", "Ready");
        // Ready shows the rewards and takes the game layout out as GONE, unlike the INVISIBLE of
        // New.
        assertEquals(View.VISIBLE, page.findViewById(R.id.rewardsLayout).getVisibility());
        assertEquals(View.GONE, game.getVisibility());
        assertEquals("120", text(page, R.id.totalValueTextView));
        assertEquals("20", text(page, R.id.firstValueTextView));
        // The rewards carry no last entry, so the last field is expected to read 0.
        assertEquals("0", text(page, R.id.lastValueTextView));
        // The streak shows score and factor joined by a slash, here 3 and 2.
        assertEquals("3/2", text(page, R.id.streakTextView));
    }

    @Test
    public void triviaAnswerWhileActiveAndEachVerdict() throws Exception {
        BroadcastActivity activity = open("s1");
        RecyclerView answers = activity.findViewById(R.id.gameRecyclerView);
        set(TRIVIA + "active-turn/question", QUESTION);
        // Tapping the first answer while the question is up writes a1 with status Submitted under
        // this member's user node.
        row(answers, 0).performClick();
        Map<?, ?> answer = (Map<?, ?>) read(TRIVIA + "active-turn/users/member1");
        assertEquals("a1", answer.get("answer_id"));
        assertEquals("Submitted", answer.get("status"));
        set(TRIVIA + "active-turn/users/member1/status", "Invalid");
        // An Invalid verdict only raises a toast; the rows stay usable, as the taps below show.
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        row(answers, 1).performClick(); // another answer than the one sent is refused
        row(answers, 0).performClick(); // the same one can be sent again
        assertEquals("Submitted", ((Map<?, ?>) read(TRIVIA + "active-turn/users/member1")).get("status"));
        set(TRIVIA + "active-turn/users/member1/status", "NotEnoughBalance");
        // NotEnoughBalance must bring up the dialog that the helper finds by its store button.
        assertEquals("NotEnoughBalance", dialog(activity, R.id.storeButton));
        set(TRIVIA + "active-turn/users/member1/status", "Valid");
        // Lets the Valid verdict's work finish before the preference is read.
        AppHost.settle();
        // A Valid answer is expected to clear the yet-to-spend-currency flag in the locally held
        // user data.
        assertFalse(SessionManager.getInstance().getUserData().getPreferences().getYetToSpendCurrency());
    }

    @Test
    public void triviaEndedPlaysTheVerdictSoundThenWaitsForTheNextRound() throws Exception {
        BroadcastActivity activity = open("s1");
        RecyclerView answers = activity.findViewById(R.id.gameRecyclerView);
        set(TRIVIA + "active-turn/question", QUESTION);
        // Picks a2, which the server later marks wrong.
        row(answers, 1).performClick();
        set(TRIVIA + "active-turn/question/correct_answer_id", "a1");
        set(TRIVIA + "active-turn/status", "Ended");
        // Ended with an answer sent plays one verdict sound.
        assertEquals(1, sounds);
        // The chosen wrong answer takes the red background.
        assertEquals(R.drawable.rounded_red_xx, drawable(row(answers, 1)));
        // Once the turn has ended, a further tap opens the wait-for-next-round dialog and sends
        // nothing.
        row(answers, 0).performClick();
        assertEquals("WaitForNextRound", dialog(activity, R.id.closeButton));
        // The next turn has a single answer and this player skips it.
        set(TRIVIA + "active-turn/status", "New");
        set(TRIVIA + "active-turn/question", "{\"text\":\"Largest desert?\",\"answers\":{\"a3\":\"Rub al Khali\"}}");
        set(TRIVIA + "active-turn/status", "Ended");
        // Still 1: a turn ended without an answer from this player plays no sound.
        assertEquals(1, sounds);
    }

    @Test
    public void rouletteGridStakesDebouncedRaiseVerdictsAndRewards() throws Exception {
        set(ROULETTE + "bets", "[{\"identifier\":\"b1\",\"value\":\"50\"},{\"identifier\":\"b2\",\"value\":\"10\"}]");
        BroadcastActivity activity = open("s2");
        View page = activity.findViewById(R.id.viewPager);
        RecyclerView tiles = page.findViewById(R.id.recyclerView);
        set(ROULETTE + "active-turn/roll", "{\"tiles\":[{\"identifier\":\"t1\",\"color\":\"#FF5A3A\"},{\"identifier\":\"t2\",\"color\":\"#6979F8\"}]}");
        // The tile view holds both the colour background and the click handler.
        View tile = row(tiles, 0).findViewById(R.id.squareRelativeLayout);
        assertEquals(R.drawable.roulette_ic_red_bg, drawable(tile));
        // The first stake row reads 10, although b1 with 50 is listed first.
        assertEquals("10", text(row(page.findViewById(R.id.betsRecyclerView), 0), R.id.betTextView));
        tile.performClick(); // before Started: no raise
        set(ROULETTE + "active-turn/status", "Started");
        // Two taps after Started each add the stake to the local pot, 10 + 10 = 20, before
        // anything reaches the server.
        row(tiles, 0).findViewById(R.id.squareRelativeLayout).performClick();
        row(tiles, 0).findViewById(R.id.squareRelativeLayout).performClick();
        assertEquals("20", text(row(tiles, 0), R.id.potTextView));
        // The raise reaches the database only after a delay, so the test settles up to ten times
        // until the user node appears; if it never does, raise stays null and the next line fails.
        Map<?, ?> raise = null;
        for (int i = 0; i < 10 && raise == null; i++) {
            AppHost.settle();
            raise = (Map<?, ?>) read(ROULETTE + "active-turn/users/member1");
        }
        // Numbers read back from the database come as Long, hence 20L, the sum of both taps sent
        // as one raise.
        assertEquals(20L, raise.get("raise"));
        assertEquals("t1", raise.get("answer_id"));
        set(ROULETTE + "active-turn/users/member1/pot", 70);
        set(ROULETTE + "active-turn/users/member1/status", "ValidAndChanged");
        // On ValidAndChanged the pot shown takes the server's 70 in place of the local 20.
        assertEquals("70", text(row(tiles, 0), R.id.potTextView));
        set(ROULETTE + "active-turn/users/member1/status", "NotEnoughBalance");
        // Finds the no-balance dialog among the activity's fragments; get throws if it was never
        // added.
        NoBalanceDialog noBalance = (NoBalanceDialog) activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NoBalanceDialog).findFirst().get();
        noBalance.getView().findViewById(R.id.storeButton).performClick();
        set("/sessions/s2/users/member1/balances/coins", 90);
        set(ROULETTE + "leaderboard/member1/rewards", "{\"total\":120,\"color\":40}");
        set(ROULETTE + "active-turn/status", "Ready");
        assertEquals(View.VISIBLE, page.findViewById(R.id.rewardsLayout).getVisibility());
        // The colour reward shows 40, and the parity reward, absent from the JSON, shows 0.
        assertEquals("40", text(page, R.id.colorValueTextView));
        assertEquals("0", text(page, R.id.parityValueTextView));
        set(ROULETTE + "active-turn/status", "Ended");
        // A tap after Ended opens the wait-for-next-round dialog, as in trivia.
        row(tiles, 1).findViewById(R.id.squareRelativeLayout).performClick();
        assertEquals("WaitForNextRound", dialog(activity, R.id.closeButton));
    }
}
