/*
 * Identifier and value pair read from JSON. Both stay null when the object is null, become empty
 * strings when a key is missing, and never change afterwards.
 */
package model;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class KeyValue {

    @Nullable
    private String identifier;

    @Nullable
    private String value;

    @Nullable
    public final String getIdentifier() {
        return this.identifier;
    }

    @Nullable
    public final String getValue() {
        return this.value;
    }

    public KeyValue(@Nullable JSONObject json) {
        this.identifier = (json != null) ? json.optString("identifier") : null;
        this.value = (json != null) ? json.optString("value") : null;
    }
}
