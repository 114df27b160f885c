/*
 * Serves Retrofit's converter lookup for String and the eight primitive types, boxed or not.
 * requestBodyConverter hands back one shared converter for every accepted type, while
 * responseBodyConverter picks a per-type singleton from ScalarResponseBodyConverters. Both methods
 * match by identity against exact Class objects, so any other Type gets null and Retrofit moves on
 * to the next registered factory. Neither method keeps state. The factory wins these types only
 * when it is registered before another factory that would also accept them.
 */
package retrofit2.converter.scalars;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Factory for String and the eight primitive scalars, boxed or not. Any other type is left to
 * later factories.
 */
public final class ScalarsConverterFactory extends Converter.Factory {
    /**
     * Each call builds a new factory, but the converters it hands out are shared singletons.
     */
    public static ScalarsConverterFactory create() {
        return new ScalarsConverterFactory();
    }

    /**
     * Private, so instances come only through create().
     */
    private ScalarsConverterFactory() {
    }

    /**
     * Only exact Class objects match. A parameter declared as Object, CharSequence or List<String>
     * is declined even if its runtime value is a String, and the annotations and retrofit
     * arguments are never consulted.
     */
    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Every accepted type uses the same text-form converter, so a char 'x' is sent as "x" and
        // the number 12.5 as "12.5".
        if (type == String.class || type == Boolean.TYPE || type == Boolean.class || type == Byte.TYPE || type == Byte.class || type == Character.TYPE || type == Character.class || type == Double.TYPE || type == Double.class || type == Float.TYPE || type == Float.class || type == Integer.TYPE || type == Integer.class || type == Long.TYPE || type == Long.class || type == Short.TYPE || type == Short.class) {
            return ScalarRequestBodyConverter.INSTANCE;
        }
        // Returning null tells Retrofit this factory cannot handle the type, so it tries the next
        // registered one.
        return null;
    }

    /**
     * Each test compares the Type by identity with both the boxed class and its primitive TYPE. A
     * parameterized Type such as List<String> fails every test and falls through to the final
     * null.
     */
    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Primitive and boxed forms map to the same converter, so an int and an Integer parse
        // identically.
        if (type == String.class) {
            // The order of the branches has no effect, because any Type matches at most one of
            // them.
            return ScalarResponseBodyConverters.StringResponseBodyConverter.INSTANCE;
        }
        if (type == Boolean.class || type == Boolean.TYPE) {
            return ScalarResponseBodyConverters.BooleanResponseBodyConverter.INSTANCE;
        }
        if (type == Byte.class || type == Byte.TYPE) {
            return ScalarResponseBodyConverters.ByteResponseBodyConverter.INSTANCE;
        }
        if (type == Character.class || type == Character.TYPE) {
            return ScalarResponseBodyConverters.CharacterResponseBodyConverter.INSTANCE;
        }
        if (type == Double.class || type == Double.TYPE) {
            return ScalarResponseBodyConverters.DoubleResponseBodyConverter.INSTANCE;
        }
        if (type == Float.class || type == Float.TYPE) {
            return ScalarResponseBodyConverters.FloatResponseBodyConverter.INSTANCE;
        }
        if (type == Integer.class || type == Integer.TYPE) {
            return ScalarResponseBodyConverters.IntegerResponseBodyConverter.INSTANCE;
        }
        if (type == Long.class || type == Long.TYPE) {
            return ScalarResponseBodyConverters.LongResponseBodyConverter.INSTANCE;
        }
        if (type == Short.class || type == Short.TYPE) {
            return ScalarResponseBodyConverters.ShortResponseBodyConverter.INSTANCE;
        }
        // Same contract as the request side. If no registered factory accepts the type, Retrofit
        // reports that it could not create a converter.
        return null;
    }
}
