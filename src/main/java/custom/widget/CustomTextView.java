/*
 * Text view that sends an app-wide broadcast each time an animation on it ends; the three
 * constructors pass straight through to the support text view.
 */
package custom.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;

import com.priretor.taqki.MyApplication;

public class CustomTextView extends android.support.v7.widget.AppCompatTextView {

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        Log.e("worked", "worked");
        // The intent carries no extras, so receivers learn only that an animation on some view of
        // this type ended.
        MyApplication.getAppContext().sendBroadcast(new Intent("onAnimationEnded"));
    }
}
