package retrofit2.a.a;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 * Stateless converter that sends any value as its text form in a plain-text UTF-8 request body.
 */
final class a_2<T> implements Converter<T, RequestBody> {
    private static final MediaType b = MediaType.parse("text/plain; charset=UTF-8");
    static final a_2<Object> a = new a_2<>();

    private a_2() {
    }

    @Override
    public RequestBody convert(T from) throws IOException {
        // String.valueOf turns a null value into the text "null" rather than failing.
        return RequestBody.create(b, String.valueOf(from));
    }
}
