/*
 * Holds the home screen's lists of sessions, hosts, programmes, competitions and daily check-ins,
 * and turns the entry at a position into an adapter row model. Each load builds a new service or
 * repository and passes it a local callback class. That callback updates the fields on success and
 * then calls the caller's closure with a Boolean. Sessions and hosts are paged: a reply's lastId
 * is saved as a token, and later calls fetch the page after it and append it. Count and item
 * getters read the lists as they are now, so a position names an entry only until a load replaces
 * that list.
 */
package viewmodel;

import android.arch.lifecycle.ViewModel;

import app.adapters.SessionAdapter;
import app.adapters.DailyCheckInAdapter;
import app.adapters.ImageAdapter;
import app.adapters.ProfileAdapter;
import app.adapters.CompetitionAdapter;

import model.Broadcast;
import model.Contest;
import model.Event;
import model.Host;
import model.ImageThumbs;
import model.Reward;

import api.CompetitionService;
import api.HostService;
import api.ProgrammeRepository;
import api.ProgramService;
import api.SessionRepository;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class HomeViewModel extends ViewModel {
    /**
     * Sessions shown on the home screen; loadSessions replaces the whole list and refreshSessions
     * appends to it.
     */
    private ArrayList<Contest> sessions = new ArrayList();
    /**
     * Paging token from the last sessions reply; while it is null, refreshSessions sends no
     * request.
     */
    private String sessionToken;
    private ArrayList<Host> hosts = new ArrayList();
    /**
     * Paging token for hosts; together with whether hosts is empty, it decides if loadHosts
     * fetches the first page, the next page or nothing.
     */
    private String hostToken;
    private ArrayList<Broadcast> programmes = new ArrayList();
    private ArrayList<Event> competitions = new ArrayList();
    private ArrayList<Reward> dailyCheckins = new ArrayList();
    /**
     * Amount of the pending daily reward as text; it stays "0" until a successful load finds a
     * pending reward.
     */
    private String rewardAmount = "0";
    /**
     * One-based position of the pending reward, as decimal text; the check-in sort parses it, so
     * it must stay an integer string.
     */
    private String rank = "0";

    /**
     * The paging callbacks use getSessions and getHosts to append into whichever list the instance
     * holds at reply time.
     */
    public static final ArrayList getSessions(HomeViewModel $this) {
        return $this.sessions;
    }

    public static final void setSessionToken(HomeViewModel $this, String str) {
        $this.sessionToken = str;
    }

    public static final void setSessions(HomeViewModel $this, ArrayList arrayList) {
        $this.sessions = arrayList;
    }

    public static final ArrayList getHosts(HomeViewModel $this) {
        return $this.hosts;
    }

    public static final void setHostToken(HomeViewModel $this, String str) {
        $this.hostToken = str;
    }

    public static final void setCompetitions(HomeViewModel $this, ArrayList arrayList) {
        $this.competitions = arrayList;
    }

    public static final ArrayList getDailyCheckins(HomeViewModel $this) {
        return $this.dailyCheckins;
    }

    public static final void setDailyCheckins(HomeViewModel $this, ArrayList arrayList) {
        $this.dailyCheckins = arrayList;
    }

    public final void setRewardAmount(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.rewardAmount = str;
    }

    public final String getRewardAmount() {
        return this.rewardAmount;
    }

    public final void setRank(String str) {
        Intrinsics.checkParameterIsNotNull(str, "<set-?>");
        this.rank = str;
    }

    public final String getRank() {
        return this.rank;
    }

    /**
     * Replaces the whole sessions list with the first page and saves the reply's lastId as the
     * token for refreshSessions.
     */
    public final void loadSessions(final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        // Adapts the repository's three-argument reply (success, list, lastId) to the typed
        // handler and returns Unit.
        class SessionsLoadedCallback extends Lambda implements Function3 {
            SessionsLoadedCallback() {
                super(3);
            }

            @Override
            public Object invoke(Object obj, Object obj2, Object obj3) {
                onSessionsLoaded(((Boolean) obj).booleanValue(), (ArrayList) obj2, (String) obj3);
                return Unit.INSTANCE;
            }

            public final void onSessionsLoaded(boolean success, ArrayList<Contest> data, String lastId) {
                if (success) {
                    // The token is stored before the null check, so it has already advanced if the
                    // next lines throw.
                    HomeViewModel.this.sessionToken = lastId;
                    if (data == null) {
                        // A successful reply with null data throws NullPointerException here, and
                        // the closure is then not called.
                        Intrinsics.throwNpe();
                    }
                    HomeViewModel.this.sessions = data;
                }
                // Also called on failure, with false; the old list and token are kept then.
                closure.invoke(Boolean.valueOf(success));
            }
        }

        new SessionRepository().fetchSessions(new SessionsLoadedCallback());
    }

    /**
     * Appends the next page after sessionToken. With no token nothing is requested and the closure
     * gets false at once.
     */
    public final void refreshSessions(final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        SessionRepository sessionRepository = new SessionRepository();
        String token = this.sessionToken;
        if (token != null) {
            class SessionsRefreshedCallback extends Lambda implements Function3 {
                SessionsRefreshedCallback() {
                    super(3);
                }

                @Override
                public Object invoke(Object obj, Object obj2, Object obj3) {
                    onSessionsRefreshed(((Boolean) obj).booleanValue(), (ArrayList) obj2, (String) obj3);
                    return Unit.INSTANCE;
                }

                public final void onSessionsRefreshed(boolean success, ArrayList<Contest> data, String lastId) {
                    // On failure the list and token stay as they were and the closure gets false.
                    if (success) {
                        // A null lastId ends paging: the next refreshSessions call reports false
                        // without a request.
                        HomeViewModel.this.sessionToken = lastId;
                        if (data != null) {
                            // Appends in place, so rows already shown keep their positions.
                            HomeViewModel.getSessions(HomeViewModel.this).addAll(data);
                        }
                    }
                    closure.invoke(Boolean.valueOf(success));
                }
            }

            sessionRepository.fetchNextSessions(token, new SessionsRefreshedCallback());
        } else {
            closure.invoke(Boolean.valueOf(false));
        }
    }

    /**
     * Builds the row for the session at position; position must lie between 0 and
     * getSessionCount() minus one, or get throws.
     */
    public final SessionAdapter.SessionItem getSessionItem(int position) {
        Contest session = this.sessions.get(position);
        Intrinsics.checkExpressionValueIsNotNull(session, "arrSessionData[position]");
        String title = session.getName();
        Date startGame = session.getStartDate();
        ImageThumbs imageThumbs = session.getImageThumbs();
        // Missing thumbs give a null image instead of an error.
        String thumb = imageThumbs != null ? imageThumbs.getOriginal() : null;
        Contest.GameType gameType = session.getGameType();
        Broadcast programme = session.getProgramme();
        ImageThumbs programmeThumbs;
        String hostImage;
        // The host image is the original thumbnail of the session's programme; if the programme or
        // its thumbs are null, the second return passes null.
        if (programme != null) {
            programmeThumbs = programme.getImageThumbs();
            if (programmeThumbs != null) {
                hostImage = programmeThumbs.getOriginal();
                return new SessionAdapter.SessionItem(title, startGame, thumb, gameType, hostImage, session.isActive(), session.isFinished(), session.getCompetitionName());
            }
        }
        hostImage = null;
        return new SessionAdapter.SessionItem(title, startGame, thumb, gameType, hostImage, session.isActive(), session.isFinished(), session.getCompetitionName());
    }

    public final int getSessionCount() {
        return this.sessions.size();
    }

    /**
     * Returns the raw entry, without the null check that the row builders make.
     */
    public final Contest getSession(int position) {
        return this.sessions.get(position);
    }

    /**
     * Row of display name and original thumbnail for the host at position; the image is null when
     * the host has no thumbs.
     */
    public final ProfileAdapter.ProfileModel getHostItem(int position) {
        Host host = this.hosts.get(position);
        Intrinsics.checkExpressionValueIsNotNull(host, "arrHostsData[position]");
        String title = host.getDisplayName();
        ImageThumbs imageThumbs = host.getImageThumbs();
        return new ProfileAdapter.ProfileModel(title, imageThumbs != null ? imageThumbs.getOriginal() : null);
    }

    public final int getHostCount() {
        return this.hosts.size();
    }

    /**
     * Appends the hosts page after hostToken. With no token the first page is requested while no
     * hosts are held; after the last page nothing is requested and the closure gets false at once.
     */
    public final void loadHosts(final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        HostService hostService = new HostService();
        String token = this.hostToken;
        if (token != null || this.hosts.isEmpty()) {
            class HostsPageCallback extends Lambda implements Function3 {
                HostsPageCallback() {
                    super(3);
                }

                @Override
                public Object invoke(Object obj, Object obj2, Object obj3) {
                    onHostsLoaded(((Boolean) obj).booleanValue(), (ArrayList) obj2, (String) obj3);
                    return Unit.INSTANCE;
                }

                public final void onHostsLoaded(boolean success, ArrayList<Host> data, String lastId) {
                    // On failure the closure gets false. On success the token advances even when
                    // data is null.
                    if (success) {
                        HomeViewModel.this.hostToken = lastId;
                        if (data != null) {
                            // Pages are appended, never replaced, so a retry after a failure keeps
                            // the hosts already shown.
                            HomeViewModel.getHosts(HomeViewModel.this).addAll(data);
                        }
                    }
                    closure.invoke(Boolean.valueOf(success));
                }
            }

            // Both requests use the same callback class, so first and later pages are stored the
            // same way.
            if (token != null) {
                hostService.fetchHostsPage(token, new HostsPageCallback());
            } else {
                hostService.fetchHosts(new HostsPageCallback());
            }
        } else {
            closure.invoke(Boolean.valueOf(false));
        }
    }

    /**
     * Replaces competitions with the fetched list; lastId is ignored, so competitions are not
     * paged.
     */
    public final void loadCompetitions(final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        class CompetitionsCallback extends Lambda implements Function3 {
            CompetitionsCallback() {
                super(3);
            }

            @Override
            public Object invoke(Object obj, Object obj2, Object obj3) {
                onCompetitionsLoaded(((Boolean) obj).booleanValue(), (ArrayList) obj2, (String) obj3);
                return Unit.INSTANCE;
            }

            public final void onCompetitionsLoaded(boolean success, ArrayList<Event> data, String lastId) {
                if (success) {
                    if (data != null) {
                        // A successful reply with null data keeps the previous list but still
                        // reports true.
                        HomeViewModel.this.competitions = data;
                    }
                }
                closure.invoke(Boolean.valueOf(success));
            }
        }

        new CompetitionService().fetchCompetitions(new CompetitionsCallback());
    }

    /**
     * Replaces programmes only on success with non-null data; lastId is ignored and no token is
     * kept.
     */
    public final void loadProgrammes(final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        class ProgrammesCallback extends Lambda implements Function3 {
            ProgrammesCallback() {
                super(3);
            }

            @Override
            public Object invoke(Object obj, Object obj2, Object obj3) {
                onProgrammesLoaded(((Boolean) obj).booleanValue(), (ArrayList) obj2, (String) obj3);
                return Unit.INSTANCE;
            }

            public final void onProgrammesLoaded(boolean success, ArrayList<Broadcast> data, String lastId) {
                if (success && data != null) {
                    HomeViewModel.this.programmes = data;
                }
                closure.invoke(Boolean.valueOf(success));
            }
        }

        new ProgrammeRepository().fetchProgrammes(new ProgrammesCallback());
    }

    /**
     * Row of name, original thumbnail (null without thumbs), start date and end date for the
     * competition at position.
     */
    public final CompetitionAdapter.CompetitionModel getCompetitionItem(int position) {
        Event competition = this.competitions.get(position);
        Intrinsics.checkExpressionValueIsNotNull(competition, "arrCompetitionData[position]");
        String title = competition.getName();
        ImageThumbs imageThumbs = competition.getImageThumbs();
        return new CompetitionAdapter.CompetitionModel(title, imageThumbs != null ? imageThumbs.getOriginal() : null, competition.getStartDate(), competition.getEndDate());
    }

    public final int getCompetitionCount() {
        return this.competitions.size();
    }

    public final Event getCompetition(int position) {
        Event competition = this.competitions.get(position);
        Intrinsics.checkExpressionValueIsNotNull(competition, "arrCompetitionData[position]");
        return competition;
    }

    /**
     * Row of name and original thumbnail for the programme at position.
     */
    public final ImageAdapter.ImageModel getProgrammeItem(int position) {
        Broadcast broadcast = this.programmes.get(position);
        Intrinsics.checkExpressionValueIsNotNull(broadcast, "arrProgrammesData[position]");
        String title = broadcast.getName();
        ImageThumbs imageThumbs = broadcast.getImageThumbs();
        return new ImageAdapter.ImageModel(title, imageThumbs != null ? imageThumbs.getOriginal() : null);
    }

    public final int getProgrammeCount() {
        return this.programmes.size();
    }

    /**
     * Loads daily check-ins, then records which reward is pending. rewardAmount holds that reward's
     * amount and rank its 1-based position.
     */
    public final void loadDailyCheckins(final Function1<? super Boolean, Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        ProgramService programService = new ProgramService();
        // A Ref holder lets the local callback class set the flag, since captured locals must be
        // effectively final; each call starts with a fresh false.
        final Ref.BooleanRef pendingFound = new Ref.BooleanRef();
        pendingFound.element = false;
        class DailyCheckinsCallback extends Lambda implements Function2 {
            DailyCheckinsCallback() {
                super(2);
            }

            @Override
            public Object invoke(Object obj, Object obj2) {
                onDailyCheckinsLoaded((Boolean) obj, (ArrayList) obj2);
                return Unit.INSTANCE;
            }

            /**
             * Only non-null data replaces the list. After a failed load the closure gets false.
             */
            public final void onDailyCheckinsLoaded(Boolean success, ArrayList<Reward> data) {
                // This runs before the success check, so a failed reply that still carries data
                // replaces the list.
                if (data != null) {
                    HomeViewModel.this.dailyCheckins = data;
                }
                // With an empty list the closure gets false.
                if (Intrinsics.areEqual(success, Boolean.valueOf(true)) && HomeViewModel.this.dailyCheckins.size() != 0) {
                    int size = HomeViewModel.this.dailyCheckins.size();
                    for (int i = 0; i < size; i++) {
                        Reward reward = HomeViewModel.this.dailyCheckins.get(i);
                        // If several rewards are pending, the last one wins. For example, pending
                        // entries at indexes 1 and 4 leave rank "5". With none pending, rewardAmount
                        // and rank keep their earlier values, "0" at first.
                        if (reward.getStatus() == Reward.RewardStatus.pending) {
                            HomeViewModel.this.setRewardAmount(String.valueOf(reward.getAmount()));
                            HomeViewModel.this.setRank(String.valueOf(i + 1));
                            pendingFound.element = true;
                        }
                    }
                    List checkins = HomeViewModel.this.dailyCheckins;
                    // Only lists of two or more entries reach the sort; Kotlin's sortWith is
                    // stable, so equal keys keep the entries in their current order.
                    if (checkins.size() > 1) {
                        CollectionsKt.sortWith(checkins, new Comparator() {
                            // Both keys come from the current rank, so every pair compares equal.
                            @Override
                            public final int compare(Object o, Object o1) {
                                // Integer.parseInt throws NumberFormatException if setRank stored
                                // text that is not an integer.
                                Comparable left = Integer.valueOf(Integer.parseInt(HomeViewModel.this.getRank()));
                                return ComparisonsKt.compareValues(left, Integer.valueOf(Integer.parseInt(HomeViewModel.this.getRank())));
                            }
                        });
                    }
                }
                // The closure reports whether a pending reward was found in a successful load.
                closure.invoke(Boolean.valueOf(pendingFound.element));
            }
        }

        programService.fetchDailyRewards(new DailyCheckinsCallback());
    }

    /**
     * The closure runs after the daily reward claim whatever its result.
     */
    public final void checkIn(Function0<Unit> closure) {
        Intrinsics.checkParameterIsNotNull(closure, "closure");
        // Nothing here changes dailyCheckins, rewardAmount or rank.
        new ProgramService().claimDailyReward(new CheckInCallback(closure));
    }

    /**
     * Row of streak, amount and status for the check-in at position, in the list's current order.
     */
    public final DailyCheckInAdapter.CheckInItem getDailyCheckinItem(int position) {
        Reward checkin = this.dailyCheckins.get(position);
        Intrinsics.checkExpressionValueIsNotNull(checkin, "arrDailyCheckin[position]");
        return new DailyCheckInAdapter.CheckInItem(checkin.getStreak(), checkin.getAmount(), checkin.getStatus());
    }

    public final int getDailyCheckinCount() {
        return this.dailyCheckins.size();
    }
}
