/*
 * Serializable amount and currency pair parsed from JSON; a missing amount becomes an empty
 * string.
 */
package model;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class Wager implements Serializable {

    private String amount;

    public final String getAmount() {
        return this.amount;
    }

    private Currency currency;


    public final Currency getCurrency() {
        return this.currency;
    }

    public Wager(@NotNull JSONObject json) {
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.amount = json.optString("amount");
        JSONObject currencyJson = json.optJSONObject("currency");
        // optJSONObject gives null when currency is absent, and this check then throws
        // IllegalStateException, so a currency object is required.
        Intrinsics.checkExpressionValueIsNotNull(currencyJson, "json.optJSONObject(\"currency\")");
        this.currency = new Currency(currencyJson);
    }
}
