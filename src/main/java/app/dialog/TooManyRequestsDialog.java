/*
 * Shows a dialog built from R.layout.fragment_firebase_too_many_requests with one close button
 * that only dismisses it. No listener is involved, so the caller is not told when the dialog
 * closes. onStart sets the window to 90% of the screen width with wrapped height after the dialog
 * is shown. onDestroy detaches the view from its parent, and onDestroyView clears viewCache.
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

public final class TooManyRequestsDialog extends DialogFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_firebase_too_many_requests, container, false);
        // The layout must contain closeButton, because a null result from findViewById would throw
        // on the next call.
        Button closeButton = (Button) view.findViewById(AppResources.ViewIds.closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // getDialog can return null, for example when the fragment is embedded rather than
                // shown as a dialog, and the dismiss is then skipped.
                Dialog dialog = TooManyRequestsDialog.this.getDialog();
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
        // Width is 90% of the screen, truncated, e.g. 972 of 1080 pixels. The height follows the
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
}
