/*
 * Holds the state behind a programme picker and a leaderboard list, fetching data through
 * ProgrammeRepository and LeaderboardService and keeping the results in fields that the
 * position-based getters read. loadProgrammes fills the programme list. getProgrammeItem,
 * getProgrammeId and selectProgramme index into that list, and selectedId marks which programme
 * renders as selected. loadLeaderboard picks one of two fetches. Each fetch strips the leading
 * entry and, for an 11-entry result, the current user's entry, passes both to the caller's closure
 * and stores the remaining rows. Positions passed to the getters must stay below the matching
 * count, since the lists are indexed directly.
 */
package viewmodel;

import app.adapters.ProgramLeaderboardAdapter;
import app.adapters.SelectableAvatarAdapter;
import app.core.SessionManager;

import android.arch.lifecycle.ViewModel;

import model.Broadcast;
import model.Event;
import model.LeaderboardEntry;
import model.Ranking;
import model.UserProfile;

import api.LeaderboardService;
import api.ProgrammeRepository;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class LeaderboardViewModel extends ViewModel {

    public enum BoardType {
        Competition,
        Programme
    }

    /**
     * Set only by selectProgramme, and resetData does not clear it, so a selection outlives a
     * reload of the programme list.
     */
    private String selectedId;
    /**
     * A successful loadProgrammes replaces this list wholesale and resetData empties it. Every
     * programme getter indexes into it.
     */
    private ArrayList<Broadcast> programmes = new ArrayList<>();
    private ArrayList<Event> competitions = new ArrayList<>();
    /**
     * The rows shown by getLeaderboardItem: the programme leaderboard after its leading entry, and
     * possibly the user's entry, were taken out.
     */
    private ArrayList<LeaderboardEntry> leaderboardData = new ArrayList<>();
    /**
     * The counterpart of leaderboardData for the ranked fetch, filled by loadRankedEntries with
     * the same trimming.
     */
    private ArrayList<LeaderboardEntry> rankedEntries = new ArrayList<>();

    /**
     * Programme routes to loadProgrammeLeaderboard, which fills the list that getLeaderboardItem
     * reads. Any other type, including null, routes to loadRankedEntries.
     */
    public final void loadLeaderboard(
            BoardType by,
            String identifier,
            Function3<? super Boolean, ? super LeaderboardEntry, ? super LeaderboardEntry, Unit> closure
    ) {
        if (by == BoardType.Programme) {
            loadProgrammeLeaderboard(identifier, closure);
        } else {
            loadRankedEntries(identifier, closure);
        }
    }

    /**
     * Fetches the programme list asynchronously. The closure receives only the success flag, and
     * the list is replaced only on success, so a failed fetch keeps the previous programmes.
     */
    public final void loadProgrammes(Function1<? super Boolean, Unit> closure) {


        class ProgrammesCallback extends Lambda<Unit> implements Function3<Boolean, ArrayList<Broadcast>, String, Unit> {
            ProgrammesCallback() {
                // The arity passed to Lambda matches invoke's three arguments: success flag, list
                // and error text.
                super(3);
            }

            @Override
            public Unit invoke(Boolean success, ArrayList<Broadcast> array, String error) {
                handleProgrammes(success.booleanValue(), array, error);
                return Unit.INSTANCE;
            }
            public final void handleProgrammes(boolean success, ArrayList<Broadcast> array, String error) {
                if (success) {
                    // A successful response must carry a list. A null one throws here instead of
                    // storing null, which every later get or size call on programmes would trip
                    // over.
                    if (array == null) {
                        Intrinsics.throwNpe();
                    }
                    programmes = array;
                }
                // The closure runs after programmes has been assigned, so a caller can read the
                // count and items inside it.
                closure.invoke(success);
            }
        }

        new ProgrammeRepository().fetchProgrammes(new ProgrammesCallback());
    }

    public final SelectableAvatarAdapter.AvatarModel getProgrammeItem(int position) {
        Broadcast item = programmes.get(position);

        // areEqual tolerates null, so a programme without an identifier shows as selected only
        // while selectedId is also null.
        boolean isSelected = Intrinsics.areEqual(selectedId, item.getIdentifier());
        // The thumbnail URL is null when the programme has no image thumbs.
        return new SelectableAvatarAdapter.AvatarModel(item.getName(), item.getImageThumbs() != null ? item.getImageThumbs().getOriginal() : null, isSelected);
    }

    public final int getProgrammeCount() {
        return programmes.size();
    }

    public final String getProgrammeId(int position) {
        String identifier = programmes.get(position).getIdentifier();
        // Unlike getProgrammeItem, this method does not tolerate a missing identifier: it throws
        // instead of returning null.
        if (identifier == null) {
            Intrinsics.throwNpe();
        }
        return identifier;
    }

    private final void loadProgrammeLeaderboard(String identifier, Function3<? super Boolean, ? super LeaderboardEntry, ? super LeaderboardEntry, Unit> closure) {
        // Cleared before the request, so getLeaderboardCount reports zero until the callback
        // arrives, and a failed request leaves the list empty.
        leaderboardData = new ArrayList<>();
        class ProgrammeLeaderboardCallback extends Lambda<Unit> implements Function2<Boolean, ArrayList<LeaderboardEntry>, Unit> {
            ProgrammeLeaderboardCallback() {
                super(2);
            }

            @Override
            public Unit invoke(Boolean success, ArrayList<LeaderboardEntry> array) {
                handleProgrammeRanks(success.booleanValue(), array);
                return Unit.INSTANCE;
            }
            public final void handleProgrammeRanks(boolean success, ArrayList<LeaderboardEntry> array) {


                // On failure the closure gets both entries as null.
                if (success) {
                    LeaderboardEntry userEntry = null;
                    LeaderboardEntry nextEntry = null;

                    // An empty or null list leaves both entries null and leaderboardData empty,
                    // yet still reports success to the closure.
                    if ((array != null ? array.size() : 0) == 0) {
                    } else {
                        if (array != null) {
                            // The list's first entry becomes nextEntry, which goes to the closure
                            // separately from the table rows.
                            nextEntry = CollectionsKt.first(array);
                        }
                        // Only a list of exactly 11 entries is searched for the current user. With
                        // 10 or 12 entries userEntry stays null, and the user's row, if present,
                        // stays in the table.
                        if ((array != null ? array.size() : 0) == 11) {
                            UserProfile profile = SessionManager.companion.getInstance().getUserData();
                            String username = profile != null ? profile.getUsername() : null;
                            if (username == null) {
                                username = "";
                            }

                            // take the current user's entry out of the list
                            if (array != null) {
                                Iterator<LeaderboardEntry> iterator = array.iterator();
                                // Every matching entry is removed, but userEntry keeps the last
                                // match. Removal goes through the iterator so the loop does not
                                // throw ConcurrentModificationException.
                                while (iterator.hasNext()) {
                                    LeaderboardEntry entry = iterator.next();
                                    if (Intrinsics.areEqual(entry.getUsername(), username)) {
                                        iterator.remove();
                                        userEntry = entry;
                                    }
                                }
                            }
                        }

                        if (array != null) {
                            // Drops the leading entry, which was already handed out as nextEntry,
                            // unless it was just taken out as the user's entry.
                            // Example: 11 entries with the user's entry found among the others
                            // leave 9 rows, and 5 entries leave 4.
                            array.remove(nextEntry);
                        }
                        if (array != null) {
                            // The trimmed list itself is stored, so the list the service handed
                            // back becomes the adapter's data.
                            leaderboardData = array;
                        }
                    }

                    // success is true on this path, so the closure gets true plus nextEntry and
                    // userEntry, and either entry may be null.
                    closure.invoke(success, nextEntry, userEntry);
                } else {
                    closure.invoke(false, null, null);
                }
            }
        }

        // The callback runs later, and leaderboardData reflects this identifier only after it has
        // run.
        new LeaderboardService().getLeaderboard(identifier, new ProgrammeLeaderboardCallback());
    }

    private final void loadRankedEntries(String identifier, Function3<? super Boolean, ? super LeaderboardEntry, ? super LeaderboardEntry, Unit> closure) {
        // Reset before the request, just as loadProgrammeLeaderboard resets leaderboardData.
        rankedEntries = new ArrayList<>();
        class RankedCallback extends Lambda<Unit> implements Function3<Boolean, ArrayList<LeaderboardEntry>, ArrayList<Ranking>, Unit> {
            RankedCallback() {
                super(3);
            }

            @Override
            public Unit invoke(Boolean success, ArrayList<LeaderboardEntry> leaders, ArrayList<Ranking> ranks) {
                handleRankedEntries(success.booleanValue(), leaders, ranks);
                return Unit.INSTANCE;
            }
            /**
             * Same rules as handleProgrammeRanks: the 11-entry check, the leading-entry drop,
             * and both entries null on failure.
             */
            public final void handleRankedEntries(boolean success, ArrayList<LeaderboardEntry> leaders, ArrayList<Ranking> ranks) {


                if (success) {
                    LeaderboardEntry userEntry = null;
                    LeaderboardEntry nextEntry = null;
                    if ((leaders != null ? leaders.size() : 0) == 0) {

                    } else {
                        if (leaders != null) {
                            nextEntry = CollectionsKt.first(leaders);
                        }
                        if ((leaders != null ? leaders.size() : 0) == 11) {
                            UserProfile profile = SessionManager.companion.getInstance().getUserData();
                            String username = profile != null ? profile.getUsername() : null;
                            if (username == null) {
                                username = "";
                            }

                            // take the current user's entry out of the list
                            if (leaders != null) {
                                Iterator<LeaderboardEntry> iterator = leaders.iterator();
                                while (iterator.hasNext()) {
                                    LeaderboardEntry entry = iterator.next();
                                    if (Intrinsics.areEqual(entry.getUsername(), username)) {
                                        iterator.remove();
                                        userEntry = entry;
                                    }
                                }
                            }
                        }
                        if (leaders != null) {
                            leaders.remove(nextEntry);
                        }
                        if (leaders != null) {
                            // This path stores the trimmed leaders in rankedEntries and leaves
                            // leaderboardData untouched.
                            rankedEntries = leaders;
                        }
                    }

                    closure.invoke(success, nextEntry, userEntry);
                } else {
                    closure.invoke(false, null, null);
                }
            }
        }

        // Calls getLeaderboardWithRewards rather than getLeaderboard; its callback carries a list
        // of Ranking next to the entries.
        new LeaderboardService().getLeaderboardWithRewards(identifier, new RankedCallback());
    }

    /**
     * Clears the programme list and the programme leaderboard, then calls the closure
     * synchronously. selectedId and rankedEntries keep their values.
     */
    public final void resetData(Function0<Unit> closure) {
        leaderboardData = new ArrayList<>();
        programmes = new ArrayList<>();
        closure.invoke();
    }

    public final void selectProgramme(int position) {
        // Stores the identifier rather than the position, so the selection still matches after the
        // list reloads in a different order.
        selectedId = programmes.get(position).getIdentifier();
    }

    public final ProgramLeaderboardAdapter.LeaderboardModel getLeaderboardItem(int position) {
        // position must be below getLeaderboardCount, since the list is indexed directly.
        LeaderboardEntry item = leaderboardData.get(position);

        return new ProgramLeaderboardAdapter.LeaderboardModel(item.getPlayerName(), item.getRank(), item.getImageUrl(), item.getScore());
    }

    public final int getLeaderboardCount() {
        return leaderboardData.size();
    }
}
