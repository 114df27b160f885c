/*
 * Amount string plus its currency, parsed from JSON. The currency object is required, and its
 * absence throws JSONException; a missing amount becomes an empty string. Only the amount can be
 * changed after construction.
 */
package model;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class Price {

    private String amount;

    public final String getAmount() {
        return this.amount;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    private Currency currency;

    public Price(@NotNull JSONObject json) throws JSONException {
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.amount = json.optString("amount");
        JSONObject currencyJson = json.getJSONObject("currency");
        Intrinsics.checkExpressionValueIsNotNull(currencyJson, "currencyJson");
        this.currency = new Currency(currencyJson);
    }
}
