/*
 * Holds the original string of an icon thumbnail object; null JSON gives null, and a missing key
 * gives an empty string.
 */
package model;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class IconThumbs implements Serializable {

    private String original;

    @Nullable
    public final String getOriginal() {
        return this.original;
    }

    public IconThumbs(@Nullable JSONObject json) {
        this.original = (json != null) ? json.optString("original") : null;
    }
}
