/*
 * Builds a challenge from JSON: the identifier of the correct answer and a list of Tile objects
 * read from the "tiles" array. A null JSON object gives a null answer identifier and an empty tile
 * list. A missing array also leaves the list empty.
 */
package model;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Challenge {
    private ArrayList<Tile> tiles;
    private String correctAnswerId;

    public final ArrayList<Tile> getTiles() {
        return this.tiles;
    }

    public final void setTiles(ArrayList<Tile> tiles) {
        Intrinsics.checkParameterIsNotNull(tiles, "<set-?>");
        this.tiles = tiles;
    }

    public final void setCorrectAnswerId(String correctAnswerId) {
        this.correctAnswerId = correctAnswerId;
    }

    public final String getCorrectAnswerId() {
        return this.correctAnswerId;
    }

    public Challenge(JSONObject json) throws JSONException {
        this.tiles = new ArrayList();
        JSONArray tilesArray = null;
        this.correctAnswerId = json != null ? json.optString("correct_answer_id") : null;
        if (json != null) {
            tilesArray = json.optJSONArray("tiles");
        }
        if (tilesArray != null) {
            int length = tilesArray.length();
            for (int i = 0; i < length; i++) {
                // getJSONObject throws JSONException for an entry that is not an object. The
                // constructor passes it on, so no Challenge is built from such input.
                JSONObject tileJson = tilesArray.getJSONObject(i);
                Intrinsics.checkExpressionValueIsNotNull(tileJson, "it.getJSONObject(i)");
                this.tiles.add(new Tile(tileJson));
            }
        }
    }
}
