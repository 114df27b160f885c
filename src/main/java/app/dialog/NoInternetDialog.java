/*
 * Shows a dialog built from R.layout.fragment_no_internet whose retry button calls the INoInternet
 * listener's onNoInternet and then dismisses the dialog. The listener is optional and is read at
 * click time, so setListener may be called before or after the view is built. onStart widens the
 * window to 90% of the screen once the dialog is shown, and onDestroy detaches the view from its
 * parent. Closing the dialog any other way calls no listener method.
 */
package app.dialog;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;

import com.priretor.taqki.AppResources;
import com.priretor.taqki.R;

import java.util.HashMap;

public final class NoInternetDialog extends DialogFragment {
    /**
     * While this is null, a click on the retry button only dismisses the dialog.
     */
    private NoInternetDialog.INoInternet listener;
    private HashMap viewCache;

    public static final NoInternetDialog.INoInternet getListener(NoInternetDialog $this) {
        return $this.listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_no_internet, container, false);
        // The layout must contain retryButton, because a null result from findViewById would throw
        // on the next call.
        Button retryButton = (Button) view.findViewById(AppResources.ViewIds.retryButton);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The callback runs before dismiss, so the listener acts while the dialog is still
                // showing.
                NoInternetDialog.INoInternet listener = NoInternetDialog.getListener(NoInternetDialog.this);
                if (listener != null) {
                    listener.onNoInternet();
                }

                Dialog dialog = NoInternetDialog.this.getDialog();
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
        // 90% of the screen width, truncated to int (1080 pixels gives 972). The height wraps the
        // content.
        int width = (int) (metrics.widthPixels * 0.9);
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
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

    }

    /**
     * Replaces the listener used by later clicks; passing null stops the callback.
     */
    public final void setListener(NoInternetDialog.INoInternet listener) {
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
     * This single callback is sent when the retry button is pressed.
     */
    public interface INoInternet {
        void onNoInternet();
    }
}
