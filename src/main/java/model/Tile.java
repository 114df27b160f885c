/*
 * Reads a tile's identifier, color and text from a JSON object. Each missing field becomes an
 * empty string rather than null.
 */
package model;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class Tile {
    private String color;
    private String identifier;
    private String text;

    public final String getIdentifier() {
        return this.identifier;
    }

    public final String getColor() {
        return this.color;
    }

    public Tile(JSONObject json) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.identifier = json.optString("identifier");
        this.color = json.optString("color");
        this.text = json.optString("text");
    }
}
