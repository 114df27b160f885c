// Stands in for the country picker library's country (com.a.a, not served here). The list is
// libphonenumber's supported regions with their calling codes and the names java.util.Locale
// gives them. The library's flag images are not here: d() is 0, which clears an ImageView.
package com.a.a;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class a_2 {

    final String a;
    final String b;
    final String c;

    a_2(String name, String code, String dialCode) {
        a = name;
        b = code;
        c = dialCode;
    }

    /** All countries, sorted by name. */
    public static List<a_2> e() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<a_2> countries = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            countries.add(new a_2(new Locale("", region).getDisplayCountry(), region, "+" + util.getCountryCodeForRegion(region)));
        }
        Collator collator = Collator.getInstance();
        Collections.sort(countries, (x, y) -> collator.compare(x.a, y.a));
        return countries;
    }

    /** Dial code, e.g. "+966". */
    public String a() {
        return c;
    }

    /** ISO 3166 code, e.g. "SA". */
    public String b() {
        return b;
    }

    /** Flag drawable. */
    public int d() {
        return 0;
    }
}
