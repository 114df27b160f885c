/*
 * Question parsed from JSON: its text, the id of the correct answer, and an answer map decoded
 * with Gson from the string form of the answers value. The nested enum names the possible results
 * of submitting an answer.
 */
package model;

import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.json.JSONObject;

import com.google.gson.Gson;

public final class Question {

    @Nullable
    private String text;

    @Nullable
    public final String getText() {
        return this.text;
    }

    @Nullable
    private Map<String, String> answers;

    @Nullable
    public final Map<String, String> getAnswers() {
        return this.answers;
    }

    @Nullable
    private String correctAnswerId;

    @Nullable
    public final String getCorrectAnswerId() {
        return this.correctAnswerId;
    }

    @SuppressWarnings("unchecked")
    public Question(@Nullable JSONObject json) {
        this.text = (json != null) ? json.optString("text") : null;
        Gson gson = new Gson();
        this.correctAnswerId = (json != null) ? json.optString("correct_answer_id") : null;
        // optString turns a nested answers object into its JSON text, which Gson then decodes into
        // a Map of string keys to values.
        String answersStr = (json != null) ? json.optString("answers") : null;
        Object parsedAnswers = gson.fromJson(answersStr, Map.class);
        // Anything Gson returns that is not a Map, including null for empty or null input, leaves
        // answers null.
        if (!(parsedAnswers instanceof Map)) {
            parsedAnswers = null;
        }

        this.answers = (Map<String, String>)parsedAnswers;
    }

    public enum AnswerResult {

        Valid,
        Invalid,
        NotEnoughBalance,
        ValidAndChanged;

        private AnswerResult() {
        }
    }
}
