/*
 * Shows a dialog built from R.layout.fragment_session_desactivated whose single action reports to
 * an ISessionDesactivated listener. onCreateView applies the font at fonts/tajawal-bold.ttf to the
 * alert text and to the confirm control, then wires that control to call onConfirm. The click does
 * not dismiss the dialog, so closing it is left to the listener. onDestroy calls onConfirm as
 * well, so the listener hears it on destruction whether or not confirm was pressed.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.TextView;

import com.priretor.taqki.AppResources;
import com.priretor.taqki.MyApplication;
import com.priretor.taqki.R;

import java.util.HashMap;

public final class SessionDeactivatedDialog extends DialogFragment {
    /**
     * While this is null, neither the click nor onDestroy reaches a callback.
     */
    private SessionDeactivatedDialog.ISessionDesactivated listener;
    private HashMap viewCache;

    /**
     * Static accessor the click handler uses, so the listener is read at click time rather than
     * when the view is built.
     */
    public static final SessionDeactivatedDialog.ISessionDesactivated getListener(SessionDeactivatedDialog $this) {
        return $this.listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session_desactivated, container, false);
        Context context = MyApplication.getAppContext();
        // The font is loaded anew on each view creation; both views looked up below may be absent
        // from the layout, so each use is guarded.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/tajawal-bold.ttf");
        TextView alertTextView = (TextView) view.findViewById(AppResources.ViewIds.changeAnswerAlertTextView);
        if (alertTextView != null) {
            alertTextView.setTypeface(typeface);
        }

        // The confirmButton id is looked up twice, once for the typeface and once for the click
        // handler, and both lookups return the same view.
        TextView confirmTextView = (TextView) view.findViewById(AppResources.ViewIds.confirmButton);
        if (confirmTextView != null) {
            confirmTextView.setTypeface(typeface);
        }

        TextView confirmButton = (TextView) view.findViewById(AppResources.ViewIds.confirmButton);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    // This only notifies; the dialog stays open unless the listener closes it or
                    // its host.
                    SessionDeactivatedDialog.ISessionDesactivated listener = SessionDeactivatedDialog.getListener(SessionDeactivatedDialog.this);
                    if (listener != null) {
                        listener.onConfirm();
                    }

                }
            });
        }

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Width is 80% and height 45% of the screen, truncated: a 1080 by 1920 screen gives 864 by
        // 864.
        int width = (int) (metrics.widthPixels * 0.8);
        resources = this.getResources();
        DisplayMetrics heightMetrics = resources.getDisplayMetrics();
        int height = (int) (heightMetrics.heightPixels * 0.45);
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(width, height);
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View currentView = this.getView();
        ViewParent parent = null;
        if (currentView != null) {
            parent = currentView.getParent();
        }

        // Detach the view from its parent so it can be attached again later
        ViewGroup group = (ViewGroup) (parent instanceof ViewGroup ? parent : null);
        if (group != null) {
            group.removeView(this.getView());
        }

        // Sends onConfirm on destruction too, so a listener can receive it twice: once on the
        // click and once when the fragment is destroyed.
        SessionDeactivatedDialog.ISessionDesactivated currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onConfirm();
        }

    }

    /**
     * Replaces the listener; passing null silences both the click call and the destruction call.
     */
    public final void setListener(SessionDeactivatedDialog.ISessionDesactivated listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearFindViewByIdCache();
    }

    /**
     * Empties viewCache if it exists; onDestroyView calls it so that no entries outlast the view.
     */
    public void clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * onConfirm comes both from the confirm control and from onDestroy.
     */
    public interface ISessionDesactivated {
        void onConfirm();
    }
}
