/*
 * Serializable host profile parsed from JSON: username, discriminator, display name, description,
 * a followed flag that can be changed later, and required image thumbnails. Missing strings become
 * empty and a missing is_followed becomes false.
 */
package model;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class Host implements Serializable {

    private String username;

    public final String getUsername() {
        return this.username;
    }

    private String discriminator;
    private String displayName;

    @Nullable
    public final String getDisplayName() {
        return this.displayName;
    }

    private String description;
    private ImageThumbs imageThumbs;

    private Boolean followed;

    public final void setFollowed(Boolean followed) {
        this.followed = followed;
    }

    @Nullable
    public final Boolean getFollowed() {
        return this.followed;
    }

    @NotNull
    public final ImageThumbs getImageThumbs() {
        return this.imageThumbs;
    }

    public Host(@NotNull JSONObject json) throws JSONException {
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.username = json.optString("username");
        this.discriminator = json.optString("discriminator");
        this.displayName = json.optString("display_name");
        this.description = json.optString("description");
        this.followed = json.optBoolean("is_followed");
        // getJSONObject throws JSONException when imageThumbs is absent, which also aborts any
        // Broadcast being built from its hosts.
        JSONObject imageThumbsJson = json.getJSONObject("imageThumbs");
        this.imageThumbs = new ImageThumbs(imageThumbsJson);
    }
}
