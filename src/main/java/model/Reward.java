/*
 * Serializable reward parsed from JSON: streak, amount, a status and image thumbnails. A missing
 * status or thumbnail object is tolerated.
 */
package model;

import java.io.Serializable;

import org.apache.commons.lang3.EnumUtils;
import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class Reward implements Serializable {

    private String streak;

    public final String getStreak() {
        return this.streak;
    }

    private String amount;

    public final String getAmount() {
        return this.amount;
    }

    private RewardStatus status;

    public final RewardStatus getStatus() {
        return this.status;
    }

    private ImageThumbs imageThumbs;

    public Reward(@NotNull JSONObject json) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.streak = json.optString("streak");
        this.amount = json.optString("amount");
        // optString gives an empty string for a missing key, and EnumUtils.getEnum returns null
        // for any name that matches no constant exactly, case included. Only open, pending or
        // claimed yield a status.
        this.status = EnumUtils.getEnum(RewardStatus.class, json.optString("status"));
        JSONObject imageThumbsJson = json.optJSONObject("imageThumbs");
        this.imageThumbs = new ImageThumbs(imageThumbsJson);
    }


    /**
     * These constant names are matched directly against the JSON status strings, so renaming one
     * stops that status from parsing.
     */
    public enum RewardStatus {

        open,
        pending,
        claimed;

        private RewardStatus() {
        }
    }
}
