/*
 * Serializable event read from one JSON object: name, description, enabled flag, start and end
 * dates, a list of Contest sessions, and image and icon thumbnails. Both dates pass through the
 * shared ISO date parser, which is why the constructor declares ParseException.
 */
package model;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.AppUtils;
import kotlin.jvm.internal.Intrinsics;

public final class Event implements Serializable {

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

    private Boolean enabled;

    private Date startDate;

    public final Date getStartDate() {
        return this.startDate;
    }

    private Date endDate;

    public final Date getEndDate() {
        return this.endDate;
    }


    private ArrayList<Contest> sessions;

    public final ArrayList<Contest> getSessions() {
        return this.sessions;
    }

    private ImageThumbs imageThumbs;

    public final ImageThumbs getImageThumbs() {
        return this.imageThumbs;
    }

    private IconThumbs iconThumbs;

    public final IconThumbs getIconThumbs() {
        return this.iconThumbs;
    }

    public Event(@NotNull JSONObject json) throws ParseException, JSONException {
        JSONArray sessionsJsonArray;
        Intrinsics.checkParameterIsNotNull(json, "json");
        this.sessions = new ArrayList<>();
        this.name = json.optString("name");
        this.identifier = json.optString("identifier");
        this.description = json.optString("description");
        this.enabled = json.optBoolean("enabled");
        // optString gives an empty string for a missing key, and that empty string is handed to
        // the parser unchanged.
        this.startDate = AppUtils.Helpers.parseIsoDate(json.optString("start_date"));
        this.endDate = AppUtils.Helpers.parseIsoDate(json.optString("end_date"));
        sessionsJsonArray = json.optJSONArray("sessions");
        int i = 0;

        // Sessions are parsed as Contest objects in JSON array order, so the list keeps that
        // order.
        for(int length = sessionsJsonArray.length(); i < length; ++i) {
            JSONObject sessionJson = sessionsJsonArray.optJSONObject(i);
            // optJSONObject returns null for a non-object element; this check then throws
            // IllegalStateException rather than passing null to Contest.
            Intrinsics.checkExpressionValueIsNotNull(sessionJson, "sessionsJsonArray.optJSONObject(i)");
            this.sessions.add(new Contest(sessionJson));
        }

        JSONObject imageThumbsJson = json.optJSONObject("imageThumbs");
        JSONObject iconThumbsJson = json.optJSONObject("iconThumbs");
        // Both thumbnail holders are always created; when their JSON is missing they hold a null
        // original.
        this.imageThumbs = new ImageThumbs(imageThumbsJson);
        this.iconThumbs = new IconThumbs(iconThumbsJson);
    }
}
