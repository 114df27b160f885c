package com.priretor.taqki;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import app.core.SessionManager;
import app.dialog.NoBalanceDialog;

import static com.priretor.taqki.BroadcastJobsTest.json;
import static com.priretor.taqki.BroadcastJobsTest.open;
import static com.priretor.taqki.BroadcastJobsTest.read;
import static com.priretor.taqki.BroadcastJobsTest.set;
import static com.priretor.taqki.BroadcastJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, the trivia and roulette rounds; the test plays the game server through the database. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastRoundsTest {
    private static final String TURN = "/sessions/s1/game/active-turn/";
    private static final String LEADERBOARD = "/sessions/s1/game/leaderboard/member1/";
    private final BroadcastJobsTest host = new BroadcastJobsTest();

    @Before
    public void signIn() throws Exception {
        host.signIn();
        plays = 0;
        ShadowMediaPlayer.setMediaInfoProvider(source -> { plays++; return new ShadowMediaPlayer.MediaInfo(100, 0); });
    }

    @After
    public void stop() {
        host.stop();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getChildAt(position);
    }

    private static int plays;

    /** Opens the dialog screen the app asked for, taps a button and hands its result back. */
    private static String dialog(BroadcastActivity activity, int button) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getSupportFragmentManager().getFragments().get(0).getView().findViewById(button).performClick();
        shadowOf(activity).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return request.intent.getStringExtra("dialog");
    }

    @Test
    public void triviaQuestionLinesStatusesRewardsAndStreak() throws Exception {
        View page = open("s1").findViewById(R.id.viewPager);
        View game = page.findViewById(R.id.gameLayout);
        TextView question = game.findViewById(R.id.questionTextView);
        for (int lines = 1; lines <= 3; lines++) {
            set(TURN + "question", json("{\"text\":\"" + new String(new char[40 * lines - 10]).replace('\0', 'q') + "\",\"answers\":{\"a1\":\"x\"}}"));
            assertEquals(lines, question.getMaxLines());
        }
        set(TURN + "status", "New");
        assertEquals(View.INVISIBLE, game.getVisibility());
        set(TURN + "status", "Started");
        assertEquals(1, plays);
        set(LEADERBOARD + "rewards", json("{\"total\":120,\"basic_reward\":100,\"first_turn\":20}"));
        set(LEADERBOARD + "streak", json("{\"score\":3,\"factor\":2}"));
        set(TURN + "status", "Ready");
        assertEquals(View.VISIBLE, page.findViewById(R.id.rewardsLayout).getVisibility());
        assertEquals(View.GONE, game.getVisibility());
        assertEquals("120", text(page, R.id.totalValueTextView));
        assertEquals("20", text(page, R.id.firstValueTextView));
        assertEquals("0", text(page, R.id.lastValueTextView));
        assertEquals("3/2", text(page, R.id.streakTextView));
    }

    @Test
    public void triviaAnswerWhileActiveAndVerdicts() throws Exception {
        BroadcastActivity activity = open("s1");
        RecyclerView answers = activity.findViewById(R.id.gameRecyclerView);
        set(TURN + "question", json("{\"text\":\"Capital of Oman?\",\"answers\":{\"a1\":\"Muscat\",\"a2\":\"Sohar\"}}"));
        row(answers, 0).performClick();
        Map<?, ?> answer = (Map<?, ?>) read(TURN + "users/member1");
        assertEquals("a1", answer.get("answer_id"));
        assertEquals("Submitted", answer.get("status"));
        set(TURN + "users/member1/status", "Invalid");
        assertEquals("Please try again", ShadowToast.getTextOfLatestToast());
        set(TURN + "users/member1/status", "NotEnoughBalance");
        assertEquals("NotEnoughBalance", dialog(activity, R.id.storeButton));
        set(TURN + "users/member1/status", "Valid");
        AppHost.settle();
        assertFalse(SessionManager.getInstance().getUserData().getPreferences().getYetToSpendCurrency());
    }

    @Test
    public void triviaEndedPlaysTheVerdictSoundThenWaitsForTheNextRound() throws Exception {
        BroadcastActivity activity = open("s1");
        RecyclerView answers = activity.findViewById(R.id.gameRecyclerView);
        set(TURN + "question", json("{\"text\":\"Capital of Oman?\",\"answers\":{\"a1\":\"Muscat\",\"a2\":\"Sohar\"}}"));
        row(answers, 1).performClick();
        set(TURN + "question/correct_answer_id", "a1");
        set(TURN + "status", "Ended");
        assertEquals(1, plays);
        assertEquals(R.drawable.rounded_red_xx, shadowOf(row(answers, 1).getBackground()).getCreatedFromResId());
        row(answers, 0).performClick();
        assertEquals("WaitForNextRound", dialog(activity, R.id.closeButton));
    }

    @Test
    public void rouletteGridStakesDebouncedRaiseVerdictAndRewards() throws Exception {
        String turn = "/sessions/s2/game/active-turn/";
        set("/sessions/s2/game/bets", json("[{\"identifier\":\"b1\",\"value\":\"50\"},{\"identifier\":\"b2\",\"value\":\"10\"}]"));
        BroadcastActivity activity = open("s2");
        RecyclerView tiles = activity.findViewById(R.id.recyclerView);
        set(turn + "roll", json("{\"tiles\":[{\"identifier\":\"t1\",\"color\":\"#FF5A3A\"},{\"identifier\":\"t2\",\"color\":\"#6979F8\"}]}"));
        assertEquals(R.drawable.roulette_ic_red_bg, shadowOf(row(tiles, 0).findViewById(R.id.squareRelativeLayout).getBackground()).getCreatedFromResId());
        assertEquals("10", text(row(activity.findViewById(R.id.betsRecyclerView), 0), R.id.betTextView));
        row(tiles, 0).findViewById(R.id.squareRelativeLayout).performClick();
        assertNull(read(turn + "users/member1"));
        set(turn + "status", "Started");
        row(tiles, 0).findViewById(R.id.squareRelativeLayout).performClick();
        row(tiles, 0).findViewById(R.id.squareRelativeLayout).performClick();
        assertEquals("20", text(row(tiles, 0), R.id.potTextView));
        assertNull(read(turn + "users/member1"));
        AppHost.settle();
        Map<?, ?> raise = (Map<?, ?>) read(turn + "users/member1");
        assertEquals(20L, raise.get("raise"));
        assertEquals("t1", raise.get("answer_id"));
        set(turn + "users/member1/status", "NotEnoughBalance");
        NoBalanceDialog noBalance = (NoBalanceDialog) activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof NoBalanceDialog).findFirst().get();
        noBalance.getView().findViewById(R.id.storeButton).performClick();
        set("/sessions/s2/game/leaderboard/member1/rewards", json("{\"total\":120,\"color\":40}"));
        set(turn + "status", "Ready");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rewardsLayout).getVisibility());
        assertEquals("40", text(activity.findViewById(R.id.viewPager), R.id.colorValueTextView));
        assertEquals("0", text(activity.findViewById(R.id.viewPager), R.id.parityValueTextView));
        set(turn + "status", "Ended");
        row(tiles, 1).findViewById(R.id.squareRelativeLayout).performClick();
        assertEquals("WaitForNextRound", dialog(activity, R.id.closeButton));
    }
}
