// Stands in for country-picker-android's CountryPicker dialog (com.mukesh.countrypicker, not served
// here): a titled list of every country with its dial code; a tap hands that country to the listener.
package com.mukesh.countrypicker;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import java.util.List;

public class CountryPicker extends DialogFragment {

    private String title;
    private CountryPickerListener listener;

    public static CountryPicker newInstance(String title) {
        CountryPicker picker = new CountryPicker();
        picker.title = title;
        return picker;
    }

    public void setListener(CountryPickerListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<Country> countries = Country.getAllCountriesList();
        String[] rows = new String[countries.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = countries.get(i).name + " (" + countries.get(i).dialCode + ")";
        }
        // No search field and no flags are shown here, unlike the library's dialog, which filters
        // the list as the user types.
        return new AlertDialog.Builder(getActivity()).setTitle(title).setItems(rows, (dialog, which) -> {
            Country country = countries.get(which);
            listener.onSelectCountry(country.name, country.code, country.dialCode, country.getFlag());
        }).create();
    }
}
