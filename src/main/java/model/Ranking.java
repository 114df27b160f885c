/*
 * Rank and quantity pair read from JSON as strings. A missing key gives an empty string, and
 * neither field changes after construction.
 */
package model;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class Ranking {

    private String rank;

    public final String getRank() {
        return this.rank;
    }

    private String quantity;

    public final String getQuantity() {
        return this.quantity;
    }

    public Ranking(@NotNull JSONObject json) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.rank = json.optString("rank");
        this.quantity = json.optString("quantity");
    }
}
