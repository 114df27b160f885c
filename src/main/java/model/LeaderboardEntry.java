/*
 * One leaderboard row, either parsed from a JSON entry or built directly from its parts. Parsing
 * flattens the nested user object into username, player name and the original thumbnail string,
 * and leaves rankChange null. The direct constructor takes every field, including a rank change.
 */
package model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import app.adapters.LeaderboardAdapter;
import kotlin.jvm.internal.Intrinsics;

public final class LeaderboardEntry {

    @Nullable
    private String username;

    @Nullable
    public final String getUsername() {
        return this.username;
    }

    @Nullable
    private String rank;

    @Nullable
    public final String getRank() {
        return this.rank;
    }

    @Nullable
    private String playerName;

    @Nullable
    public final String getPlayerName() {
        return this.playerName;
    }

    @Nullable
    private String score;

    @Nullable
    public final String getScore() {
        return this.score;
    }

    @Nullable
    private String imageUrl;

    @Nullable
    public final String getImageUrl() {
        return this.imageUrl;
    }

    @Nullable
    private LeaderboardAdapter.RankChange rankChange;

    @Nullable
    public final LeaderboardAdapter.RankChange getRankChange() {
        return this.rankChange;
    }

    public LeaderboardEntry(@NotNull JSONObject json) {
        JSONObject imageThumbsJson;
        JSONObject userJson;
        Intrinsics.checkParameterIsNotNull(json, "json");
        // Rank and score stay strings; a missing key gives an empty string.
        this.rank = json.optString("rank");
        this.score = json.optString("score");
        // A missing or non-object user leaves username and player name null and passes null JSON
        // to ImageThumbs, so imageUrl is null as well.
        userJson = json.optJSONObject("user");
        this.username = userJson != null ? userJson.optString("username") : null;
        this.playerName = userJson != null ? userJson.optString("player_name") : null;
        imageThumbsJson = userJson != null ? userJson.optJSONObject("imageThumbs") : null;
        ImageThumbs imageThumbs = new ImageThumbs(imageThumbsJson);
        // Only the original string is kept; the ImageThumbs object is not stored.
        this.imageUrl = imageThumbs.getOriginal();
        // Entries parsed from json never carry a rank change. Only the other constructor sets
        // rankChange.
        this.rankChange = null;
    }

    public LeaderboardEntry(@Nullable String username, @Nullable String rank, @Nullable String playerName, @Nullable String score, @Nullable String imageUrl, @Nullable LeaderboardAdapter.RankChange rankChange) {
        // Values are stored exactly as given; nothing is derived or checked.
        this.rank = rank;
        this.score = score;
        this.username = username;
        this.playerName = playerName;
        this.imageUrl = imageUrl;
        this.rankChange = rankChange;
    }
}
