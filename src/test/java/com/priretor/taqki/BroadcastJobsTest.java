package com.priretor.taqki;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Map;

import api.AuthService;
import api.MemberRepository;
import api.SessionRepository;
import app.core.SessionManager;
import app.dialog.SessionDeactivatedDialog;
import kotlin.Unit;
import model.Contest;
import model.UserProfile;
import server.ServerStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10, the broadcast screen and its chat; the test writes what the game server would. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {
    static final String SESSION = "/sessions/s1/";

    @Before
    public void signIn() throws Exception {
        FirebaseDatabase.resetForTest();
        System.setProperty("taqki.api.url", ServerStandIn.start(0));
        AppHost.boot();
        new AuthService().registerPushToken(null, "", AuthService.LoginPlatform.NONE, (ok, created, code) -> Unit.INSTANCE);
        AppHost.settle();
        new MemberRepository().createMember(new UserProfile(new JSONObject("{\"player_name\":\"Rami\"}")), ok -> Unit.INSTANCE);
        AppHost.settle();
        SessionManager.getInstance().fetchUser((ok, user) -> { SessionManager.getInstance().setUserData(user); return Unit.INSTANCE; });
        AppHost.settle();
    }

    @After
    public void stop() {
        ServerStandIn.stop();
    }

    /** Opens the broadcast screen with a session as the server lists it (s1 trivia, s2 roulette). */
    static BroadcastActivity open(String id) throws Exception {
        ArrayList<Contest> sessions = new ArrayList<>();
        new SessionRepository().fetchSessions((ok, list, next) -> { sessions.addAll(list); return Unit.INSTANCE; });
        AppHost.settle();
        for (Contest session : sessions) {
            if (session.getIdentifier().equals(id)) {
                BroadcastActivity activity = Robolectric.buildActivity(BroadcastActivity.class, new Intent().putExtra("session", session)).setup().get();
                AppHost.settle();
                return activity;
            }
        }
        throw new AssertionError(id);
    }

    static void set(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).a(value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).b(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(); }
            public void onCancelled(DatabaseError error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    static Object json(String json) {
        return new com.google.gson.Gson().fromJson(json, Object.class);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void joiningWritesTheUserAndShowsTheHeader() throws Exception {
        BroadcastActivity activity = open("s1");
        Map<?, ?> user = (Map<?, ?>) read(SESSION + "users/member1");
        assertEquals("Rami", user.get("display_name"));
        assertFalse(user.get("token").toString().isEmpty());
        assertEquals("Maya Haddad", text(activity.getWindow().getDecorView(), R.id.hostName));
        assertFalse(SessionManager.getInstance().getUserData().getPreferences().getYetToJoinBroadcast());
    }

    @Test
    public void balanceAndRankFollowTheDatabase() throws Exception {
        BroadcastActivity activity = open("s1");
        set(SESSION + "users/member1/balances/coins", 12345);
        assertEquals(String.format("%.1f %c", 12.3, 'k'), text(activity.getWindow().getDecorView(), R.id.balanceTextView));
        set(SESSION + "game/leaderboard/member1/rank", json("{\"position\":3,\"change\":\"Up\"}"));
        assertEquals("3", text(activity.getWindow().getDecorView(), R.id.leaderboardTextView));
        assertEquals(R.drawable.leaderboard_ic_up, shadowOf(((android.widget.ImageView) activity.findViewById(R.id.rankStateImageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leaderboardOpensTheLiveLeaderboard() throws Exception {
        BroadcastActivity activity = open("s1");
        activity.findViewById(R.id.leaderboardLayout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewLeaderboardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Broadcast", next.getStringExtra("source"));
    }

    @Test
    public void endedSessionShowsTheDialogOnceAndConfirmCloses() throws Exception {
        BroadcastActivity activity = open("s1");
        set(SESSION + "status", "Ended");
        set(SESSION + "status", "Started");
        set(SESSION + "status", "Ended");
        long dialogs = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SessionDeactivatedDialog).count();
        assertEquals(1, dialogs);
        assertTrue(shadowOf(activity.getApplication()).getBroadcastIntents().stream().anyMatch(i -> "NotifySession".equals(i.getAction())));
        Fragment dialog = activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof SessionDeactivatedDialog).findFirst().get();
        dialog.getView().findViewById(R.id.confirmButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        for (int button : new int[]{R.id.cancelButton, R.id.confirmButton}) {
            BroadcastActivity activity = open("s1");
            activity.onBackPressed();
            ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals("ConfirmExit", request.intent.getStringExtra("dialog"));
            DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, request.intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            dialog.getSupportFragmentManager().getFragments().get(0).getView().findViewById(button).performClick();
            shadowOf(activity).receiveResult(request.intent, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
            assertEquals(button == R.id.confirmButton, activity.isFinishing());
        }
    }

    @Test
    public void sendWritesAPreMessageAndClearsTheField() throws Exception {
        BroadcastActivity activity = open("s1");
        EditText field = activity.findViewById(R.id.chatEditText);
        field.setText("hello");
        activity.findViewById(R.id.sendImageView).performClick();
        field.setText("again");
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.setText("   ");
        activity.findViewById(R.id.sendImageView).performClick();
        Map<?, ?> messages = (Map<?, ?>) read(SESSION + "pre-messages");
        assertEquals(2, messages.size());
        Map<?, ?> first = (Map<?, ?>) messages.values().iterator().next();
        assertEquals("text", first.get("type"));
        assertEquals("Rami", ((Map<?, ?>) first.get("sender")).get("display_name"));
        assertEquals("   ", field.getText().toString());
    }

    @Test
    public void messagesShowAfterTheEulaRow() throws Exception {
        BroadcastActivity activity = open("s1");
        set(SESSION + "messages/m1", json("{\"type\":\"text\",\"text\":\"hi all\",\"sender\":{\"display_name\":\"Lina\"}}"));
        RecyclerView list = activity.findViewById(R.id.rvMessages);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("hi all", text(list.getChildAt(1), R.id.messageTextView));
        assertEquals("Lina", text(list.getChildAt(1), R.id.nameTextView));
    }

    @Test
    public void chatPanelTogglesAndFollowsTheKeyboard() throws Exception {
        BroadcastActivity activity = open("s1");
        View panel = activity.findViewById(R.id.linContainingFragments);
        ((custom.widget.CustomEditText) activity.findViewById(R.id.chatEditText)).onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(100, panel.getLayoutParams().height);
        activity.onKeyboardChanged(800, 1);
        assertEquals(800 + activity.findViewById(R.id.closeFragmentRelativeLayout).getHeight() + 10, panel.getLayoutParams().height);
    }
}
