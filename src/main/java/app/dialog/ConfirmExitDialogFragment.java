/*
 * Asks the user to confirm leaving. The message and both button labels are set in a bold font
 * loaded from the app's assets. Each button reports to the listener, then dismisses the dialog.
 * Cancelling the dialog itself also reports onCancel. The listener is a plain field set through
 * setListener, so a newly created instance has none until it is set again. On start the window is
 * sized to 80% of the screen width and 45% of its height.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.TextView;

import com.priretor.taqki.AppResources;
import com.priretor.taqki.MyApplication;
import com.priretor.taqki.R;

import java.util.HashMap;

public final class ConfirmExitDialogFragment extends DialogFragment
{
    /**
     * May be null, and every use checks for that.
     */
    private ConfirmExitDialogFragment.ConfirmExitListener listener;
    private HashMap viewCache;
    
    /**
     * Static accessor that the anonymous click listeners use to reach the field.
     */
    public static final ConfirmExitDialogFragment.ConfirmExitListener getListener(ConfirmExitDialogFragment fragment)
    {
        return fragment.listener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_confirm_exit, container, false);
        // Uses the application context's assets rather than the fragment's host.
        Context context = MyApplication.getAppContext();
        // The font is loaded again on every onCreateView, and the asset must exist at that path.
        Typeface boldTF = Typeface.createFromAsset(context.getAssets(), "fonts/tajawal-bold.ttf");
        TextView alertTextView = (TextView)view.findViewById(AppResources.ViewIds.alertTextView);
        // The typeface steps tolerate missing views, but the click setup below casts and calls
        // without checks, so both button ids must be in the layout.
        if (alertTextView != null)
            alertTextView.setTypeface(boldTF);
        TextView cancelText = (TextView)view.findViewById(AppResources.ViewIds.cancelButton);
        if (cancelText != null)
            cancelText.setTypeface(boldTF);
        TextView confirmText = (TextView)view.findViewById(AppResources.ViewIds.confirmButton);
        if (confirmText != null)
            confirmText.setTypeface(boldTF);
        ((TextView)view.findViewById(AppResources.ViewIds.cancelButton)).setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View it)
            {
                // The listener runs before the dismiss. dismiss does not trigger onCancel, so a
                // cancel click reports onCancel exactly once.
                ConfirmExitDialogFragment.ConfirmExitListener confirmExitListener = ConfirmExitDialogFragment.getListener(ConfirmExitDialogFragment.this);
                if (confirmExitListener != null)
                    confirmExitListener.onCancel();
                Dialog dialog = ConfirmExitDialogFragment.this.getDialog();
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        ((TextView)view.findViewById(AppResources.ViewIds.confirmButton)).setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View it)
            {
                // Confirm reports onConfirm, then dismisses. The dismiss does not also produce an
                // onCancel.
                ConfirmExitDialogFragment.ConfirmExitListener confirmExitListener = ConfirmExitDialogFragment.getListener(ConfirmExitDialogFragment.this);
                if (confirmExitListener != null)
                    confirmExitListener.onConfirm();
                Dialog dialog = ConfirmExitDialogFragment.this.getDialog();
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        return view;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        Resources resources = getResources();
        // Both sizes are truncated to int. For example, a 1080 by 1920 px screen gives 864 by 864.
        int width = (int)(resources.getDisplayMetrics().widthPixels * 0.80D);
        // The resources are fetched again; the value is the same one used for the width.
        resources = getResources();
        int height = (int)(resources.getDisplayMetrics().heightPixels * 0.45D);
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            // The layout is applied only when both the dialog and its window exist.
            if (window != null)
                window.setLayout(width, height);
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        View view = getView();
        ViewParent parent = (view != null) ? view.getParent() : null;
        ViewGroup parentView = (parent instanceof ViewGroup) ? (ViewGroup)parent : null;
        // Removes the view from its parent if that parent is a ViewGroup.
        if (parentView != null)
            parentView.removeView(getView());
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Back or a touch outside cancels the dialog; the listener hears it as the cancel button.
        super.onCancel(dialog);
        ConfirmExitDialogFragment.ConfirmExitListener confirmExitListener = this.listener;
        if (confirmExitListener != null)
            confirmExitListener.onCancel();
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Also dismisses the dialog object passed in, after the superclass handling.
        if (dialog != null)
            dialog.dismiss();
    }
    
    /**
     * Replaces any earlier listener; passing null stops all reports.
     */
    public final void setListener(ConfirmExitDialogFragment.ConfirmExitListener listener)
    {
        this.listener = listener;
    }
    
    public void clearViewCache()
    {
        // Null-safe, and called from onDestroyView.
        if (viewCache != null)
            viewCache.clear();
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        clearViewCache();
    }
    
    /**
     * onConfirm runs on the confirm button. onCancel runs on the cancel button, or when the dialog
     * is cancelled.
     */
    public interface ConfirmExitListener
    {
        void onConfirm();
        
        void onCancel();
    }
}
