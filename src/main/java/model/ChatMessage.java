/*
 * Parses one chat message from JSON into nullable text fields: the type, the text, and the
 * sender's image URL, display name and user id. All parsing happens in the constructor through
 * optString and optJSONObject, so missing or mistyped data never throws. The class has no setters,
 * so the fields never change after construction.
 */
package model;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

public final class ChatMessage {

    @Nullable
    private String senderImageUrl;

    @Nullable
    private String senderDisplayName;

    @Nullable
    private String senderUserId;

    @Nullable
    private String type;

    @Nullable
    public final String getSenderDisplayName() {
        return this.senderDisplayName;
    }

    @Nullable
    public final String getType() {
        return this.type;
    }

    @Nullable
    public final String getText() {
        return this.text;
    }

    @Nullable
    private String text;

    @Nullable
    public final String getSenderImageUrl() {
        return this.senderImageUrl;
    }

    /**
     * A null json makes every field null. A missing "sender" object makes the three sender fields
     * null. Keys missing inside a present object give "". The sender object is looked up again for
     * each field, and each lookup returns the same object.
     */
    public ChatMessage(@Nullable JSONObject json) {
        JSONObject sender;
        // optString turns a value that is not a string into its text, so a number 5 under "type"
        // becomes "5".
        this.type = (json != null) ? json.optString("type") : null;
        this.text = (json != null) ? json.optString("text") : null;
        String senderValue;
        // Because of &&, the assignment in the condition runs only when json is non-null. A
        // "sender" that is not an object, such as a string, counts as missing because
        // optJSONObject returns null for it.
        if (json != null && (sender = json.optJSONObject("sender")) != null) {
            senderValue = sender.optString("image_url");
        } else {
            senderValue = null;
        }

        this.senderImageUrl = senderValue;
        if (json != null && (sender = json.optJSONObject("sender")) != null) {
            senderValue = sender.optString("display_name");
        } else {
            senderValue = null;
        }

        this.senderDisplayName = senderValue;
        if (json != null && (sender = json.optJSONObject("sender")) != null) {
            senderValue = sender.optString("user_id");
        } else {
            senderValue = null;
        }

        this.senderUserId = senderValue;
    }
}
