/*
 * Sends the same analytics data to two services, Flurry and Firebase Analytics, through one shared
 * tracker. Each public call fans out to both: identifyUser sets one user id, trackScreen records a
 * screen view, and trackEvent turns an AnalyticsEvent into a parameter map keyed by the
 * parameters' string names. The user id reflects whatever profile SessionManager holds at the
 * moment of the call. No state is kept between calls beyond the single shared instance.
 */
package app.core;

import android.app.Activity;
import android.os.Bundle;

import com.priretor.taqki.MyApplication;
import com.flurry.android.FlurryAgent;
import com.google.firebase.analytics.FirebaseAnalytics;

import helpers.PreferenceHelper;

import model.UserProfile;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.ranges.RangesKt;

public final class AnalyticsTracker {

    /**
     * Single shared tracker; the constructor is private, so this field and the Companion accessor
     * are the only ways to reach it.
     */
    private static final AnalyticsTracker instance = new AnalyticsTracker();
    public static final Companion companion = new Companion((DefaultConstructorMarker) null);


    private AnalyticsTracker() {
    }

    public static final AnalyticsTracker getInstance() {
        return instance;
    }

    /**
     * Gives both services the same identifier.
     */
    public final void identifyUser() {
        UserProfile userProfile = SessionManager.companion.getInstance().getUserData();
        // A missing profile and a profile with a null username both fall back to a guest id; a
        // guest id of 42 gives guest_42.
        String uniqIdentifier = userProfile != null ? userProfile.getUsername() : null;
        if (uniqIdentifier == null) {
            uniqIdentifier = "guest_" + PreferenceHelper.getGuestId();
        }

        this.setFlurryUserId(uniqIdentifier);
        this.setFirebaseUserId(uniqIdentifier);
    }

    /**
     * Firebase records the screen only when an activity is passed; Flurry always gets a PageView
     * event.
     */
    public final void trackScreen(Activity activity, String screenName) {
        this.logFirebaseScreen(activity, screenName);
        this.logFlurryPageView(screenName);
    }

    public final void trackEvent(AnalyticsEvent event) {
        this.logFirebaseEvent(event);
        this.logFlurryEvent(event);
    }

