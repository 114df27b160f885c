/*
 * Edit text that broadcasts an app-wide intent when the Back key is pressed while the soft
 * keyboard still gets first look at keys.
 */
package custom.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.priretor.taqki.MyApplication;

public class CustomEditText extends android.support.v7.widget.AppCompatEditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.getAppContext().sendBroadcast(new Intent("OnKeyboardBackPressed"));
        }
        // Returning false leaves the key unconsumed, so the normal Back handling still runs after
        // the broadcast.
        return false;
    }
}
