/*
 * Holds the signed-in user's profile in one shared instance and drives its lifecycle. fetchUser
 * and updateUser go through a new MemberRepository on each call, with small callback adapters
 * passing results back to the caller's closure. signOut wipes stored state and broadcasts the
 * change. Other classes, such as AnalyticsTracker, read the current profile through getUserData.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priretor.taqki.MyApplication;

import model.Token;
import model.UserProfile;

import api.MemberRepository;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class SessionManager {
    private static final SessionManager instance;
    /**
     * Null while no user is known; callers set it through setUserData and signOut clears it.
     */
    private UserProfile userData;
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);

    private SessionManager() {
    }

    public static final SessionManager getInstance() {
        return instance;
    }

    public final UserProfile getUserData() {
        return this.userData;
    }

    public final void setUserData(UserProfile userData) {
        this.userData = userData;
    }

    /**
     * The result arrives through the closure as a success flag plus a profile; this method does
     * not store the profile itself.
     */
    public final void fetchUser(Function2<? super Boolean, ? super UserProfile, Unit> closure) {
        MemberRepository repository = new MemberRepository();
        repository.fetchMember(new FetchUserCallback(closure));
    }

    /**
     * Sends the given profile and reports only a success flag; this method leaves userData
     * unchanged.
     */
    public final void updateUser(Function1<? super Boolean, Unit> closure, UserProfile userData) {
            MemberRepository repository = new MemberRepository();
            repository.updateMember(userData, new UpdateUserCallback(closure));
    }

    /**
     * Builds a fresh profile from an empty JSON object, copying only player name, username,
     * balances, image thumbs and preferences. With no current user, all five are null.
     */
    public final UserProfile buildUserData() throws JSONException {
        UserProfile user = new UserProfile(new JSONObject());
        UserProfile existingUser = this.userData;
        user.setPlayerName(existingUser != null ? existingUser.getPlayerName() : null);
        existingUser = this.userData;
        user.setUsername(existingUser != null ? existingUser.getUsername() : null);
        existingUser = this.userData;
        user.setBalances(existingUser != null ? existingUser.getBalances() : null);
        existingUser = this.userData;
        user.setImageThumbs(existingUser != null ? existingUser.getImageThumbs() : null);
        existingUser = this.userData;
        user.setPreferences(existingUser != null ? existingUser.getPreferences() : null);
        return user;
    }

    /**
     * Broadcasts a NotifySession intent with no extras to any registered receiver.
     */
    public final void notifySession(Context context) {
        context.sendBroadcast(
                new Intent("NotifySession"));
    }

    /**
     * Order matters: stored preferences are cleared first, then the in-memory user and token, and
     * the UserSignedOut broadcast comes last, so receivers see the cleared state.
     */
    public final void signOut() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Clears every entry in the default preferences, including the token string that
        // TokenStore.saveToken writes there.
        editor.clear();
        editor.apply();
        instance.userData = null;
        // With the token null, TokenStore.isTokenExpired reports true.
        TokenStore.companion.getInstance().setToken((Token) null);
        Intent intent = new Intent("UserSignedOut");
        MyApplication.getAppContext().sendBroadcast(intent);
    }

    static {
        instance = new SessionManager();
    }

    public static final class Companion {
        public final SessionManager getInstance() {
            return SessionManager.getInstance();
        }


        private Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
