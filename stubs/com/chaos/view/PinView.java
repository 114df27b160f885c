// Stands in for com.chaos.view.PinView (not served here): the code field of the SMS screen. Callers
// only type into it and read its text, so it is a plain AppCompatEditText.
package com.chaos.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class PinView extends AppCompatEditText {

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
