/*
 * Shows a dialog built from R.layout.fragment_no_balance that has a store button, and reports to
 * an IChangeAnswer listener supplied through setListener. onCreateView inflates the layout,
 * applies the font at fonts/tajawal-bold.ttf to the alert text, and wires the store button to call
 * onStoreClicked and then dismiss. onStart sizes the window to fractions of the screen once the
 * dialog is shown. onDismiss and onDestroy both call onDismissed, so a listener set beforehand
 * hears of both closing and destruction.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.TextView;

import com.priretor.taqki.AppResources;
import com.priretor.taqki.MyApplication;
import com.priretor.taqki.R;

import java.util.HashMap;

public final class NoBalanceDialog extends DialogFragment {
    /**
     * Receives the dialog's callbacks; while it is null, every callback is skipped.
     */
    private NoBalanceDialog.IChangeAnswer listener;
    private HashMap viewCache;

    /**
     * Static accessor the click handler uses, so the listener is read at click time and one set
     * after the view was built is still seen.
     */
    public static final NoBalanceDialog.IChangeAnswer getListener(NoBalanceDialog $this) {
        return $this.listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_balance, container, false);
        Context context = MyApplication.getAppContext();
        // A new Typeface is loaded from the assets each time the view is created; the alert text
        // view may be absent from the layout, so its use is guarded.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/tajawal-bold.ttf");
        TextView alertTextView = (TextView) view.findViewById(AppResources.ViewIds.changeAnswerAlertTextView);
        if (alertTextView != null) {
            alertTextView.setTypeface(typeface);
        }

        // Unlike the text view, the layout must contain storeButton, because a null result from
        // findViewById would throw on the next call.
        Button storeButton = (Button) view.findViewById(AppResources.ViewIds.storeButton);
        storeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The listener is told first, then the dialog is closed; the close runs onDismiss,
                // so a click yields onStoreClicked followed by onDismissed.
                NoBalanceDialog.IChangeAnswer listener = NoBalanceDialog.getListener(NoBalanceDialog.this);
                if (listener != null) {
                    listener.onStoreClicked();
                }

                Dialog dialog = NoBalanceDialog.this.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }

            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Width is 80% and height 45% of the screen, truncated to int: a 1080 by 1920 screen gives
        // 864 by 864. The sizes are applied after super.onStart, which shows the dialog and so
        // creates its window.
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

        // Notifies the listener on destruction as well, in addition to the call made from
        // onDismiss.
        NoBalanceDialog.IChangeAnswer currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onDismissed();
        }

    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Runs for every way the dialog closes, including the store button and cancelling, so
        // onDismissed follows any dismissal.
        super.onDismiss(dialogInterface);
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }

        NoBalanceDialog.IChangeAnswer currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onDismissed();
        }

    }

    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public final void setListener(NoBalanceDialog.IChangeAnswer listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearFindViewByIdCache();
    }

    /**
     * Empties viewCache when it exists and leaves a null map as it is; onDestroyView calls it so
     * that entries do not outlast the view they were found in.
     */
    public void clearFindViewByIdCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * onStoreClicked comes from the store button; onDismissed comes when the dialog closes or the
     * fragment is destroyed.
     */
    public interface IChangeAnswer {
        void onStoreClicked();

        void onDismissed();
    }
}
