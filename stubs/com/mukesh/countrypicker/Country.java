// Stands in for country-picker-android's Country (com.mukesh.countrypicker, not served here). The
// list is libphonenumber's supported regions with their calling codes and the names java.util.Locale
// gives them. The library's flag images are not here: getFlag() is 0, which clears an ImageView.
package com.mukesh.countrypicker;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Country {

    final String name;
    final String code;
    final String dialCode;

    Country(String name, String code, String dialCode) {
        this.name = name;
        this.code = code;
        this.dialCode = dialCode;
    }

    /** All countries, sorted by name. */
    public static List<Country> getAllCountriesList() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<Country> countries = new ArrayList<>();
        for (String region : util.getSupportedRegions()) {
            countries.add(new Country(new Locale("", region).getDisplayCountry(), region, "+" + util.getCountryCodeForRegion(region)));
        }
        Collator collator = Collator.getInstance();
        Collections.sort(countries, (x, y) -> collator.compare(x.name, y.name));
        return countries;
    }

    /** Dial code, e.g. "+966". */
    public String getDialCode() {
        return dialCode;
    }

    /** ISO 3166 code, e.g. "SA". */
    public String getCode() {
        return code;
    }

    /** Flag drawable. */
    public int getFlag() {
        return 0;
    }
}
