/*
 * Drives a live game session screen from the Firebase Realtime Database, with every path built
 * under /sessions/ plus the current session's identifier. Listener callbacks fill in-memory state:
 * chat messages, the active trivia question or roulette roll, stake options, the pot and this
 * player's pick. Adapters read that state through the get...Item and get...Count pairs. Writes for
 * chat, answers, raises and joining first pass through checkSessionAccess, which refreshes an
 * expired token. Listeners added through listen, plus the turn and status listeners kept in
 * fields, are removed by unsubscribeListeners, and raises from raiseBet pile up in a
 * DebouncedValue and go out as one write after a quiet spell.
 */
package viewmodel;

import android.arch.lifecycle.ViewModel;
import android.text.TextUtils;
import android.util.Log;

import app.adapters.AnswerAdapter;
import app.adapters.BetAdapter;
import app.adapters.LeaderboardAdapter;
import app.adapters.MessageAdapter;
import app.adapters.RouletteAdapter;
import app.core.SessionManager;
import app.core.TokenStore;

import api.AuthService;

import com.priretor.taqki.MyApplication;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import model.Challenge;
import model.Contest;
import model.GameResults;
import model.ImageThumbs;
import model.KeyValue;
import model.ChatMessage;
import model.Question;
import model.States;
import model.Tile;
import model.Token;
import model.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.apache.commons.lang3.EnumUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * setSession has to come before any observe or load call, because a null session puts the text
 * "null" where the identifier goes in each path. The user id in paths is read from SessionManager
 * at call time, giving "null" when no profile is present.
 */
public final class BroadcastViewModel extends ViewModel {


    private ArrayList<Object> pendingChats = new ArrayList<>();

    private ArrayList<LeaderboardAdapter.LeaderboardItem> messageList = new ArrayList<>();

    private ArrayList<LeaderboardAdapter.LeaderboardItem> pendingMessages = new ArrayList<>();

    /**
     * Cleared when a trivia turn goes back to New; otherwise it changes only through setActive.
     */
    private boolean isActive;

    /**
     * Set by observeTurnStatus on the first Valid status it sees; after that, Valid updates no
     * longer overwrite pot.
     */
    private boolean isJoined;

    /**
     * Supplies the identifier for every database path and, in loadUserBalance, the currency of its
     * participation cost.
     */
    private Contest session;
    /**
     * Chat items in arrival order; index 0 is the EULA notice added by the constructor, and later
     * entries are only ever appended.
     */
    private final ArrayList<ChatMessage> chatData;
    /**
     * Holds the current question; swapped for a fresh holder when a trivia turn returns to New,
     * until the next question arrives.
     */
    private States.QuestionHolder questionData;
    private States.ItemHolder rollData;
    /**
     * Answer ids of the current question in key-set order. Adapter positions, submitAnswer,
     * isDifferentFromSelected and the Ended check all index this list, so it must match the rows
     * on screen.
     */
    private ArrayList<String> answersKeys;
    /**
     * Collects the current turn_id and the last submitted answer_id; getAnswerMap hands out this
     * same map.
     */
    private HashMap<String, String> answerMap;
    /**
     * Stake options read by loadBets, sorted by numeric value; currentPosition picks the one
     * raiseBet adds.
     */
    private ArrayList<KeyValue> bets;
    /**
     * Sum of stakes added by raiseBet and not yet sent; the constructor's subscriber sends it and
     * sets it back to 0.
     */
    private DebouncedValue<Integer> potCounter;

    /**
     * Id of the answer or tile this player picked, set by submitAnswer, raiseBet, the stored
     * answer_id read and observeTurnStatus, and cleared when a turn returns to New. getAnswerItem,
     * getRollItem and submitRaise all compare against it.
     */
    private String selectedAnswer;

    private StoreViewModel storeViewModel;

    /**
     * Index into bets of the chosen stake, 0 until changePosition is called.
     */
    private int currentPosition;

    /**
     * Both are kept outside sessionListeners; unsubscribeListeners removes them by rebuilding
     * their paths.
     */
    private ValueEventListener turnListener;
    private ValueEventListener statusListener;
    /**
     * Listeners added through listen, each with the query it was added on, so
     * unsubscribeListeners can remove them.
     */
    private final HashMap<Object, Query> sessionListeners = new HashMap<>();

    /**
     * Last roulette summary built by loadRewardSummary.
     */
    private GameResults.Roulette rewardSummary;

    /**
     * Latest roll status from observeRoll, null before the first one or when the text names no
     * SessionState; raiseBet acts only while it is Started.
     */
    private States.SessionState gameStatus;

    /**
     * Running pot shown on every roulette tile: raiseBet adds stakes locally, observeTurnStatus
     * replaces it with the server's pot, and New resets it to 0.
     */
    private Long pot;

    /**
     * Row or tile submitted in the current turn. It is only read when a turn ends, to work out
     * whether that row or tile was right, and a New turn clears it.
     */
    private Integer selectedIndex;

    /**
     * Seeds chat with the EULA notice and wires the pot counter's debounced stream to submitRaise.
     * JSONObject.put declares JSONException, which the constructor passes on.
     */
    public BroadcastViewModel() throws JSONException {
        bets = new ArrayList<>();
        chatData = new ArrayList<>();
        questionData = new States.QuestionHolder();
        rollData = new States.ItemHolder();
        answersKeys = new ArrayList<>();
        answerMap = new HashMap<>();
        potCounter = new DebouncedValue<>(0);
        storeViewModel = new StoreViewModel();

        // The notice is built as a JSON object of type isEula, the same input ChatMessage takes in
        // observeMessages.
        JSONObject eula = new JSONObject();
        eula.put("text", MyApplication.getAppContext().getResources().getString(com.priretor.taqki.R.string.broadcast_eula_message));
        eula.put("type", "isEula");
        chatData.add(new ChatMessage(eula));

        pot = 0L;

        // Raises collected by the pot counter are submitted once the debounced value settles.
        potCounter.getDebouncedValue().subscribe(new Consumer<Integer>() {
            @Override
            public final void accept(Integer it) {
                Intrinsics.checkParameterIsNotNull(it, "it");

                // The subject starts at 0 and every reset below sends 0 again, so a zero arriving
                // here must not become a write.
                if(it == 0) return;
                submitRaise(it);
                // Clearing the counter after a send makes the next raiseBet start from 0. For
                // example, two taps on a stake of 50 within 500 ms leave the value at 100, which
                // is sent once as a raise of 100.
                potCounter.setValue(0);
            }
        });
    }

