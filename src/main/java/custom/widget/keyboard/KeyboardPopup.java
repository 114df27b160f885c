/*
 * Measures the soft keyboard height with an invisible popup that is zero pixels wide and full
 * height, laid over the activity. The popup asks for adjust-resize soft input, so when the
 * keyboard opens, the popup's visible display frame shrinks. Each global layout of its content
 * recomputes the gap between the screen bottom and the frame bottom. That gap is sent to the
 * listener together with the current orientation. show() does something only once the activity
 * content has a window token, and only changes that happen after setKeyboardListener reach the
 * listener.
 */
package custom.widget.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.priretor.taqki.R;

public class KeyboardPopup extends PopupWindow {

    private KeyboardListener listener;

    private View contentView;

    private Activity activity;
    /**
     * These hold the last nonzero height measured in each orientation; a hidden keyboard (0) never
     * overwrites them.
     */
    private int portraitHeight;
    private int landscapeHeight;

    private View rootView;

    @SuppressLint("InflateParams")
    public KeyboardPopup(Activity activity) {
        super(activity);
        this.activity = activity;

        // Zero width keeps the popup from covering any activity content, while full height lets
        // its frame follow the keyboard's top edge.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        LayoutInflater li = (LayoutInflater) activity.getSystemService(
            Context.LAYOUT_INFLATER_SERVICE);

        contentView = li.inflate(R.layout.popupwindow, null, false);
        setContentView(contentView);

        // The height measurement depends on ADJUST_RESIZE: without it the frame would not shrink
        // and the computed height would stay 0.
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                         | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(INPUT_METHOD_NEEDED);

        rootView = activity.findViewById(android.R.id.content);

        // This runs on every layout pass of the popup content, including passes caused by the
        // keyboard opening or closing and by rotation.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (contentView != null) {
                        updateKeyboardHeight();
                    }
                }
            });
    }

    public void show() {
        // A null window token means the content view is not attached yet, so the call is skipped
        // and must be made again later.
        if (!isShowing() && rootView.getWindowToken() != null) {
            // A transparent background: the popup draws nothing.
            setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            showAtLocation(rootView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /** register custom {@link KeyboardListener} */
    public void setKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    /** get {@link android.content.res.Configuration#ORIENTATION_LANDSCAPE} or {@link
     * android.content.res.Configuration#ORIENTATION_PORTRAIT} */
    private int getOrientation() {
        return activity.getResources().getConfiguration().orientation;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void updateKeyboardHeight() {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        int screenHeight = size.y;

        Rect rect = new Rect();
        contentView.getWindowVisibleDisplayFrame(rect);

        int orientation = getOrientation();
        // Example: a screen height of 1920 and a frame bottom of 1200 give 720. When the keyboard
        // is hidden, the frame reaches the screen bottom and the result is 0.
        int keyboardHeight = screenHeight - rect.bottom;

        if (keyboardHeight == 0) {
            notifyListener(0, orientation);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitHeight = keyboardHeight;
            notifyListener(portraitHeight, orientation);
        } else {
            landscapeHeight = keyboardHeight;
            notifyListener(landscapeHeight, orientation);
        }
    }

    private void notifyListener(int height, int orientation) {
        if (listener != null) {
            listener.onKeyboardChanged(height, orientation);
        }
    }
}
