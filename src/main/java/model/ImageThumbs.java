/*
 * Serializable holder of an image thumbnail's original string; null JSON gives null, and a missing
 * key gives an empty string.
 */
package model;

import java.io.Serializable;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ImageThumbs implements Serializable {

    private String original;

    @Nullable
    public final String getOriginal() {
        return this.original;
    }

    /**
     * The string can be replaced after parsing.
     */
    public final void setOriginal(@Nullable String original) {
        this.original = original;
    }

    public ImageThumbs(@Nullable JSONObject json) {
        this.original = (json != null) ? json.optString("original") : null;
    }
}
