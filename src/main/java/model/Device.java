/*
 * Device record parsed from JSON, with id, name, android_id and required image thumbnails. The
 * alias is never read from JSON, so it stays null until setAlias is called.
 */
package model;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class Device {

    private String id;
    private String name;
    private String alias;
    public final void setAlias(String alias) {
        this.alias = alias;
    }

    public final String getAlias() {
        return this.alias;
    }

    private String androidId;

    public final String getAndroidId() {
        return this.androidId;
    }

    private ImageThumbs imageThumbs;

    public final ImageThumbs getImageThumbs() {
        return this.imageThumbs;
    }

    public Device(@NotNull JSONObject json) throws JSONException {
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.id = json.optString("id");
        this.name = json.optString("name");
        this.androidId = json.optString("android_id");
        // getJSONObject makes imageThumbs mandatory: a missing key throws JSONException.
        JSONObject imageThumbsJson = json.getJSONObject("imageThumbs");
        this.imageThumbs = new ImageThumbs(imageThumbsJson);
    }
}
