/*
 * Robolectric tests of BroadcastActivity and its chat. The tests write directly to the Firebase
 * database, which is reset before each test, and also use the REST server for the session list and
 * the signed-in member. signIn starts the server, boots the app and signs in a guest. open() then
 * fetches the sessions, builds the screen for one of them and keeps its controller in screen. set
 * and read idle the main looper after each database operation, so listeners have run before the
 * assertions. dialog plays a DialogActivity round trip through Robolectric's record of activities
 * started for result.
 */
package com.priretor.taqki;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import api.SessionRepository;
import app.core.SessionManager;
import app.dialog.ConfirmExitDialogFragment;
import app.dialog.SessionDeactivatedDialog;
import custom.widget.CustomEditText;
import kotlin.Unit;
import model.Contest;
import org.json.JSONObject;
import server.ServerStandIn;
import viewmodel.BroadcastViewModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: the broadcast screen and its chat. The test writes to the database what the game server would. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {
    /**
     * Database prefix for session s1, the session most tests open; the paths below append to it.
     */
    private static final String SESSION = "/sessions/s1/";
    /** The last screen open() started, to drive its lifecycle. */
    static ActivityController<BroadcastActivity> screen;

    @Before
    public void signIn() throws Exception {
        // Clears database state left by the previous test before any screen starts listening.
        FirebaseDatabase.resetForTest();
        // The server starts before boot and sign-in, because both send requests to it.
        System.setProperty("taqki.api.url", ServerStandIn.start(0));
        AppHost.boot();
        AppHost.signInGuest("{\"player_name\":\"Rami\"}");
        // Stores the fetched member in SessionManager, so the screens see the signed-in user.
        SessionManager.getInstance().fetchUser((ok, user) -> { SessionManager.getInstance().setUserData(user); return Unit.INSTANCE; });
        AppHost.settle();
    }

    @After
    public void stop() {
        ServerStandIn.stop();
    }

    /** Opens the screen with a session as the server lists it (s1 trivia, s2 roulette); the user is member1. */
    static BroadcastActivity open(String id) throws Exception {
        ArrayList<Contest> sessions = new ArrayList<>();
        // fetchSessions is asynchronous, and settle() lets it fill the list before the search
        // below.
        new SessionRepository().fetchSessions((ok, list, next) -> { sessions.addAll(list); return Unit.INSTANCE; });
        AppHost.settle();
        // get() throws NoSuchElementException if the server lists no session with this id.
        Contest session = sessions.stream().filter(s -> s.getIdentifier().equals(id)).findFirst().get();
        screen = Robolectric.buildActivity(BroadcastActivity.class, new Intent().putExtra("session", session)).setup();
        AppHost.settle();
        return screen.get();
    }

    static void set(String path, Object value) {
        // A String that starts with { or [ is treated as JSON. Gson turns it into maps and lists,
        // so a whole subtree is written at once, and numbers come out as doubles, so a position of
        // 3 is written as 3.0. Any other value, including plain text such as Ended, is written as
        // is. matches needs the whole string, and . does not match a line break, so multi-line
        // JSON would be written as text.
        boolean json = value instanceof String && ((String) value).matches("[{\\[].*");
        FirebaseDatabase.getInstance().getReference(path).setValue(json ? new Gson().fromJson((String) value, Object.class) : value);
        // Idling runs the listeners this write triggered before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object read(String path) {
        Object[] value = new Object[1];
        // The idle below delivers the one-shot listener. value stays null if nothing arrived or
        // the read was cancelled.
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int drawable(View view) {
        // Returns the drawable resource id the image was created from, or the background's id for
        // views that are not ImageViews, for comparison with R.drawable ids.
        return shadowOf(view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground()).getCreatedFromResId();
    }

    /** Opens the DialogActivity the screen asked for, taps a button and hands its result back. */
    static String dialog(BroadcastActivity activity, int button) {
        // The screen must have started an activity for result; otherwise request is null and the
        // next line throws.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's content is the first fragment in DialogActivity's manager, and button is a
        // view id inside it.
        dialog.getSupportFragmentManager().getFragments().get(0).getView().findViewById(button).performClick();
        // Feeds the dialog's result code and intent back to the screen, as the system would after
        // the dialog finishes.
        shadowOf(activity).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        return request.intent.getStringExtra("dialog");
    }

    @Test
    public void joiningWritesTheUserAndShowsTheHeader() throws Exception {
        BroadcastActivity activity = open("s1");
        // Joining writes the user under users/ plus the member id, and member1 is the member the
        // server holds for the signed-in guest.
        Map<?, ?> user = (Map<?, ?>) read(SESSION + "users/member1");
        assertEquals("Rami", user.get("display_name"));
        // The token must be present and non-empty; its exact value is not fixed.
        assertFalse(user.get("token").toString().isEmpty());
        assertEquals("Maya Haddad", text(activity.findViewById(R.id.topLayout), R.id.hostName));
        // Each of the three header images must show profile_placeholder.
        for (int image : new int[]{R.id.hostImageView, R.id.programImageView, R.id.topProgramImageView}) {
            assertEquals(R.drawable.profile_placeholder, drawable(activity.findViewById(image)));
        }
        // Starts at true, so the assertion fails if the fetch callback never runs.
        boolean[] yetToJoin = {true};
        SessionManager.getInstance().fetchUser((ok, stored) -> { yetToJoin[0] = stored.getPreferences().getYetToJoinBroadcast(); return Unit.INSTANCE; });
        AppHost.settle();
        assertFalse(yetToJoin[0]);
    }

    @Test
    public void balanceAndRankFollowTheDatabaseAndTheRankOpensTheLeaderboard() throws Exception {
        BroadcastActivity activity = open("s1");
        View top = activity.findViewById(R.id.topLayout);
        set(SESSION + "users/member1/balances/coins", 12345);
        // 12345 coins show in thousands with one decimal: 12.345 becomes 12.3, followed by k. The
        // expected text is built with String.format, so its decimal separator follows the default
        // locale.
        assertEquals(String.format("%.1f %c", 12.3, 'k'), text(top, R.id.balanceTextView));
        set(SESSION + "game/leaderboard/member1/rank", "{\"position\":3,\"change\":\"Up\"}");
        // Gson hands the database 3.0, yet the label must read 3, and the Up change must select
        // leaderboard_ic_up.
        assertEquals("3", text(top, R.id.leaderboardTextView));
        assertEquals(R.drawable.leaderboard_ic_up, drawable(top.findViewById(R.id.rankStateImageView)));
        top.findViewById(R.id.leaderboardLayout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewLeaderboardActivity.class.getName(), next.getComponent().getClassName());
        // The leaderboard is opened with the extra source set to Broadcast.
        assertEquals("Broadcast", next.getStringExtra("source"));
    }

    @Test
    public void endedSessionShowsTheDialogOnceAndConfirmCloses() throws Exception {
        BroadcastActivity activity = open("s1");
        set(SESSION + "status", "Ended");
        set(SESSION + "status", "Started");
        set(SESSION + "status", "Ended");
        // The status goes Ended, Started, then Ended again, and exactly one
        // SessionDeactivatedDialog must remain, not two.
        Fragment[] dialogs = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SessionDeactivatedDialog).toArray(Fragment[]::new);
        assertEquals(1, dialogs.length);
        // The screen must also have sent a NotifySession broadcast with refreshOnly set to true.
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "NotifySession".equals(i.getAction()) && i.getBooleanExtra("refreshOnly", false)));
        dialogs[0].getView().findViewById(R.id.confirmButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        // A fresh screen is opened for each pass: cancel must leave it running, and confirm must
        // finish it.
        for (int button : new int[]{R.id.cancelButton, R.id.confirmButton}) {
            BroadcastActivity activity = open("s1");
            activity.onBackPressed();
            // dialog() returns the dialog extra, which names the dialog the screen asked for.
            assertEquals("ConfirmExit", dialog(activity, button));
            assertEquals(button == R.id.confirmButton, activity.isFinishing());
        }
    }

    @Test
    public void exitDialogReportsOnlyTheTappedButton() {
        // 0 means the dialog itself is cancelled, as the back key does, rather than a button being
        // tapped.
        for (int button : new int[]{R.id.cancelButton, R.id.confirmButton, 0}) {
            ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class, new Intent().putExtra("dialog", "ConfirmExit")).setup();
            ConfirmExitDialogFragment fragment = (ConfirmExitDialogFragment) dialog.get().getSupportFragmentManager().getFragments().get(0);
            List<String> heard = new ArrayList<>();
            fragment.setListener(new ConfirmExitDialogFragment.ConfirmExitListener() {
                public void onConfirm() { heard.add("confirm"); }
                public void onCancel() { heard.add("cancel"); }
            });
            if (button == 0) fragment.getDialog().cancel(); // back
            else fragment.getView().findViewById(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The activity is torn down after the tap, so a second report during teardown would
            // show up in heard.
            dialog.pause().stop().destroy();
            // A back cancel counts as cancel. Exactly one entry is expected per pass.
            assertEquals(button == R.id.confirmButton ? "[confirm]" : "[cancel]", heard.toString());
        }
    }

    @Test
    public void leavingTheScreenStopsItsListeners() throws Exception {
        // Both sessions run, s1 for trivia and s2 for roulette, so each game's listener is
        // covered.
        for (String id : new String[]{"s1", "s2"}) {
            // The view model is kept past destroy, so the test can count what still reaches it
            // afterwards.
            BroadcastViewModel model = open(id).getViewModel();
            screen.pause().resume(); // e.g. to the leaderboard and back
            screen.pause().stop().destroy();
            String game = "/sessions/" + id + "/game/active-turn/";
            set("/sessions/" + id + "/messages/m1", "{\"type\":\"text\",\"text\":\"late\"}");
            set(game + "question", "{\"text\":\"Late?\",\"answers\":{\"a1\":\"Yes\"}}");
            set(game + "roll", "{\"tiles\":[{\"identifier\":\"t1\",\"color\":\"#FF5A3A\"}]}");
            set("/sessions/" + id + "/status", "Ended");
            // After destroy, the late message, question, roll and status writes must change
            // nothing: chat stays at 1, and answers plus rolls stay at 0.
            assertEquals(1, model.getChatCount());
            assertEquals(0, model.getAnswerCount() + model.getRollCount());
        }
    }

    @Test
    public void aSessionWithoutGameOrCompetitionsStillReads() throws Exception {
        // The JSON has no game key and an empty competitions list, and both getters must return
        // null rather than throw.
        Contest contest = new Contest(new JSONObject("{\"identifier\":\"s9\",\"competitions\":[],\"participation_cost\":{\"currency\":{}},\"imageThumbs\":{},\"start_date\":\"2024-05-01T18:00:00Z\",\"programme\":{\"hosts\":[],\"imageThumbs\":{}},\"host\":{\"imageThumbs\":{}}}"));
        assertNull(contest.getGameType());
        assertNull(contest.getCompetitionName());
    }

    @Test
    public void sendByIconOrEnterWritesAPreMessageAndClearsTheField() throws Exception {
        BroadcastActivity activity = open("s1");
        EditText field = activity.findViewById(R.id.chatEditText);
        field.setText("hello");
        activity.findViewById(R.id.sendImageView).performClick();
        // Tapping the send icon clears the field after a message that is not blank.
        assertEquals("", field.getText().toString());
        field.setText("again");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The Enter key above sends too. Text made only of spaces is not sent and stays in the
        // field.
        field.setText("   ");
        activity.findViewById(R.id.sendImageView).performClick();
        assertEquals("   ", field.getText().toString());
        Map<?, ?> messages = (Map<?, ?>) read(SESSION + "pre-messages");
        // Two writes, for the icon and for the Enter key; the blank attempt added nothing.
        assertEquals(2, messages.size());
        Map<?, ?> first = (Map<?, ?>) messages.values().iterator().next();
        assertEquals("text", first.get("type"));
        // The sender's display name comes from the player_name the guest was created with in
        // signIn.
        assertEquals("Rami", ((Map<?, ?>) first.get("sender")).get("display_name"));
    }

    @Test
    public void messagesShowAfterTheEulaRowAndScrollToTheNewest() throws Exception {
        BroadcastActivity activity = open("s1");
        for (int i = 1; i <= 9; i++) {
            set(SESSION + "messages/m" + i, "{\"type\":\"text\",\"text\":\"hi " + i + "\",\"sender\":{\"display_name\":\"Lina\"}}");
        }
        // idleFor moves the looper clock forward two seconds, so tasks posted with a delay up to
        // that, such as a scroll, also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = activity.findViewById(R.id.rvMessages);
        // The nine messages plus one leading row make 10 items.
        assertEquals(10, list.getAdapter().getItemCount());
        // Position 9 is the newest message, since the leading row sits at position 0.
        View newest = list.getLayoutManager().findViewByPosition(9);
        assertEquals("hi 9", text(newest, R.id.messageTextView));
        assertEquals("Lina", text(newest, R.id.nameTextView));
        // The newest row's bottom fits inside the list's height, which shows the list has scrolled
        // to the end.
        assertTrue(newest.getBottom() <= list.getHeight());
    }

    @Test
    public void chatPanelTogglesAndFollowsTheKeyboard() throws Exception {
        BroadcastActivity activity = open("s1");
        View panel = activity.findViewById(R.id.linContainingFragments);
        ((CustomEditText) activity.findViewById(R.id.chatEditText)).onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The back key sent to the chat field before the IME must collapse the panel to a height
        // of 100.
        assertEquals(100, panel.getLayoutParams().height);
        activity.onKeyboardChanged(800, 1);
        // With a keyboard height of 800, the panel becomes 800, plus the close bar's height, plus
        // 10.
        assertEquals(800 + activity.findViewById(R.id.closeFragmentRelativeLayout).getHeight() + 10, panel.getLayoutParams().height);
    }
}