    // Rethrows a checked exception from a callback that cannot declare it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased at run time, so the checked exception leaves unchanged; the
        // RuntimeException return type only lets callers write throw in front of the call.
        throw (T) thrown;
    }

    public final ArrayList<KeyValue> getBets() {
        return bets;
    }

    public final void setActive(boolean active) {
        isActive = active;
    }

    public final boolean isActive() {
        return isActive;
    }

    public final void setJoined(boolean joined) {
        isJoined = joined;
    }

    public final boolean isJoined() {
        return isJoined;
    }


    public final void setSession(Contest session) {
        this.session = session;
    }

    public final Contest getSession() {
        return session;
    }

    public final HashMap<String, String> getAnswerMap() {
        return answerMap;
    }



    /**
     * position must be below getChatCount; each call copies the ChatMessage fields into a new
     * adapter item.
     */
    public final MessageAdapter.MessageItem getChatItem(int position) {

        Object obj = chatData.get(position);
        Intrinsics.checkExpressionValueIsNotNull(obj, "arrChatData[position]");
        ChatMessage it = (ChatMessage) obj;
        return new MessageAdapter.MessageItem(it.getSenderDisplayName(), it.getText(), it.getType(), it.getSenderImageUrl());

    }

    public final int getChatCount() {
        return chatData.size();
    }

    /**
     * Posts a chat message with the sender's id, name and image under the session's pre-messages
     * node once checkSessionAccess approves. observeMessages reads the messages node, not this
     * one.
     */
    public final void sendMessage(final String message, final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(message, "message");
        Intrinsics.checkParameterIsNotNull(closure, "closure");


        // Extends Lambda with arity 1 so it can be passed to checkSessionAccess as a Function1;
        // invoke unboxes the Boolean and returns Unit.
        final class MessageSender extends Lambda implements Function1 {
            @Override
            public Object invoke(Object p1) {
                handle(((Boolean)p1));
                return Unit.INSTANCE;
            }


            public final void handle(boolean isValid) {
                HashMap messageMap = new HashMap();
                messageMap.put("text", message);
                messageMap.put("type", "text");
                HashMap sender = new HashMap();
                UserProfile profile = SessionManager.companion.getInstance().getUserData();

                // A missing profile or field becomes an empty string, so every sender key is
                // always written.
                sender.put("user_id", (profile != null ? profile.getUsername() : null)==null? "" :(profile != null ? profile.getUsername() : null) );
                sender.put("display_name",  (profile != null ? profile.getPlayerName() : null)==null ? "" : (profile != null ? profile.getPlayerName() : null)) ;

                ImageThumbs thumbs = profile != null ? profile.getImageThumbs() : null;
                String imageUrl = thumbs != null ? thumbs.getOriginal() : null;
                sender.put("image_url", imageUrl == null ? "" : imageUrl);

                messageMap.put("sender", sender);

                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

                // push creates a child with a new unique key; messagePath below names that same
                // child again through its key.
                DatabaseReference messageFirebasePath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/" + "pre-messages" + "/").push();

                String messageId = messageFirebasePath.getKey();

                DatabaseReference messagePath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/" + "pre-messages" + "/" + messageId + "/");

                // With false nothing is written and closure is not called.
                if (isValid)
                {
                    messagePath.setValue(messageMap);
                    closure.invoke(true);
                }

            }

            MessageSender() {
                super(1);
            }
        }

        // With no stored token checkSessionAccess calls nothing, so the message is neither written
        // nor reported.
        checkSessionAccess( new MessageSender());
    }

    /**
     * Listens to the last 10 chat messages: each one already stored and each new one is appended
     * to chatData, then closure runs with true so the list can redraw.
     */
    public final void observeMessages( final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        final DatabaseReference messageFirebasePath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/messages" + "/");

        // limitToLast keeps a window of 10 children, so an older message leaving the window fires
        // onChildRemoved rather than being taken out of chatData.
        listen(messageFirebasePath.limitToLast(10),
                new ChildEventListener() {

                    @Override
                    public void onChildAdded(DataSnapshot p0, String p1) {
                        try {
                            Intrinsics.checkParameterIsNotNull(p0, "p0");
                            // The snapshot value is serialised to JSON and parsed again so
                            // ChatMessage can be built from a JSONObject. A parse failure is rethrown
                            // from the listener.
                            String json = new Gson().toJson(p0.getValue());
                            JSONObject jsonObject = new JSONObject(json);
                            ChatMessage newMessage = new ChatMessage(jsonObject);
                            chatData.add(newMessage);

                            closure.invoke(true);
                        } catch (JSONException e) {
                            throw BroadcastViewModel.<RuntimeException>rethrow(e);
                        }
                    }

                    @Override
                    public void onChildChanged(DataSnapshot p0, String p1) {
                        // Changed, removed and moved messages leave chatData as it is; only
                        // additions are mirrored.
                        Intrinsics.checkParameterIsNotNull(p0, "p0");
                    }

                    @Override
                    public void onChildRemoved(DataSnapshot p0) {
                        Intrinsics.checkParameterIsNotNull(p0, "p0");
                    }

                    @Override
                    public void onChildMoved(DataSnapshot p0, String p1) {
                        Intrinsics.checkParameterIsNotNull(p0, "p0");
                    }

                    @Override
                    public void onCancelled(DatabaseError p0) {
                        Intrinsics.checkParameterIsNotNull(p0, "p0");
                    }
                });

    }

    /**
     * The row at currentPosition is flagged as selected, so changePosition followed by a redraw
     * moves the highlight.
     */
    public final BetAdapter.BetModel getBetItem(int position) {
        KeyValue bet = bets.get(position);
        return new BetAdapter.BetModel(bet.getIdentifier(), bet.getValue(), position == currentPosition);
    }

    public final int getBetCount() {
        return bets.size();
    }

    /**
     * Text is looked up in the question's answers map by key; isCorrect stays null unless this row
     * is the picked one and the question already carries a non-empty correct answer id.
     */
    public final AnswerAdapter.AnswerModel getAnswerItem(int position) {
        String key = answersKeys.get(position);
        Question question = questionData.getQuestion();
        Map<String, String> answers = question != null ? question.getAnswers() : null;
        String text = answers != null ? answers.get(key) : null;
        boolean isSelected = Intrinsics.areEqual(key, selectedAnswer);
        Boolean isCorrect = null ;

        // Example: with answers a and b, b picked and correct id a, row b gets isCorrect false and
        // row a gets null, since it is not picked.
        if(!TextUtils.isEmpty(question != null ? question.getCorrectAnswerId() : null) && isSelected)
        {
            isCorrect = Intrinsics.areEqual(key, question != null ? question.getCorrectAnswerId() : null);
        }
        return new AnswerAdapter.AnswerModel(text, isSelected, isCorrect);
    }

    /**
     * Builds one roulette tile item; position must be below getRollCount.
     */
    public final RouletteAdapter.RouletteItem getRollItem(int position) {
        Challenge challenge = rollData.getItem();
        ArrayList<Tile> tiles = challenge != null ? challenge.getTiles() : null;
        Tile tile = tiles != null ? tiles.get(position) : null;

        String id = tile != null?tile.getIdentifier():null;
        String color = tile != null?tile.getColor():null;

        boolean isSelected = Intrinsics.areEqual(id,(selectedAnswer));

        // Every tile carries the same pot total, as text.
        String bet = String.valueOf(pot);

        // Unlike answers, a verdict is given for every tile: true where the tile's id equals the
        // roll's correct answer id.
        boolean isCorrect = Intrinsics.areEqual(rollData.getItem()!= null ? rollData.getItem().getCorrectAnswerId() : null,(tile != null?tile.getIdentifier():null));

        return new RouletteAdapter.RouletteItem(id,color ,isSelected ,isCorrect,bet);
    }

    /**
     * Zero when no roll has arrived or the roll has no tiles.
     */
    public final int getRollCount() {
        Challenge challenge = rollData.getItem();
        ArrayList<Tile> tiles = challenge != null ? challenge.getTiles() : null;

        return tiles != null ? tiles.size() : 0;
    }


    public final int getAnswerCount() {
        return answersKeys.size();
    }

    /**
     * Keeps a listener on this player's rank node; RankListener hands the closure a position and a
     * rank change on each update.
     */
    public final void loadLeaderboardRanks(Function2<? super String, ? super LeaderboardAdapter.RankChange, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        UserProfile profile = SessionManager.companion.getInstance().getUserData();
        String userId = profile != null ? profile.getUsername() : null;

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference leaderboardFirebasePath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null)+ "/game/leaderboard/" + userId + "/rank/");
        listen(leaderboardFirebasePath, new RankListener(closure));
    }

    /**
     * Keeps a listener on this player's rewards node and hands the closure a Trivia result, or
     * null when the node is absent or not a map.
     */
    public final void loadLeaderboardRewards(Function1<? super GameResults.Trivia, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        UserProfile profile = SessionManager.companion.getInstance().getUserData();
        String userId = profile != null ? profile.getUsername() : null;

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference leaderboardFirebasePath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null)+ "/game/leaderboard/" + userId + "/rewards/");
        listen(leaderboardFirebasePath, new RewardsListener(closure));

    }

    /**
     * Streak values reach the closure from StreakListener as one formatted string.
     */
    public final void loadLeaderboardStreak(Function1<? super String, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        UserProfile profile = SessionManager.companion.getInstance().getUserData();
        String userId = profile != null ? profile.getUsername() : null;

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference leaderboardFirebasePath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null)+ "/game/leaderboard/" + userId + "/streak/");
        listen(leaderboardFirebasePath, new StreakListener(closure));
    }

    /**
     * Reads the same rewards node as loadLeaderboardRewards but with roulette keys, passing a
     * Roulette summary, or null, to the closure on every update.
     */
    public final void loadRewardSummary(final Function1<? super GameResults.Roulette, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        UserProfile profile = SessionManager.companion.getInstance().getUserData();
        String userId = profile != null ? profile.getUsername() : null;

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference leaderboardFirebasePath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null)+ "/game/leaderboard/" + userId + "/rewards/");
        listen(leaderboardFirebasePath, new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                Log.e("TAG", "loadPost:onCancelled", databaseError.toException() );
            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");


                String total = null;
                String color = null;
                String parity = null;
                String jackpot = null;
                String betReward = null;
                // Anything other than a map, including an absent node, leads to the closure
                // getting null.
                HashMap map = (HashMap)(dataSnapshot.getValue() instanceof HashMap? dataSnapshot.getValue(): null);
                if(map!= null) {


                    // Each known key sets one field as text, other keys are skipped, and a field
                    // whose key is missing stays null.
                    for ( Map.Entry entry : (Set<Map.Entry>)map.entrySet()) {

                        if(Intrinsics.areEqual((String) entry.getKey(), "total"))
                        {
                            total = entry.getValue().toString();
                        }
                        else if(Intrinsics.areEqual((String) entry.getKey(), "color"))
                        {
                            color = entry.getValue().toString();
                        }
                        else if(Intrinsics.areEqual((String) entry.getKey(), "jackpot"))
                        {
                            jackpot = entry.getValue().toString();
                        }
                        else if(Intrinsics.areEqual((String) entry.getKey(), "parity"))
                        {
                            parity = entry.getValue().toString();
                        }
                        else if(Intrinsics.areEqual((String) entry.getKey(), "bet_reward"))
                        {
                            betReward = entry.getValue().toString();
                        }
                    }
                    // The summary is stored in rewardSummary before it goes to the closure.
                    rewardSummary = new GameResults.Roulette(total, color, parity, jackpot, betReward);
                    closure.invoke(rewardSummary);

                }
                else {
                    closure.invoke(null);
                }



            }
        });

    }



    /**
     * Registers four listeners on game/active-turn: the question, its status, the turn id and this
     * player's answer id. The first three are kept through listen, so unsubscribeListeners removes
     * them; the answer id is read once.
     */
    public final void observeQuestion(final Function1<? super String, Unit> questionHandler, final Function2<? super States.SessionState, ? super Boolean, Unit> statusHandler, final Function0<Unit> selectedAnswerHandler) {
        Intrinsics.checkParameterIsNotNull(questionHandler, "questionHandler");
        Intrinsics.checkParameterIsNotNull(statusHandler, "statusHandler");
        Intrinsics.checkParameterIsNotNull(selectedAnswerHandler, "selectedAnswerHandler");

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        // Every listener below hangs off the active-turn node: its question, status and id
        // children and this player's users entry.
        DatabaseReference questionFirebasePath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null)+ "/game/active-turn" );
        listen(questionFirebasePath.child("question"), new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                Log.e("TAG", "loadPost:onCancelled", databaseError.toException() );

            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                    final Object value = dataSnapshot.getValue();
                    // An absent question leaves the previous question and answer keys in place and
                    // does not call questionHandler.
                    if (value != null) {
                        String json = new Gson().toJson(value);
                        JSONObject jsonObject = new JSONObject(json);
                        Question question = new Question(jsonObject);
                        questionData.setQuestion(question);
                        // A question without answers yields an empty key list, so getAnswerCount
                        // drops to 0.
                        Set answerKeySet = question.getAnswers() != null ? question.getAnswers().keySet() : new HashMap<String, String>().keySet() ;

                        // answersKeys is rebuilt from the key set, so row order follows that set's
                        // iteration order.
                        answersKeys = new ArrayList( CollectionsKt.toList(answerKeySet));
                        // Calling this again adds another set of listeners that fires alongside
                        // the first until unsubscribeListeners.
                        questionHandler.invoke(question.getText());

                    }
                } catch (JSONException e) {
                    throw BroadcastViewModel.<RuntimeException>rethrow(e);
                }

            }
        });

        listen(questionFirebasePath.child("status"), new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                    Log.e("TAG", "loadPost:onCancelled", databaseError.toException() );

            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                final Object value = dataSnapshot.getValue();
                if (value != null ) {
                    // EnumUtils matches the exact constant name and gives null for any other text;
                    // statusHandler still runs then, with a null status and null correctness.
                    final States.SessionState questionStatus = EnumUtils.getEnum(States.SessionState.class ,value.toString());
                    Boolean isCorrect = null;

                    if(questionStatus != null) {
                        switch (questionStatus)
                        {
                            case New: {

                                // A new turn clears the pick, the pending raise and the pot, and
                                // swaps in a fresh question holder.
                                isActive = false;
                                selectedAnswer = null;
                                selectedIndex = null;
                                answersKeys = new ArrayList<String>();
                                // Setting 0 also replaces any raise still waiting in the debounce
                                // window, so a raise tapped less than 500 ms before New is not
                                // sent.
                                potCounter.setValue(0);
                                pot = 0L;
                                questionData = new States.QuestionHolder();
                            }
                            break;
                            case Ended: {
                                // A verdict is worked out only if this player submitted during the
                                // turn; otherwise isCorrect stays null.
                                if (selectedIndex != null) {
                                    int selectedIndex = BroadcastViewModel.this.selectedIndex;
                                    // selectedIndex is the position passed to submitAnswer, so
                                    // answersKeys must still hold the same keys. Example: position
                                    // 1 in keys a, b gives key b, which is then compared with the
                                    // correct answer id.
                                    String key = answersKeys.get(selectedIndex);
                                    // If the pick was replaced, for instance by observeTurnStatus
                                    // taking the server's answer, isSelected is false and
                                    // isCorrect stays null.
                                    boolean isSelected = Intrinsics.areEqual(key,(selectedAnswer));
                                    Question question = questionData.getQuestion();

                                    if (!TextUtils.isEmpty(question != null ? question.getCorrectAnswerId() : null) && isSelected) {
                                        isCorrect = Intrinsics.areEqual(key,(question != null ? question.getCorrectAnswerId() : null));
                                    }

                                }

                            }
                            break;
                        }
                    }
                    // Every status update reaches statusHandler, including Started, with isCorrect
                    // set only on Ended.
                    statusHandler.invoke(questionStatus,isCorrect);
                }
            }
        });

        // The turn id is kept in answerMap under turn_id, next to the answer id submitAnswer
        // stores.
        listen(questionFirebasePath.child("id"), new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                Log.e("TAG", "loadPost:onCancelled", databaseError.toException() );

            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                final Object value = dataSnapshot.getValue();

                if(value != null) {
                    String turnId = value.toString();

                    if(turnId != null) {
                        answerMap.put("turn_id", turnId);
                    }
                }
            }
        });

        UserProfile profile = SessionManager.companion.getInstance().getUserData();
        String userId = profile != null ? profile.getUsername() : null;

        // Restores a pick saved before the screen opened; it is not stored through listen because
        // it ends after one read.
        questionFirebasePath.child("users/"+userId).child("answer_id").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                Log.e("TAG", "loadPost:onCancelled", databaseError.toException() );

            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                final Object value = dataSnapshot.getValue();
                if(value != null) {
                    String answerId = value.toString();

                    if(answerId != null) {
                        selectedAnswer = answerId;

                    }
                }
                // selectedAnswerHandler runs after the read whether or not an answer was stored.
                selectedAnswerHandler.invoke();
            }
        });

    }

    /**
     * Roulette form of observeQuestion: keeps listeners on the roll and its status and reads this
     * player's saved tile once. Each call adds two more kept listeners, all removed by
     * unsubscribeListeners.
     */
    public final void observeRoll(final Function0<Unit> rollHandler, final Function2<? super States.SessionState, ? super Boolean, Unit> statusHandler, final Function0<Unit> selectedAnswerHandler) {
        Intrinsics.checkParameterIsNotNull(rollHandler, "questionHandler");
        Intrinsics.checkParameterIsNotNull(statusHandler, "statusHandler");
        Intrinsics.checkParameterIsNotNull(selectedAnswerHandler, "selectedAnswerHandler");

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference rollFirebasePath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null)+ "/game/active-turn" );
        listen(rollFirebasePath.child("roll"), new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                Log.e("TAG", "loadPost:onCancelled", databaseError.toException() );

            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                    final Object value = dataSnapshot.getValue();
                    // Each roll update replaces the challenge and calls rollHandler; an absent
                    // roll keeps the previous one.
                    if (value != null) {
                        String json = new Gson().toJson(value);
                        JSONObject jsonObject = new JSONObject(json);
                        Challenge item = new Challenge(jsonObject);
                        rollData.setItem(item);
                        rollHandler.invoke();

                    }
                } catch (JSONException e) {
                    throw BroadcastViewModel.<RuntimeException>rethrow(e);
                }
            }
        });

        listen(rollFirebasePath.child("status"), new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                Log.e("TAG", "loadPost:onCancelled", databaseError.toException() );

            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                final Object value = dataSnapshot.getValue();
                if ( value != null ) {
                    final States.SessionState questionStatus = EnumUtils.getEnum(States.SessionState.class ,value.toString());
                    Boolean isCorrect = null;
                    // Stored before the switch, so raiseBet sees every status, including null for
                    // text that names no SessionState.
                    gameStatus = questionStatus;

                    if(questionStatus != null) {
                        switch (questionStatus)
                        {
                            case New: {

                                // New empties the old challenge's tiles, starts a fresh holder and
                                // clears the pick, the pending raise and the pot, as a new trivia
                                // turn does.
                                Challenge challenge = rollData.getItem();

                                if(challenge != null) {
                                    challenge.setTiles(new ArrayList<Tile>());
                                }
                                rollData = new States.ItemHolder();
                                Challenge newChallenge = rollData.getItem();

                                if(newChallenge != null) {
                                    newChallenge.setCorrectAnswerId(null);
                                }

                                selectedAnswer = null;
                                selectedIndex = null;
                                potCounter.setValue(0);
                                pot = 0L;
                            }
                            break;
                            case Ended: {
                                // Only a tile picked during the turn through raiseBet gets a
                                // verdict, with selectedIndex as that tile's position.
                                if (selectedIndex != null) {
                                    int selectedIndex = BroadcastViewModel.this.selectedIndex;
                                    Challenge item = rollData.getItem();
                                    ArrayList<Tile> tiles = item != null ? item.getTiles() : null;
                                    // Example: selectedIndex 2 takes the third tile, whose id must
                                    // still equal selectedAnswer for a verdict; tiles null gives a
                                    // null key and no verdict.
                                    Tile tile = tiles != null ? tiles.get(selectedIndex) : null;
                                    String key = tile != null ? tile.getIdentifier() : null;
                                    boolean isSelected = Intrinsics.areEqual(key,(selectedAnswer));

                                    if (!TextUtils.isEmpty(item != null ? item.getCorrectAnswerId() : null) && isSelected) {
                                        isCorrect = Intrinsics.areEqual(key,(item != null ? item.getCorrectAnswerId() : null));
                                    }

                                }

                            }
                            break;
                        }
                    }
                    statusHandler.invoke(questionStatus,isCorrect);
                }
            }
        });

        UserProfile profile = SessionManager.companion.getInstance().getUserData();
        String userId = profile != null ? profile.getUsername() : null;

        // One read of this player's saved tile id, the roll counterpart of the answer read in
        // observeQuestion.
        rollFirebasePath.child("users/"+userId).child("answer_id").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                Log.e("TAG", "loadPost:onCancelled", databaseError.toException() );

            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                final Object value = dataSnapshot.getValue();
                if(value != null) {
                    String answerId = value.toString();

                    if(answerId != null) {
                        selectedAnswer = answerId;

                    }
                }
                selectedAnswerHandler.invoke();
            }
        });

    }

    /**
     * Submits the answer at position for this player once checkSessionAccess approves; position
     * indexes answersKeys, so it must be below getAnswerCount.
     */
    public final void submitAnswer( final int position, final Function0<Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        final class AnswerSubmitter extends Lambda implements Function1 {
            @Override
            public Object invoke(Object p1) {
                handle(((Boolean)p1));
                return Unit.INSTANCE;
            }



            public final void handle(boolean isValid) {
                UserProfile profile = SessionManager.companion.getInstance().getUserData();
                String userId = profile != null ? profile.getUsername() : null;

                FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

                DatabaseReference tokenPath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/" + "game/active-turn/users" + "/"+userId+"/");
                HashMap<String, Object> json = new HashMap<>();
                // selectedIndex and answerMap change before the isValid test, so they are updated
                // even when nothing is written.
                selectedIndex = Integer.valueOf(position);
                answerMap.put("answer_id", answersKeys.get(position));
                json.put("answer_id", answersKeys.get(position));
                String username = profile != null ? profile.getUsername() : null;
                json.put("user_id", username == null ? "" : username);
                json.put("status", "Submitted");
                String playerName = profile != null ? profile.getPlayerName() : null;
                json.put("display_name", playerName == null ? "" : playerName);
                ImageThumbs thumbs = profile != null ? profile.getImageThumbs() : null;
                String imageUrl = thumbs != null ? thumbs.getOriginal() : null;
                json.put("image_url", imageUrl == null ? "" : imageUrl);
                if(isValid)
                {
                    selectedAnswer = answersKeys.get(position);
                    // setValue replaces this player's whole turn entry with these fields, dropping
                    // keys written there earlier, such as a raise; submitRaise merges with
                    // updateChildren instead.
                    tokenPath.setValue(json);
                    closure.invoke();
                }
            }

            AnswerSubmitter() {
                super(1);
            }
        }

        checkSessionAccess( new AnswerSubmitter());

    }


    /**
     * Puts the current stake on tile index: marks the tile as the pick, adds the stake to the
     * pending raise and to the local pot, then runs closure. Unless the roll status is Started
     * nothing happens, not even closure.
     */
    public final void raiseBet(int index, Function0<Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        if (gameStatus == States.SessionState.Started) {

            // With no stakes loaded the tile is not picked, but closure still runs.
            if(bets.size() > 0) {

                Challenge item = rollData.getItem();
                ArrayList<Tile> tiles = item != null ? item.getTiles() : null;
                Tile tile = tiles != null ? tiles.get(index) : null;
                String key = tile != null ? tile.getIdentifier() : null;
                selectedAnswer = key;
                selectedIndex = Integer.valueOf(index);

                // Worked example: bets 10, 50, 100 with currentPosition 1 give a stake of 50, so a
                // pending 0 becomes 50 and a pot of 200 becomes 250. A second tap within 500 ms
                // makes them 100 and 300.
                int pendingRaise = potCounter.getValue();
                String stake = bets.get(currentPosition).getValue();
                // throwNpe throws on a null stake, and parseInt throws on text that is not an
                // integer.
                if (stake == null) {
                    Intrinsics.throwNpe();
                }
                potCounter.setValue(Integer.valueOf(pendingRaise + Integer.parseInt(stake)));
                Long currentPot = pot;
                Long newPot = null;
                // pot is null after observeTurnStatus copied a turn entry without pot; the stake
                // is then not added and pot stays null.
                if (currentPot != null) {
                    String betValue = bets.get(currentPosition).getValue();
                    if (betValue == null) {
                        Intrinsics.throwNpe();
                    }
                    newPot = currentPot + Integer.parseInt(betValue);
                }
                pot = newPot;

            }
            closure.invoke();
        }
    }


    /**
     * Picks the stake used by later raises; position is used as an index into bets, so it should
     * be below getBetCount.
     */
    public final void changePosition(int position, Function0<Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        currentPosition = position;
        closure.invoke();
    }

    /**
     * Sends a raise for the current pick; its caller, the pot counter's subscriber, resets the
     * counter afterwards whatever happens here.
     */
    private final void submitRaise(final int raise) {
        // Without a pick the raise is dropped, since the caller clears the counter anyway.
        if( TextUtils.isEmpty(selectedAnswer) ) return;

        final class RaiseSubmitter extends Lambda implements Function1 {
            @Override
            public Object invoke(Object p1) {
                handle(((Boolean)p1));
                return Unit.INSTANCE;
            }



            /**
             * selectedAnswer is read when the write happens, which after a token refresh can be
             * later than the debounce delivery.
             */
            public final void handle(boolean isValid) {
                if (isValid) {
                    UserProfile profile = SessionManager.companion.getInstance().getUserData();
                    String userId = profile != null ? profile.getUsername() : null;

                    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
                    DatabaseReference tokenPath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/" + "game/active-turn/users" + "/" + userId + "/");

                    Map<String,Object>json = new HashMap<>();

                    json.put("raise", Integer.valueOf(raise));
                    String answerId = selectedAnswer;
                    json.put("answer_id", answerId == null ? "" : answerId);

                    json.put("user_id", (profile != null ? profile.getUsername() : null) == null ? "" : profile != null ? profile.getUsername() : null);
                    json.put("status", "Submitted");
                    json.put("display_name", (profile != null ? profile.getPlayerName() : null) == null ? "" : profile != null ? profile.getPlayerName() : null);
                    ImageThumbs thumbs = profile != null ? profile.getImageThumbs() : null;
                    json.put("image_url", (thumbs != null ? thumbs.getOriginal() : null) == null ? "" : thumbs != null ? thumbs.getOriginal() : null);


                    // updateChildren merges these keys into the existing entry, so fields such as
                    // pot stay in place.
                    tokenPath.updateChildren(json);

                }
            }

            RaiseSubmitter() {
                super(1);
            }
        }

        checkSessionAccess( new RaiseSubmitter());

    }

    /**
     * Follows this player's entry in the active turn and passes its status to closure on every
     * update, as text, or "null" when the entry has no status.
     */
    public final void observeTurnStatus(final Function1<? super String, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        UserProfile profile = SessionManager.companion.getInstance().getUserData();
        final String userId = profile != null ? profile.getUsername() : null;

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference tokenPath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/" + "game/active-turn/users" + "/"+ userId + "/");

        turnListener = tokenPath.addValueEventListener(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                Intrinsics.checkParameterIsNotNull(databaseError, "databaseError");
                Log.e("TAG", "loadPost:onCancelled", databaseError.toException() );


            }

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Intrinsics.checkParameterIsNotNull(dataSnapshot, "dataSnapshot");
                final Object value = dataSnapshot.getValue();
                HashMap map = (HashMap)(value instanceof HashMap? value : null);
                String status = String.valueOf(map !=null?map.get("status") : null);
                String answer = String.valueOf(map !=null?map.get("answer_id") : null);

                // On Invalid, NotEnoughBalance or ValidAndChanged, the server's pot and answer_id
                // are copied in and the status is written back as Valid.
                if (Intrinsics.areEqual(status, Question.AnswerResult.Invalid.toString()) || Intrinsics.areEqual(status, Question.AnswerResult.NotEnoughBalance.toString()) || Intrinsics.areEqual(status, Question.AnswerResult.ValidAndChanged.toString()))
                {


                    // Whole numbers come from the database as Long; a missing pot leaves pot null.
                    pot = ((Long)(map != null ?map.get("pot") : null));
                    FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

                    DatabaseReference tokenPath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/" + "game/active-turn/users" + "/"+ userId);


                    Map<String, Object> json = new HashMap<>();
                    // Writing Valid fires this listener again; that second pass takes the pot only
                    // if the player has not joined yet.
                    json.put("status",Question.AnswerResult.Valid.toString());

                    tokenPath.updateChildren(json);

                    selectedAnswer = answer;

                }
                else if(Intrinsics.areEqual(status, Question.AnswerResult.Valid.toString()) && (!isJoined())) {

                    // The first Valid status seen takes the server's pot and marks the player as
                    // joined; later Valid updates leave pot alone.
                    pot = (((Long)(map != null ?map.get("pot") : null)));
                    setJoined(true);
                }

                // closure runs for every status, including ones matched by no branch, after any
                // write-back has been started.
                closure.invoke(status);

            }
        });
    }

    /**
     * True only when something is picked and the row's key differs. Example: pick b and row 0 with
     * key a gives true; with no pick every row gives false.
     */
    public final boolean isDifferentFromSelected(int position) {
        return ((selectedAnswer != null) && (!Intrinsics.areEqual(selectedAnswer,(answersKeys.get(position)))));
    }

    /**
     * Roll counterpart: with no pick it returns false, and with a pick but no tiles loaded it
     * returns true, since the pick cannot equal a null id.
     */
    public final boolean isDifferentFromRoll(int position) {

        if (selectedAnswer != null)
        {
            String answer = selectedAnswer;
            Challenge item = rollData.getItem();
            ArrayList<Tile> tiles = item != null ? item.getTiles() : null;
            Tile tile = tiles != null ? tiles.get(position) : null;
            boolean isSameRoll = Intrinsics.areEqual(answer, (tile != null ? tile.getIdentifier() : null));
            return !isSameRoll;
        }

        return false;
    }

    /**
     * Calls closure with true once the stored token is usable, refreshing an expired one first.
     * After a successful refresh the session entry is rewritten with the new token before closure
     * runs, and after a failed one the user is signed out and closure is not called. With no token
     * nothing is called at all, so closure is only ever passed true here.
     */
    public final void checkSessionAccess(final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        Token token = TokenStore.companion.getInstance().getToken();

        if (token != null)
        {

            if (TokenStore.companion.getInstance().isTokenExpired())
            {

                AuthService authService = new AuthService();


                String refreshToken = token.getRefreshToken();

                final class SessionJoiner extends Lambda implements Function1 {
                    @Override
                    public Object invoke(Object p1) {
                        handle(((Boolean)p1));
                        return Unit.INSTANCE;
                    }



                    public final void handle(boolean isValid) {
                        if (isValid)
                        {
                            joinSession();
                            closure.invoke(true);
                        }
                        else {
                            SessionManager.companion.getInstance().signOut();
                        }
                    }

                    SessionJoiner() {
                        super(1);
                    }
                }

                // An absent refresh token is sent as an empty string.
                authService.refreshSession(refreshToken != null ?refreshToken : "",  new SessionJoiner());
            }
            else
            {
                closure.invoke(true);
            }
        }

    }


    /**
     * Writes this player's access token and profile fields to the session's users node. setValue
     * replaces everything at that node with these four keys, and loadUserBalance reads a balances
     * child of the same node.
     */
    public final void joinSession() {
        Token token = TokenStore.companion.getInstance().getToken();

        UserProfile profile = SessionManager.companion.getInstance().getUserData();
        String userId = profile != null ? profile.getUsername() : null;

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference tokenPath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/" + "users" + "/"+ userId + "/");

        HashMap<String, String> json = new HashMap<>();
        // No token gives an empty token field.
        String accessToken = token != null?token.getAccessToken() : "";
        json.put("token", accessToken != null ? accessToken : "");
        json.put("display_name", (profile != null ? profile.getPlayerName() : null)==null ? "" : profile != null ? profile.getPlayerName() : null);
        json.put("user_id", userId==null ? "" : userId);
        ImageThumbs thumbs = profile != null ? profile.getImageThumbs() : null;
        json.put("image_url",   (thumbs != null ? thumbs.getOriginal() : null)==null ? "" : (thumbs != null ? thumbs.getOriginal() : null));

        tokenPath.setValue(json);

    }

    /**
     * Keeps a BalanceListener on this player's balance in the session's participation currency, at
     * a path ending users, user id, balances, currency id, with "null" for any missing link.
     */
    public final void loadUserBalance( Function0<Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        UserProfile profile = SessionManager.companion.getInstance().getUserData();
        String userId = profile != null ? profile.getUsername() : null;

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference balancePath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/" + "users" + "/"+ userId + "/balances/"+ (session != null?(session.getParticipationCost() != null?(session.getParticipationCost().getCurrency() != null?session.getParticipationCost().getCurrency().getIdentifier():null):null):null));

        listen(balancePath, new  BalanceListener(closure));

    }

    /**
     * Runs closure whenever the session status reads Ended; EndedStatusListener ignores every
     * other status.
     */
    public final void observeGameStatus( Function0<Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference statusPath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/status/");

        // The screen calls this on every resume; the listener of the earlier call is replaced.
        if (statusListener != null)
            statusPath.removeEventListener(statusListener);
        statusListener = statusPath.addValueEventListener(new EndedStatusListener(closure));

    }


    /**
     * Rebuilds the paths used at registration for the turn and status listeners, so the session
     * and the signed-in user must be the same as when they were added. The listeners added
     * through listen are removed on the queries they were added on.
     */
    public final void unsubscribeListeners() {

        UserProfile profile = SessionManager.companion.getInstance().getUserData();
        String userId = profile != null ? profile.getUsername() : null;

        ValueEventListener turnListener =  this.turnListener;
        if(turnListener != null)
        {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

            DatabaseReference tokenPath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/" + "game/active-turn/users" + "/"+ userId + "/");

            tokenPath.removeEventListener(turnListener);

        }

        ValueEventListener statusListener =  this.statusListener;
        if(statusListener != null)
        {
            FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

            DatabaseReference tokenPath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/" +"status/");

            tokenPath.removeEventListener(statusListener);

        }

        // Each key is the listener object that add returned and each value its query; the
        // instanceof test picks the matching removeEventListener overload.
        for (Map.Entry<Object, Query> entry : sessionListeners.entrySet()) {
            if (entry.getKey() instanceof ChildEventListener)
                entry.getValue().removeEventListener((ChildEventListener) entry.getKey());
            else
                entry.getValue().removeEventListener((ValueEventListener) entry.getKey());
        }
        // Clearing lets later listen calls start a fresh set.
        sessionListeners.clear();

    }

    /**
     * addValueEventListener returns the listener it was given, so the map is keyed by listener;
     * every caller passes a new instance, so entries do not collide.
     */
    private final void listen(Query path, ValueEventListener listener) {
        sessionListeners.put(path.addValueEventListener(listener), path);
    }

    /**
     * Same bookkeeping for child listeners.
     */
    private final void listen(Query path, ChildEventListener listener) {
        sessionListeners.put(path.addChildEventListener(listener), path);
    }


    /**
     * Reads game/bets once, appends each entry as a KeyValue to bets, sorts them by value and runs
     * closure. bets is never cleared, so a second call appends the options again.
     */
    public final void loadBets(final Function0<Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

        DatabaseReference betsPath = firebaseDatabase.getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/" +"game" +"/"+ "bets" + "/");
        betsPath.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is ignored and closure does not run.
                Intrinsics.checkParameterIsNotNull(databaseError, "p0");

            }
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                try {
                    Intrinsics.checkParameterIsNotNull(dataSnapshot, "p0");
                    final Object value = dataSnapshot.getValue();
                    if (value != null)
                    {
                        // Firebase returns a node with sequential numeric keys as a list; any
                        // other shape skips both the loop and closure.
                        ArrayList list = (ArrayList) (value instanceof ArrayList? value:null);
                        final Gson jsonSerializer = new Gson();

                        if (list != null) {
                            for(Iterator iterator = list.iterator(); iterator.hasNext();) {
                                Object item = iterator.next();

                                // Each element is turned back into JSON so KeyValue can read it
                                // from a JSONObject; a parse failure is thrown on through rethrow.
                                String json = jsonSerializer.toJson(item);
                                JSONObject jsonObject = new JSONObject(json);
                                getBets().add(new KeyValue(jsonObject));


                            }
                            List betList = getBets();

                            // Example: values 50, 10, 100 end up as 10, 50, 100, so
                            // currentPosition 0 selects 10.
                            if((betList).size() > 1)
                            CollectionsKt.sortWith(betList, new BetComparator());

                            closure.invoke();


                        }


                    }
                } catch (JSONException e) {
                    throw BroadcastViewModel.<RuntimeException>rethrow(e);
                }
            }
        });

    }

    /**
     * Holds a value that can be read right away through getValue, plus a stream built from the
     * same subject with a 500 ms window, given out by getDebouncedValue. The stream delivers on
     * the main thread, where the value is set, so a delivery never runs alongside a setValue.
     */
    public static final class DebouncedValue<T> {
        private final T initialValue;
        private T value;
        private final io.reactivex.subjects.BehaviorSubject<T> subject;
        private final io.reactivex.Observable<T> debouncedValue;

        /**
         * Returns the latest setValue at once, without waiting for the debounce window.
         */
        public final T getValue() {
            return this.value;
        }

        public final void setValue(T value) {
            this.value = value;
            // Every call is pushed to the subject, even with an unchanged value, and restarts the
            // 500 ms window.
            this.subject.onNext(value);
        }

        public final io.reactivex.Observable<T> getDebouncedValue() {
            return this.debouncedValue;
        }

        public DebouncedValue( T initialValue) {
            this.initialValue = initialValue;
            this.value = this.initialValue;
            // createDefault makes the subject hold the initial value, so a subscriber gets it as
            // its first item once the window passes.
            this.subject = io.reactivex.subjects.BehaviorSubject.createDefault(this.value);
            // The handler's post method serves as the scheduler's executor. debounce passes a
            // value only after 500 ms with no newer one: sets of 50 at 0 ms and 100 at 200 ms
            // yield just 100, at about 700 ms.
            this.debouncedValue = this.subject.debounce(500L,TimeUnit.MILLISECONDS, io.reactivex.schedulers.Schedulers.from(new android.os.Handler(android.os.Looper.getMainLooper())::post));
        }
    }
}
