/*
 * Builds a user profile from JSON: names, guest flag, a list of Price balances, image thumbnails
 * and onboarding preferences. Missing strings become empty, and a missing guest flag becomes
 * false. The nested image and preference objects are always constructed, even when their JSON is
 * absent. The balance list stays null unless the JSON has a "balances" array.
 */
package model;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserProfile {
    private ArrayList<Price> balances;
    private ImageThumbs imageThumbs;
    private Boolean isGuest;
    private OnboardingStatus preferences;
    private String playerName;
    private String username;

    public final String getUsername() {
        return this.username;
    }

    public final void setUsername(String username) {
        this.username = username;
    }

    public final String getPlayerName() {
        return this.playerName;
    }

    public final void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public final void setBalances(ArrayList<Price> balances) {
        this.balances = balances;
    }

    public final ArrayList<Price> getBalances() {
        return this.balances;
    }

    public final void setImageThumbs(ImageThumbs imageThumbs) {
        this.imageThumbs = imageThumbs;
    }

    public final ImageThumbs getImageThumbs() {
        return this.imageThumbs;
    }

    public final void setPreferences(OnboardingStatus onboardingStatus) {
        this.preferences = onboardingStatus;
    }

    public final OnboardingStatus getPreferences() {
        return this.preferences;
    }

    public final Boolean isGuest() {
        return this.isGuest;
    }

    public UserProfile(JSONObject json) throws JSONException {
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.playerName = json.optString("player_name");
        this.username = json.optString("username");
        this.isGuest = Boolean.valueOf(json.optBoolean("is_guest"));
        JSONArray balancesArray = json.optJSONArray("balances");
        if (balancesArray != null) {
            // This list is allocated only when the array exists. getBalances therefore returns
            // null for a profile without balances, but an empty list for an empty array.
            this.balances = new ArrayList<>();
            int length = balancesArray.length();
            for (int i = 0; i < length; i++) {
                ArrayList<Price> arrayList = this.balances;
                if (arrayList != null) {
                    // optJSONObject gives null for an entry that is not an object, and the check
                    // then throws. That exception is not a JSONException.
                    JSONObject balanceJson = balancesArray.optJSONObject(i);
                    Intrinsics.checkExpressionValueIsNotNull(balanceJson, "balancesJsonArray.optJSONObject(i)");
                    arrayList.add(new Price(balanceJson));
                }
            }
        }
        JSONObject imageThumbsJson = json.optJSONObject("imageThumbs");
        // optJSONObject returns null for a missing or non-object key, and that null is passed on
        // to the ImageThumbs constructor. The same holds for preferences below.
        this.imageThumbs = new ImageThumbs(imageThumbsJson);
        JSONObject preferencesJson = json.optJSONObject("preferences");
        this.preferences = new OnboardingStatus(preferencesJson);
    }
}
