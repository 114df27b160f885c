/*
 * Groups one Retrofit response converter per scalar type. Each reads the whole body with
 * ResponseBody.string(), which consumes and closes it, and parses the text with the wrapper's
 * valueOf. Each class exposes one INSTANCE. The numeric converters throw NumberFormatException on
 * bad text, Character checks the length itself and throws IOException, Boolean never fails, and
 * String returns the text unchanged.
 */
package retrofit2.converter.scalars;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class ScalarResponseBodyConverters {
    ScalarResponseBodyConverters() {
    }

    /**
     * Each converter reads the whole response body as text and parses it. One shared stateless
     * instance per type is enough.
     */
    static final class ShortResponseBodyConverter implements Converter<ResponseBody, Short> {
        static final ShortResponseBodyConverter INSTANCE = new ShortResponseBodyConverter();

        ShortResponseBodyConverter() {
        }

        @Override
        public Short convert(ResponseBody value) throws IOException {
            // Parse failures, such as blank text or "40000" (Short tops out at 32767), throw
            // NumberFormatException rather than IOException.
            return Short.valueOf(value.string());
        }
    }

    static final class LongResponseBodyConverter implements Converter<ResponseBody, Long> {
        static final LongResponseBodyConverter INSTANCE = new LongResponseBodyConverter();

        LongResponseBodyConverter() {
        }

        @Override
        public Long convert(ResponseBody value) throws IOException {
            // Long.valueOf does not trim, so " 42" or "42\n" throws NumberFormatException. The
            // largest value accepted is 9223372036854775807.
            return Long.valueOf(value.string());
        }
    }

    static final class IntegerResponseBodyConverter implements Converter<ResponseBody, Integer> {
        static final IntegerResponseBodyConverter INSTANCE = new IntegerResponseBodyConverter();

        IntegerResponseBodyConverter() {
        }

        @Override
        public Integer convert(ResponseBody value) throws IOException {
            // The accepted range is -2147483648 to 2147483647, so "2147483648" throws
            // NumberFormatException. Surrounding whitespace also throws.
            return Integer.valueOf(value.string());
        }
    }

    static final class FloatResponseBodyConverter implements Converter<ResponseBody, Float> {
        static final FloatResponseBodyConverter INSTANCE = new FloatResponseBodyConverter();

        FloatResponseBodyConverter() {
        }

        @Override
        public Float convert(ResponseBody value) throws IOException {
            // Float.valueOf trims whitespace and accepts forms such as "1e3" and "NaN". A value
            // beyond Float's range, such as "1e40", becomes Infinity rather than failing.
            return Float.valueOf(value.string());
        }
    }

    static final class DoubleResponseBodyConverter implements Converter<ResponseBody, Double> {
        static final DoubleResponseBodyConverter INSTANCE = new DoubleResponseBodyConverter();

        DoubleResponseBodyConverter() {
        }

        @Override
        public Double convert(ResponseBody value) throws IOException {
            // Double.valueOf follows the same rules as Float over the double range, so "1e400"
            // becomes Infinity.
            return Double.valueOf(value.string());
        }
    }

    static final class CharacterResponseBodyConverter implements Converter<ResponseBody, Character> {
        static final CharacterResponseBodyConverter INSTANCE = new CharacterResponseBodyConverter();

        CharacterResponseBodyConverter() {
        }

        @Override
        public Character convert(ResponseBody value) throws IOException {
            String body = value.string();
            // Empty bodies and bodies of two or more chars are rejected. A character outside the
            // Basic Multilingual Plane counts as two chars and fails here too.
            if (body.length() != 1) {
                throw new IOException("Expected body of length 1 for Character conversion but was " + body.length());
            }
            return Character.valueOf(body.charAt(0));
        }
    }

    static final class ByteResponseBodyConverter implements Converter<ResponseBody, Byte> {
        static final ByteResponseBodyConverter INSTANCE = new ByteResponseBodyConverter();

        ByteResponseBodyConverter() {
        }

        @Override
        public Byte convert(ResponseBody value) throws IOException {
            // Byte is signed, so "127" parses but "128" and "255" throw NumberFormatException.
            return Byte.valueOf(value.string());
        }
    }

    static final class BooleanResponseBodyConverter implements Converter<ResponseBody, Boolean> {
        static final BooleanResponseBodyConverter INSTANCE = new BooleanResponseBodyConverter();

        BooleanResponseBodyConverter() {
        }

        @Override
        public Boolean convert(ResponseBody value) throws IOException {
            // Boolean.valueOf never throws. Only "true" in any letter case gives true; anything
            // else, including an empty body, gives false.
            return Boolean.valueOf(value.string());
        }
    }

    static final class StringResponseBodyConverter implements Converter<ResponseBody, String> {
        static final StringResponseBodyConverter INSTANCE = new StringResponseBodyConverter();

        StringResponseBodyConverter() {
        }

        @Override
        public String convert(ResponseBody value) throws IOException {
            // The body is returned as is, with no trimming, so a trailing newline from the server
            // stays in the string.
            return value.string();
        }
    }
}
