package retrofit2.a.a;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

final class b_2 {
    b_2() {
    }

    /**
     * Each converter reads the whole response body as text and parses it. One shared stateless
     * instance per type is enough.
     */
    static final class h_2 implements Converter<ResponseBody, Short> {
        static final h_2 a = new h_2();

        h_2() {
        }

        @Override
        public Short convert(ResponseBody value) throws IOException {
            // Parse failures, such as blank text or "40000" (Short tops out at 32767), throw
            // NumberFormatException rather than IOException.
            return Short.valueOf(value.string());
        }
    }

    static final class g_2 implements Converter<ResponseBody, Long> {
        static final g_2 a = new g_2();

        g_2() {
        }

        @Override
        public Long convert(ResponseBody value) throws IOException {
            return Long.valueOf(value.string());
        }
    }

    static final class f_2 implements Converter<ResponseBody, Integer> {
        static final f_2 a = new f_2();

        f_2() {
        }

        @Override
        public Integer convert(ResponseBody value) throws IOException {
            return Integer.valueOf(value.string());
        }
    }

    static final class e_2 implements Converter<ResponseBody, Float> {
        static final e_2 a = new e_2();

        e_2() {
        }

        @Override
        public Float convert(ResponseBody value) throws IOException {
            return Float.valueOf(value.string());
        }
    }

    static final class d_2 implements Converter<ResponseBody, Double> {
        static final d_2 a = new d_2();

        d_2() {
        }

        @Override
        public Double convert(ResponseBody value) throws IOException {
            return Double.valueOf(value.string());
        }
    }

    static final class c_2 implements Converter<ResponseBody, Character> {
        static final c_2 a = new c_2();

        c_2() {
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

    static final class b_3 implements Converter<ResponseBody, Byte> {
        static final b_3 a = new b_3();

        b_3() {
        }

        @Override
        public Byte convert(ResponseBody value) throws IOException {
            return Byte.valueOf(value.string());
        }
    }

    static final class a_2 implements Converter<ResponseBody, Boolean> {
        static final a_2 a = new a_2();

        a_2() {
        }

        @Override
        public Boolean convert(ResponseBody value) throws IOException {
            // Boolean.valueOf never throws. Only "true" in any letter case gives true; anything
            // else, including an empty body, gives false.
            return Boolean.valueOf(value.string());
        }
    }

    static final class i implements Converter<ResponseBody, String> {
        static final i a = new i();

        i() {
        }

        @Override
        public String convert(ResponseBody value) throws IOException {
            // The body is returned as is, with no trimming, so a trailing newline from the server
            // stays in the string.
            return value.string();
        }
    }
}