    /**
     * Rebuilds the event's info map with each EventParam key replaced by its string value, then
     * logs the event under its action's string value. A null info map throws before anything is
     * logged.
     */
    private final void logFirebaseEvent(AnalyticsEvent event) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.getAppContext());
        Iterable info = event.getInfo().entrySet();
        // The starting capacity comes from the entry count and is never set below 16.
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(info, 10)), 16);
        Map params = new LinkedHashMap(capacity);
        Iterator iterator = info.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            Entry it = (Entry)element;
            // Keys become strings such as host_id for HOSTID, and values pass through unchanged.
            // If two params ever share a string value, the later entry overwrites the earlier one.
            Pair entryPair = TuplesKt.to(((AnalyticsEvent.EventParam)it.getKey()).getValue(), it.getValue());
            params.put(entryPair.getFirst(), entryPair.getSecond());
        }

        // The parameters reach Firebase as one serializable HashMap copy stored under the bundle
        // key HashMap, not as separate bundle entries.
        HashMap paramsCopy = new HashMap(params);
        Bundle paramsBundle = new Bundle();
        paramsBundle.putSerializable("HashMap", paramsCopy);
        firebaseAnalytics.logEvent(event.getAction().getValue(), paramsBundle);
    }

    /**
     * Uses the same key mapping as the Firebase path, but the string map goes straight to Flurry
     * with the action's string value as the event name.
     */
    private final void logFlurryEvent(AnalyticsEvent event) {
        Iterable info = event.getInfo().entrySet();
        int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(info, 10)), 16);
        Map params = new LinkedHashMap(capacity);
        Iterator iterator = info.iterator();

        while(iterator.hasNext()) {
            Object element = iterator.next();
            Entry it = (Entry)element;
            Pair entryPair = TuplesKt.to(((AnalyticsEvent.EventParam)it.getKey()).getValue(), it.getValue());
            params.put(entryPair.getFirst(), entryPair.getSecond());
        }

        String actionName = event.getAction().getValue();
        FlurryAgent.logEvent(actionName, params);
    }

    private final void logFirebaseScreen(Activity activity, String screenName) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MyApplication.getAppContext());
        // With a null activity the Firebase screen call is skipped entirely, not retried.
        if (activity != null) {
            firebaseAnalytics.setCurrentScreen(activity, screenName, " ");
        }

    }

    /**
     * Every screen view is a Flurry event named PageView with a single screen parameter.
     */
    private final void logFlurryPageView(String screenName) {
        Map params = new HashMap();
        params.put("screen", screenName);
        FlurryAgent.logEvent("PageView", params);
    }

    private final void setFirebaseUserId(String userId) {
        FirebaseAnalytics.getInstance(MyApplication.getAppContext()).setUserId(userId);
    }

    private final void setFlurryUserId(String userId) {
        FlurryAgent.setUserId(userId);
    }

    /**
     * One analytics event, made of an action and a map from parameter to string value. The map is
     * held by reference, so changes the caller makes before trackEvent runs are included.
     */
    public static final class AnalyticsEvent {

        private EventAction action;
        private HashMap<EventParam, String> info;


        public final EventAction getAction() {
            return this.action;
        }

        public final HashMap<EventParam, String> getInfo() {
            return this.info;
        }

        public AnalyticsEvent(EventAction action, HashMap<EventParam, String> info) {
            this.action = action;
            this.info = info;
        }


        /**
         * Each constant carries the event name sent to both services.
         */
        public enum EventAction {
            SIGNUP("SignUp"),
            SIGNUPGUEST("SignUpGuest"),
            SIGNOUT("SignOut"),
            SUBMITASNWER("SubmitAnswer"),
            CURRENCYSPENT("CurrencySpent"),
            FOLLOWHOST("FollowHost"),
            UNFOLLOWHOST("UnfollowHost"),
            JOINBROADCAST("JoinBroadcast"),
            FOLLOWPROGRAM("FollowProgram"),
            UNFOLLOWPROGRAM("UnfollowProgram"),
            SENDMESSAGE("SendMessage"),
            SCHEDULEDSESSION("ScheduledSession"),
            FIRSTSIGNUP("FirstSignUp"),
            FIRSTFOLLOWHOST("FirstFollowHost"),
            FIRSTJOINBROADCAST("FirstJoinBroadcast"),
            FIRSTSENDMESSAGE("FirstSendMessage"),
            FIRSTSUBMITANSWER("FirstSubmitAnswer"),
            FIRSTSCHEDULEDSESSION("FirstScheduledSession"),
            FIRSTFOLLOWPROGRAMME("FirstFollowProgramme"),
            FIRSTCURRENCYSPENT("FirstCurrencySpent"),
            FLOFOLLOWHOST("FLOFollowHost");

            private String value;


            public final String getValue() {
                return this.value;
            }

            /**
             * Enum constants are shared process-wide, so changing a value renames that action for
             * every later event.
             */
            public final void setValue(String value) {
                this.value = value;
            }


            EventAction(String value) {
                this.value = value;
            }
        }

        public enum EventParam {
            VENDORID("vendor_identifier"),
            SESSIONID("session_id"),
            HOSTID("host_id"),
            PROGRAMMEID("program_id"),
            TURNID("turn_id"),
            AMOUNT("amount"),
            ANSWERID("answer_id"),
            INAPPPURCHASEID("in_app_purchase_id"),
            INAPPPURCHASEAMOUNT("in_app_purchase_amount"),
            INAPPPURCHASERPICE("in_app_purchase_price"),
            PLATFORM("platform"),
            SCREEN("screen");

            private String value;


            public final String getValue() {
                return this.value;
            }

            /**
             * As with EventAction, a change here renames this parameter's key in all later events.
             */
            public final void setValue(String value) {
                this.value = value;
            }


            EventParam(String value) {
                this.value = value;
            }
        }
    }

    /**
     * Exposes the shared instance through a static companion field.
     */
    public static final class Companion {


        public final AnalyticsTracker getInstance() {
            return AnalyticsTracker.getInstance();
        }


        private Companion() {
        }

        /**
         * Only forwards to the private constructor and ignores its argument.
         */
        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
