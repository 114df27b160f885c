/*
 * Backs a leaderboard screen made of a three-place podium and a scrolling list, loaded from the
 * source chosen by the source field. Broadcast listens to a Firebase Realtime Database path built
 * from the session's identifier and rebuilds the list on every change. Any other value, null
 * included, makes one LeaderboardService request for competitionData and pairs each place with a
 * reward. Both paths sort the entries, move up to three into the podium, keep the rest in
 * leaderboardData and report the podium through a six-argument closure. Set session or
 * competitionData before calling loadLeaderboard.
 */
package viewmodel;

import app.adapters.LeaderboardAdapter;
import app.adapters.UserLeaderboardAdapter;
import app.adapters.SessionAdapter;
import app.core.SessionManager;

import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import model.Contest;
import model.Event;
import model.ImageThumbs;
import model.LeaderboardEntry;
import model.Broadcast;
import model.Ranking;
import model.UserProfile;

import api.LeaderboardService;

import org.apache.commons.lang3.EnumUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function6;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class NewLeaderboardViewModel extends ViewModel {

    public enum Source {
        Broadcast,
        Competition
    }

    /**
     * A null source, like Competition, routes loadLeaderboard to the competition path.
     */
    private Source source;
    private ArrayList<LeaderboardEntry> leaderboardData = new ArrayList<LeaderboardEntry>();
    /**
     * Rewards for the list rows. After a competition load, index i holds the reward for row i of
     * leaderboardData.
     */
    private ArrayList<Ranking> scores = new ArrayList<>();
    private Event competitionData;
    /**
     * The three Ranking fields hold the podium rewards and the three LeaderboardEntry fields hold
     * the podium players. Only the competition path writes them.
     */
    private Ranking firstEntry;
    private Ranking secondEntry;
    private Ranking thirdEntry;
    private LeaderboardEntry firstUser;
    private LeaderboardEntry secondUser;
    private LeaderboardEntry thirdUser;
    /**
     * Rows from the broadcast snapshot whose user_id equals the signed-in user's username. Unlike
     * leaderboardData, this list keeps entries that went onto the podium.
     */
    private ArrayList<LeaderboardEntry> userLeaderboardData = new ArrayList<>();
    /**
     * Supplies the identifier in the broadcast database path. When it is null, string
     * concatenation puts the text null into the path in its place.
     */
    private Contest session;

    public final ArrayList<LeaderboardEntry> getLeaderboardData() {
        return leaderboardData;
    }

    public final void setLeaderboardData(
            ArrayList<LeaderboardEntry> v
    ) {
        leaderboardData = v;
    }

    public final Event getCompetitionData() {
        return competitionData;
    }

    public final Ranking getFirstEntry() {
        return this.firstEntry;
    }

    public final void setFirstEntry(Ranking firstEntry) {
        this.firstEntry = firstEntry;
    }

    public final Ranking getSecondEntry() {
        return this.secondEntry;
    }

    public final void setSecondEntry(Ranking secondEntry) {
        this.secondEntry = secondEntry;
    }

    public final Ranking getThirdEntry() {
        return this.thirdEntry;
    }

    public final void setThirdEntry(Ranking thirdEntry) {
        this.thirdEntry = thirdEntry;
    }

    public final LeaderboardEntry getFirstUser() {
        return this.firstUser;
    }

    public final void setFirstUser(LeaderboardEntry firstUser) {
        this.firstUser = firstUser;
    }

    public final LeaderboardEntry getSecondUser() {
        return this.secondUser;
    }

    public final void setSecondUser(LeaderboardEntry secondUser) {
        this.secondUser = secondUser;
    }

    public final LeaderboardEntry getThirdUser() {
        return this.thirdUser;
    }

    public final void setThirdUser(LeaderboardEntry thirdUser) {
        this.thirdUser = thirdUser;
    }

    public final void setSession(Contest session) {
        this.session = session;
    }

    public final void setCompetitionData(Event competitionData) {
        this.competitionData = competitionData;
    }

    public final void setSource(NewLeaderboardViewModel.Source source) {
        this.source = source;
    }

    /**
     * The closure receives first player, first reward, second player, second reward, third player,
     * third reward. The broadcast path always passes null for all three rewards.
     */
    public final void loadLeaderboard(
            Function6<? super LeaderboardEntry, ? super Ranking, ? super LeaderboardEntry, ? super Ranking, ? super LeaderboardEntry, ? super Ranking, Unit> closure
    ) {
        if (source == NewLeaderboardViewModel.Source.Broadcast) {
            loadBroadcastLeaderboard(closure);
        } else {
            loadCompetitionLeaderboard(closure);
        }
    }

    private final void loadBroadcastLeaderboard(
            Function6<? super LeaderboardEntry, ? super Ranking, ? super LeaderboardEntry, ? super Ranking, ? super LeaderboardEntry, ? super Ranking, Unit> closure
    ) {

        // orderByChild combined with limitToLast(50) keeps the 50 entries with the highest score
        // values. The map the snapshot yields does not keep that order, so the entries are sorted
        // again below.
        Query query = FirebaseDatabase.getInstance().getReference("/sessions/" + (session != null ? session.getIdentifier() : null) + "/game/leaderboard").orderByChild("score");

        // The refs let the anonymous listener write the podium, since it cannot assign captured
        // locals. The same three refs are reused on every change.
        Ref.ObjectRef firstRef = new Ref.ObjectRef<LeaderboardEntry>();
        firstRef.element = null;
        Ref.ObjectRef secondRef = new Ref.ObjectRef<LeaderboardEntry>();
        secondRef.element = null;
        Ref.ObjectRef thirdRef = new Ref.ObjectRef<LeaderboardEntry>();
        thirdRef.element = null;

        // addValueEventListener stays registered, so onDataChange runs once with the current data
        // and again after each change, calling the closure each time.
        query.limitToLast(50).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                Object dataSnapShotValue = dataSnapshot.getValue();

                // A path with no data, or a value that is not a map, takes the else branch: it
                // empties both lists and reports six nulls.
                HashMap leaderBoardEntries = (HashMap) ((dataSnapShotValue instanceof HashMap<?, ?>) ? dataSnapShotValue : null);
                if (leaderBoardEntries != null) {
                    // Both lists are replaced at the start of every snapshot, so rows never pile
                    // up across changes.
                    setLeaderboardData(new ArrayList<LeaderboardEntry>());
                    userLeaderboardData = new ArrayList<LeaderboardEntry>();

                    for (Object entry : leaderBoardEntries.values()) {
                        // Children that are not maps are skipped without error.
                        HashMap value = (HashMap) (entry instanceof HashMap ? entry : null);
                        if (value != null) {


                            // A missing score stays null rather than becoming the text "null".
                            String scoreValue = value.get("score") != null ? String.valueOf(value.get("score")) : null;
                            // A field of the wrong type becomes null instead of failing the cast.
                            String name = (String) (value.get("display_name") instanceof String ? value.get("display_name") : null);
                            String image = (String) (value.get("image_url") instanceof String ? value.get("image_url") : null);
                            String userId = (String) (value.get("user_id") instanceof String ? value.get("user_id") : null);
                            HashMap rankValues = (HashMap) (value.get("rank") instanceof HashMap ? value.get("rank") : null);
                            // String.valueOf turns a numeric position such as 3 into the text 3.
                            // With no rank map it gives the text null.
                            String rankValue = String.valueOf(rankValues != null ? rankValues.get("position") : null);
                            Object rankChangeValue = rankValues != null ? rankValues.get("change") : null;

                            // getEnum returns the constant whose name equals the change text
                            // exactly, or null when no constant has that name.
                            LeaderboardAdapter.RankChange changeValue = EnumUtils.getEnum(LeaderboardAdapter.RankChange.class, String.valueOf(rankChangeValue));

                            LeaderboardEntry user = new LeaderboardEntry(
                                    userId,
                                    rankValue,
                                    name,
                                    scoreValue,
                                    image,
                                    changeValue
                            );

                            // The profile is read once per entry. When getUserData returns null,
                            // entries without a user_id count as the user's.
                            UserProfile userProfile = SessionManager.companion.getInstance().getUserData();
                            if (Intrinsics.areEqual(userId, userProfile != null ? userProfile.getUsername() : null)) {
                                userLeaderboardData.add(user);
                            }
                            // Every parsed entry goes into leaderboardData, the user's own rows
                            // included.
                            getLeaderboardData().add(user);
                        }
                    }
                    List list = getLeaderboardData();
                    if (list.size() > 1) {
                        // RankComparator sorts by numeric rank ascending, so the lowest ranks come
                        // first whatever order the map iterated in.
                        CollectionsKt.sortWith(list, new RankComparator());
                    }


                    // If no child parsed into an entry, nothing further happens for this change
                    // and the closure is not called.
                    if (getLeaderboardData().size() == 0) {
                    } else {
                        int idx = 0;
                        // Fills at most three slots. With two entries only first and second are
                        // set, and third is null, also after an earlier change with three.
                        secondRef.element = thirdRef.element = null;
                        // s is the last podium index, min(2, size - 1): 1 entry fills index 0
                        // only, and 5 entries fill indexes 0 to 2.
                        for (int s = Math.min(2, getLeaderboardData().size() - 1); idx <= s; ++idx) {
                            switch (idx) {
                                case 0:
                                    firstRef.element = getLeaderboardData().get(idx);
                                    break;
                                case 1:
                                    secondRef.element = getLeaderboardData().get(idx);
                                    break;
                                case 2:
                                    thirdRef.element = getLeaderboardData().get(idx);
                            }
                        }


                        // Drops min(3, size) entries, which are the ones just put on the podium.
                        // For example, 5 entries leave 2 rows and 2 entries leave none.
                        setLeaderboardData(new ArrayList<LeaderboardEntry>(CollectionsKt.drop(getLeaderboardData(), Math.min(2, getLeaderboardData().size() - 1) + 1)));
                        // The reward slots are null because broadcast entries carry no rewards.
                        closure.invoke(
                                (LeaderboardEntry) firstRef.element,
                                null,
                                (LeaderboardEntry) secondRef.element,
                                null,
                                (LeaderboardEntry) thirdRef.element,
                                null
                        );
                    }
                } else {
                    setLeaderboardData(new ArrayList<LeaderboardEntry>());
                    userLeaderboardData = new ArrayList<LeaderboardEntry>();
                    closure.invoke(
                            null,
                            null,
                            null,
                            null,
                            null,
                            null
                    );
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancellation is only logged. The closure is not called and the lists keep
                // their last contents.
                Log.e("TAG", "loadPost:onCancelled", databaseError.toException());
            }
        });
    }

    private final void loadCompetitionLeaderboard(
            Function6<? super LeaderboardEntry, ? super Ranking, ? super LeaderboardEntry, ? super Ranking, ? super LeaderboardEntry, ? super Ranking, Unit> closure
    ) {
        // Both lists and the podium are cleared before the request. Without competitionData or
        // its identifier nothing is fetched and the closure is never called.
        this.leaderboardData = new ArrayList<LeaderboardEntry>();
        this.scores = new ArrayList<Ranking>();
        this.firstUser = this.secondUser = this.thirdUser = null;
        this.firstEntry = this.secondEntry = this.thirdEntry = null;

        LeaderboardService service = new LeaderboardService();
        Event event = competitionData;
        if (event != null) {
            String identifier = event.getIdentifier();
            if (identifier != null) {
                final class CompetitionCallback extends Lambda<Unit> implements Function3<Boolean, ArrayList<LeaderboardEntry>, ArrayList<Ranking>, Unit> {
                    CompetitionCallback() {
                        super(3);
                    }

                    @Override
                    public Unit invoke(Boolean success, ArrayList<LeaderboardEntry> leaders, ArrayList<Ranking> rewards) {
                        handleCompetitionResult(success.booleanValue(), leaders, rewards);
                        return Unit.INSTANCE;
                    }
                    public final void handleCompetitionResult(boolean success, ArrayList<LeaderboardEntry> leaders, ArrayList<Ranking> rewards) {

                        if (success) {
                            if (leaders != null) {
                                if (rewards != null) {
                                    // The service's rewards list is stored as is and sorted in
                                    // place.
                                    scores = rewards;
                                    List list = scores;
                                    // Rewards are sorted by numeric rank, ascending with nulls
                                    // first, so index i lines up with the i-th leader after
                                    // sorting.
                                    if (list.size() > 1) {
                                        CollectionsKt.sortWith(list, new RewardRankComparator());
                                    }
                                }

                                // When rewards is null, scores stays the empty list set above, so
                                // neither podium rewards nor row rewards are set.
                                setLeaderboardData(leaders);
                                List list = getLeaderboardData();
                                if (list.size() > 1) {
                                    // PositionComparator orders leaders by numeric rank with null
                                    // ranks first, the same order the rewards get.
                                    CollectionsKt.sortWith(list, new PositionComparator());
                                }

                                // An empty leaders list reports six nulls, and the podium fields
                                // are already cleared from the start of the load.
                                if (getLeaderboardData().size() == 0) {
                                    closure.invoke(
                                            null,
                                            null,
                                            null,
                                            null,
                                            null,
                                            null
                                    );
                                }
                                else {
                                    int idx = 0;
                                    for (int s = Math.min(2, getLeaderboardData().size() - 1); idx <= s; ++idx) {
                                        switch (idx) {
                                            case 0:
                                                setFirstUser(getLeaderboardData().get(idx));


                                                break;
                                            case 1:

                                                setSecondUser(getLeaderboardData().get(idx));


                                                break;
                                            case 2:

                                                setThirdUser(getLeaderboardData().get(idx));
                                        }
                                    }

                                    // dropCount is the number of podium players, min(3, size), and
                                    // it is reused to trim scores. For example, 5 leaders and 5
                                    // rewards give dropCount 3, which leaves 2 rows holding the
                                    // fourth and fifth rewards.
                                    int dropCount = Math.min(2, getLeaderboardData().size() - 1) + 1;
                                    setLeaderboardData(new ArrayList<LeaderboardEntry>(CollectionsKt.drop(getLeaderboardData(), dropCount)));

                                    if (scores.size() == 0) {


                                    } else {
                                        idx = 0;
                                        // Podium rewards are filled from scores regardless of how
                                        // many leaders there are, so 2 leaders with 3 rewards
                                        // still set thirdEntry while thirdUser stays null.
                                        for (int s = Math.min(2, scores.size() - 1); idx <= s; ++idx) {
                                            switch (idx) {
                                                case 0:

                                                    setFirstEntry(scores.get(idx));
                                                    break;
                                                case 1:

                                                    setSecondEntry(scores.get(idx));
                                                    break;
                                                case 2:

                                                    setThirdEntry(scores.get(idx));
                                            }
                                        }


                                        // rewards are dropped by the leaders' count so they stay aligned with the remaining positions
                                        scores = new ArrayList<Ranking>(CollectionsKt.drop(scores, dropCount));


                                    }


                                    // A podium slot can pair a player with a null reward when
                                    // fewer rewards than players came back.
                                    closure.invoke(
                                            getFirstUser(),
                                            getFirstEntry(),
                                            getSecondUser(),
                                            getSecondEntry(),
                                            getThirdUser(),
                                            getThirdEntry()
                                    );
                                }
                            } else {
                                // A success without leaders clears everything, including user rows
                                // left over from a broadcast load.
                                setLeaderboardData(new ArrayList<LeaderboardEntry>());
                                scores = new ArrayList<Ranking>();
                                userLeaderboardData = new ArrayList<LeaderboardEntry>();
                                closure.invoke(
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null
                                );
                            }
                        } else {
                            // A failed request reports six nulls, and the lists and podium stay as
                            // they were cleared before the request.
                            closure.invoke(
                                    null,
                                    null,
                                    null,
                                    null,
                                    null,
                                    null
                            );
                        }

                    }
                }
                // The result arrives later through the callback, and until then both counts report
                // zero.
                service.getLeaderboardWithRewards(identifier, new CompetitionCallback());
            }
        }
    }

    public final LeaderboardAdapter.LeaderboardItem getLeaderboardItem(int position) {
        LeaderboardEntry item = leaderboardData.get(position);
        // Rows past the end of the rewards list get a null quantity, and so does a null Ranking at
        // a covered position.
        if (position < scores.size()) {
            // position has a reward

            Ranking reward = scores.get(position);
            // Score text must be an integer string, because Integer.parseInt throws
            // NumberFormatException otherwise.
            return new LeaderboardAdapter.LeaderboardItem(
                    item.getPlayerName(),
                    item.getImageUrl(),
                    (item.getScore() != null ? Integer.valueOf(Integer.parseInt(item.getScore())) : null),
                    item.getRank(),
                    item.getRankChange(),
                    reward != null ? reward.getQuantity() : null
            );
        } else {
            // no reward for this position
            return new LeaderboardAdapter.LeaderboardItem(
                    item.getPlayerName(),
                    item.getImageUrl(),
                    (item.getScore() != null ? Integer.valueOf(Integer.parseInt(item.getScore())) : null),
                    item.getRank(),
                    item.getRankChange(),
                    null
            );
        }
    }

    public final int getLeaderboardCount() {
        return leaderboardData.size();
    }

    public final UserLeaderboardAdapter.UserLeaderboardItem getUserLeaderboardItem(int position) {
        // Indexes userLeaderboardData, which only the broadcast listener fills.
        LeaderboardEntry item = userLeaderboardData.get(position);
        return new UserLeaderboardAdapter.UserLeaderboardItem(
                item.getPlayerName(),
                item.getImageUrl(),
                (item.getScore() != null ? Integer.valueOf(Integer.parseInt(item.getScore())) : null),
                item.getRank(),
                item.getRankChange()
        );
    }

    public final int getUserLeaderboardCount() {
        return userLeaderboardData.size();
    }

    public final SessionAdapter.SessionItem getCompetitionSessionItem(int position) {
        // Requires competitionData. Without it, this throws before any session is read.
        if (competitionData == null) {
            Intrinsics.throwNpe();
        }
        Contest session = competitionData.getSessions().get(position);
        String name = session.getName();
        Date startDate = session.getStartDate();
        ImageThumbs sessionThumbs = session.getImageThumbs();
        String imageUrl = sessionThumbs != null ? sessionThumbs.getOriginal() : null;
        Contest.GameType gameType = session.getGameType();

        // Stays null when the session has no programme or the programme has no thumbs.
        String programmeImageUrl = null;
        Broadcast programme = session.getProgramme();
        if (programme != null) {
            ImageThumbs thumbs = programme.getImageThumbs();
            if (thumbs != null) {
                programmeImageUrl = thumbs.getOriginal();
            }
        }


        return new SessionAdapter.SessionItem(
                name,
                startDate,
                imageUrl,
                gameType,
                programmeImageUrl,
                session.isActive(),
                session.isFinished(),
                session.getCompetitionName()
        );
    }

    public final int getCompetitionSessionCount() {
        // Same precondition as getCompetitionSessionItem: competitionData must be set.
        if (competitionData == null) {
            Intrinsics.throwNpe();
        }
        return competitionData.getSessions().size();
    }
}
