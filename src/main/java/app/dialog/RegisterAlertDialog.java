/*
 * Shows a dialog built from R.layout.fragment_register_alert that either leads to RegisterActivity
 * or closes the host activity. The close image dismisses the dialog and finishes the activity.
 * onDismiss also finishes it, so any dismissal, for example through back, ends the host screen.
 * The register button only starts RegisterActivity and leaves the dialog open. onStart sets the
 * width to 90% of the screen after the dialog is shown, and onDestroy detaches the view from its
 * parent.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.priretor.taqki.AppResources;
import com.priretor.taqki.MyApplication;
import com.priretor.taqki.R;
import com.priretor.taqki.RegisterActivity;

import java.util.HashMap;

public final class RegisterAlertDialog extends DialogFragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_alert, container, false);
        // The layout must hold closeImageView and registerButton, because a null result from
        // findViewById for either would throw when its click listener is set.
        ImageView closeImageView = (ImageView) view.findViewById(AppResources.ViewIds.closeImageView);
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // Dismissing leads to onDismiss, which also finishes the activity; getActivity
                // returns null once the fragment is detached, hence the check below.
                Dialog dialog = RegisterAlertDialog.this.getDialog();
                if (dialog != null) {
                    dialog.dismiss();
                }

                FragmentActivity activity = RegisterAlertDialog.this.getActivity();
                if (activity != null) {
                    activity.finish();
                }

            }
        });
        Button registerButton = (Button) view.findViewById(AppResources.ViewIds.registerButton);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // The intent is built with the application context but started through the
                // fragment, so the launch goes through the host activity.
                Intent intent = new Intent(MyApplication.getAppContext(), RegisterActivity.class);
                RegisterAlertDialog.this.startActivity(intent);
            }
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // Every dismissal finishes the host activity whenever one is attached, so this dialog
        // cannot be closed while keeping the screen behind it.
        super.onDismiss(dialogInterface);
        if (dialogInterface != null) {
            dialogInterface.dismiss();
        }

        FragmentActivity activity = this.getActivity();
        if (activity != null) {
            activity.finish();
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        Resources resources = this.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // 90% of the screen width, truncated (972 of 1080 pixels). The height follows the content.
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
