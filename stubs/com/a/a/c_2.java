// Stands in for the country picker library's dialog (com.a.a, not served here): a titled list of
// every country with its dial code; a tap hands that country to the listener.
package com.a.a;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;

import java.util.List;

public class c_2 extends DialogFragment {

    private String a;
    private d_2 b;

    public static c_2 b(String title) {
        c_2 picker = new c_2();
        picker.a = title;
        return picker;
    }

    public void a(d_2 listener) {
        b = listener;
    }

    public void a(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    public void f() {
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final List<a_2> countries = a_2.e();
        String[] rows = new String[countries.size()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = countries.get(i).a + " (" + countries.get(i).c + ")";
        }
        return new AlertDialog.Builder(getActivity()).setTitle(a).setItems(rows, (dialog, which) -> {
            a_2 country = countries.get(which);
            b.a(country.a, country.b, country.c, country.d());
        }).create();
    }
}
