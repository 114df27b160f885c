/*
 * Turns any request value into a text/plain UTF-8 body. One INSTANCE typed as Object serves every
 * value type, which works because convert only calls String.valueOf.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Stateless converter that sends any value as its text form in a plain-text UTF-8 request body.
 */
final class ScalarRequestBodyConverter<T> implements Converter<T, RequestBody> {
    /**
     * Parsed once when the class loads and shared by every body this class creates.
     */
    private static final MediaType MEDIA_TYPE = MediaType.parse("text/plain; charset=UTF-8");
    static final ScalarRequestBodyConverter<Object> INSTANCE = new ScalarRequestBodyConverter<>();

    private ScalarRequestBodyConverter() {
    }

    @Override
    public RequestBody convert(T from) throws IOException {
        // String.valueOf turns a null value into the text "null" rather than failing.
        return RequestBody.create(MEDIA_TYPE, String.valueOf(from));
    }
}
