/*
 * Onboarding flags read from one JSON object. There is a general onboarding flag plus yet-to flags
 * for following a host or programme, signing up, joining a broadcast, sending a message,
 * submitting an answer, scheduling a session and spending currency. Seven of the nine flags have
 * setters. yetToSignUp and yetToFollowProgramme are set only by the constructor.
 */
package model;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class OnboardingStatus {

    private Boolean onboarding;

    public final void setOnboarding(@Nullable Boolean onboarding) {
        this.onboarding = onboarding;
    }

    @Nullable
    public final Boolean getOnboarding() {
        return this.onboarding;
    }

    private Boolean yetToFollowHost;

    public final void setYetToFollowHost(@Nullable Boolean yetToFollowHost) {
        this.yetToFollowHost = yetToFollowHost;
    }

    @Nullable
    public final Boolean getYetToFollowHost() {
        return this.yetToFollowHost;
    }

    /**
     * This flag has no setter, so it changes only when a new status is built from JSON.
     */
    private Boolean yetToSignUp;

    @Nullable
    public final Boolean getYetToSignUp() {
        return this.yetToSignUp;
    }

    @Nullable
    private Boolean yetToJoinBroadcast;

    public final void setYetToJoinBroadcast(@Nullable Boolean yetToJoinBroadcast) {
        this.yetToJoinBroadcast = yetToJoinBroadcast;
    }

    @Nullable
    public final Boolean getYetToJoinBroadcast() {
        return this.yetToJoinBroadcast;
    }

    @Nullable
    private Boolean yetToSendMessage;

    public final void setYetToSendMessage(@Nullable Boolean yetToSendMessage) {
        this.yetToSendMessage = yetToSendMessage;
    }

    @Nullable
    public final Boolean getYetToSendMessage() {
        return this.yetToSendMessage;
    }

    private Boolean yetToSubmitAnswer;

    public final void setYetToSubmitAnswer(@Nullable Boolean yetToSubmitAnswer) {
        this.yetToSubmitAnswer = yetToSubmitAnswer;
    }

    @Nullable
    public final Boolean getYetToSubmitAnswer() {
        return this.yetToSubmitAnswer;
    }

    private Boolean yetToScheduleSession;

    public final void setYetToScheduleSession(@Nullable Boolean yetToScheduleSession) {
        this.yetToScheduleSession = yetToScheduleSession;
    }

    @Nullable
    public final Boolean getYetToScheduleSession() {
        return this.yetToScheduleSession;
    }


    /**
     * Read-only like yetToSignUp: only a new JSON object can change it.
     */
    private Boolean yetToFollowProgramme;

    @Nullable
    public final Boolean getYetToFollowProgramme() {
        return this.yetToFollowProgramme;
    }

    private Boolean yetToSpendCurrency;

    public final void setYetToSpendCurrency(@Nullable Boolean yetToSpendCurrency) {
        this.yetToSpendCurrency = yetToSpendCurrency;
    }

    @Nullable
    public final Boolean getYetToSpendCurrency() {
        return this.yetToSpendCurrency;
    }

    public OnboardingStatus(@Nullable JSONObject json) {
        // A null object leaves every flag null, meaning unknown. With an object, a missing key
        // reads as false, so null and false mean different things. The conditional's result is a
        // boxed Boolean, so the null branch is stored as null rather than unboxed.
        this.onboarding = (json != null) ? json.optBoolean("onboarding") : null;
        this.yetToFollowHost = (json != null) ? json.optBoolean("yet_to_follow_host") : null;
        this.yetToSignUp = (json != null) ? json.optBoolean("yet_to_sign_up") : null;
        this.yetToJoinBroadcast = (json != null) ? json.optBoolean("yet_to_join_broadcast") : null;
        this.yetToSendMessage = (json != null) ? json.optBoolean("yet_to_send_message") : null;
        this.yetToSubmitAnswer = (json != null) ? json.optBoolean("yet_to_submit_answer") : null;
        this.yetToScheduleSession = (json != null) ? json.optBoolean("yet_to_schedule_session") : null;
        this.yetToFollowProgramme = (json != null) ? json.optBoolean("yet_to_follow_programme") : null;
        this.yetToSpendCurrency = (json != null) ? json.optBoolean("yet_to_spend_currency") : null;
    }
}
