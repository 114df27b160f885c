/*
 * Shows a dialog built from R.layout.fragment_wait_for_next_round and tells an
 * IWaitForNextRoundAlert listener through onWaitFinished when the user closes it. The close button
 * dismisses the dialog and then notifies the listener; onCancel notifies it when the dialog is
 * cancelled instead. A plain dismiss does not pass through onCancel, so each of these paths sends
 * the callback once. onStart sets the width to 90% of the screen after the dialog is shown, and
 * onDestroy detaches the view.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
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

public final class WaitForNextRoundDialog extends DialogFragment {
    /**
     * While this is null, closing the dialog by either path only closes it.
     */
    private WaitForNextRoundDialog.IWaitForNextRoundAlert listener;
    private HashMap viewCache;

    /**
     * Static accessor the click handler uses, so the listener is read at click time rather than
     * when the view is built.
     */
    public static final WaitForNextRoundDialog.IWaitForNextRoundAlert getListener(WaitForNextRoundDialog $this) {
        return $this.listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wait_for_next_round, container, false);
        // The layout must contain closeButton, because a null result from findViewById would throw
        // on the next call.
        Button closeButton = (Button) view.findViewById(AppResources.ViewIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Dismiss comes first, so the dialog is already closing when onWaitFinished runs.
                Dialog dialog = WaitForNextRoundDialog.this.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }

                WaitForNextRoundDialog.IWaitForNextRoundAlert listener = WaitForNextRoundDialog.getListener(WaitForNextRoundDialog.this);
                if (listener != null) {
                    listener.onWaitFinished();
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
        // 90% of the screen width, truncated (1080 pixels gives 972). The height wraps the content.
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

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or a touch outside closes the dialog like the close button.
        super.onCancel(dialog);
        WaitForNextRoundDialog.IWaitForNextRoundAlert currentListener = this.listener;
        if (currentListener != null) {
            currentListener.onWaitFinished();
        }

    }

    /**
     * Replaces the listener for later clicks and cancellations; passing null stops the callback.
     */
    public final void setListener(WaitForNextRoundDialog.IWaitForNextRoundAlert listener) {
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
     * This single callback is sent when the user closes the dialog, either with the close button
     * or by cancelling it.
     */
    public interface IWaitForNextRoundAlert {
        void onWaitFinished();
    }
}
