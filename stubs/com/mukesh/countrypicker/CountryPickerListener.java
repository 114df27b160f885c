// Stands in for country-picker-android's CountryPickerListener (com.mukesh.countrypicker, not served
// here).
package com.mukesh.countrypicker;

public interface CountryPickerListener {
    void onSelectCountry(String name, String code, String dialCode, int flagDrawableResID);
}
