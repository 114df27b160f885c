/*
 * Serializable broadcast record built from one JSON object: name, identifier, description, a
 * followed flag, the list of hosts and image thumbnails. Missing string keys become empty strings
 * and a missing is_followed becomes false. The hosts array and the imageThumbs object are
 * required.
 */
package model;

import java.io.Serializable;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public final class Broadcast implements Serializable {

    private String identifier;

    public final String getIdentifier() {
        return this.identifier;
    }

    private String name;

    public final String getName() {
        return this.name;
    }

    private String description;

    public final String getDescription() {
        return this.description;
    }

    private Boolean followed;

    @Nullable
    public final Boolean getFollowed() {
        return this.followed;
    }

    /**
     * This is the only field that can be changed after construction.
     */
    public final void setFollowed(Boolean followed) {
        this.followed = followed;
    }

    private ArrayList<Host> hosts;

    public final ArrayList<Host> getHosts() {
        return this.hosts;
    }

    private ImageThumbs imageThumbs;

    public final ImageThumbs getImageThumbs() {
        return this.imageThumbs;
    }

    public Broadcast(@NotNull JSONObject json) throws JSONException {
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.hosts = new ArrayList<>();
        this.name = json.optString("name");
        this.identifier = json.optString("identifier");
        this.description = json.optString("description");
        this.followed = json.optBoolean("is_followed");

        // getJSONArray throws JSONException when hosts is absent or not an array, which aborts
        // construction; an empty array leaves hosts empty.
        JSONArray arrHostData = json.getJSONArray("hosts");
        int i = 0;

        for(int length = arrHostData.length(); i < length; ++i) {
            JSONObject hostJson = arrHostData.getJSONObject(i);
            Intrinsics.checkExpressionValueIsNotNull(hostJson, "arrHostData.getJSONObject(i)");
            // Hosts are added in JSON order, and each Host constructor in turn requires its own
            // imageThumbs object.
            this.hosts.add(new Host(hostJson));
        }

        // getJSONObject throws JSONException when imageThumbs is missing.
        JSONObject imageThumbsJson = json.getJSONObject("imageThumbs");
        this.imageThumbs = new ImageThumbs(imageThumbsJson);
    }
}
