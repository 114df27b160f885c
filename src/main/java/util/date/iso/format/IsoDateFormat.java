/*
 * Tries a fixed list of SimpleDateFormat patterns in turn and returns the first result that
 * consumes the whole input; otherwise it throws ParseException at offset 0.
 */
package util.date.iso.format;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Parses ISO 8601 date-times such as "2019-05-01T18:30:00Z" or "2019-05-01T18:30:00.250+03:00".
 */
public final class IsoDateFormat {
    /**
     * The date-only pattern has no zone, so that form is read in the JVM's default time zone.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd"};

    public Date parse(String text) throws ParseException {
        if (text != null) {
            for (String pattern : PATTERNS) {
                ParsePosition position = new ParsePosition(0);
                // A new SimpleDateFormat is built per attempt, since that class keeps mutable
                // state and is not thread-safe.
                Date date = new SimpleDateFormat(pattern, Locale.US).parse(text, position);
                // Requiring the position to reach the end rejects partial matches. Without this
                // check, "yyyy-MM-dd" would accept any longer string by its date prefix.
                if (date != null && position.getIndex() == text.length()) {
                    return date;
                }
            }
        }
        // Null input also lands here, and the message then ends in "null".
        throw new ParseException("Not an ISO 8601 date: " + text, 0);
    }
}
