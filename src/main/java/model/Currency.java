/*
 * Serializable currency parsed from JSON. Name and identifier default to empty strings. If the
 * imageThumbs object is absent, ImageThumbs holds a null original instead of failing.
 */
package model;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class Currency implements Serializable {

    private String name;
    private String identifier;
    public final String getIdentifier() {
        return this.identifier;
    }

    private ImageThumbs imageThumbs;

    public Currency(@NotNull JSONObject json) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.name = json.optString("name");
        this.identifier = json.optString("identifier");
        JSONObject imageThumbsJson = json.optJSONObject("imageThumbs");
        this.imageThumbs = new ImageThumbs(imageThumbsJson);
    }
}
