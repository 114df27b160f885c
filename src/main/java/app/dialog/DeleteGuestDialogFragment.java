/*
 * Asks the user to confirm deleting a guest, with the message taken from the "text" argument. The
 * alert icon and the cancel button both report onCancel, then dismiss. The confirm button reads
 * the "token" and "platform" arguments at click time and passes them to onConfirm, then dismisses.
 * Cancelling the dialog itself also reports onCancel. The window is sized to 90% of the screen
 * width with the height following the content.
 */
package app.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.priretor.taqki.AppResources;
import com.priretor.taqki.R;

import java.util.HashMap;

public final class DeleteGuestDialogFragment extends DialogFragment
{
    /**
     * Optional callback. It is a plain field, so each new instance needs setListener.
     */
    private DeleteGuestDialogFragment.DeleteGuestListener listener;
    private HashMap viewCache;
    
    /**
     * Static accessor that the anonymous click listeners use to reach the field.
     */
    public static final DeleteGuestDialogFragment.DeleteGuestListener getListener(DeleteGuestDialogFragment fragment)
    {
        return fragment.listener;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_delete_guest, container, false);
        Bundle bundle = getArguments();
        // Null when there are no arguments or no "text" key; TextView then shows empty text.
        String text = bundle != null ? bundle.getString("text") : null;
        TextView alertTextView = (TextView)view.findViewById(AppResources.ViewIds.errorAlertTextView);
        // Not null-checked, so the layout must define errorAlertTextView, alertImageView and both
        // buttons.
        alertTextView.setText(text);
        ((ImageView)view.findViewById(AppResources.ViewIds.alertImageView)).setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View it)
            {
                // The alert icon behaves exactly like the cancel button.
                DeleteGuestDialogFragment.DeleteGuestListener deleteGuestListener = DeleteGuestDialogFragment.getListener(DeleteGuestDialogFragment.this);
                if (deleteGuestListener != null)
                    deleteGuestListener.onCancel();
                // Dismissing after the listener call does not go through onCancel, so the click
                // reports only once.
                Dialog dialog = DeleteGuestDialogFragment.this.getDialog();
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        ((Button)view.findViewById(AppResources.ViewIds.cancelButton)).setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View it)
            {
                DeleteGuestDialogFragment.DeleteGuestListener deleteGuestListener = DeleteGuestDialogFragment.getListener(DeleteGuestDialogFragment.this);
                if (deleteGuestListener != null)
                    deleteGuestListener.onCancel();
                Dialog dialog = DeleteGuestDialogFragment.this.getDialog();
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        ((Button)view.findViewById(AppResources.ViewIds.confirmButton)).setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View it)
            {
                // Both values are read when the click happens, not when the view is created. A
                // missing key reaches onConfirm as null.
                Bundle arguments = DeleteGuestDialogFragment.this.getArguments();
                String token = arguments != null ? arguments.getString("token") : null;
                // The arguments are fetched again; this is the same Bundle read just above.
                arguments = DeleteGuestDialogFragment.this.getArguments();
                String platform = arguments != null ? arguments.getString("platform") : null;
                DeleteGuestDialogFragment.DeleteGuestListener deleteGuestListener = DeleteGuestDialogFragment.getListener(DeleteGuestDialogFragment.this);
                if (deleteGuestListener != null)
                    deleteGuestListener.onConfirm(token, platform);
                // Dismissal comes after onConfirm, so the listener runs while the dialog is still
                // showing.
                Dialog dialog = DeleteGuestDialogFragment.this.getDialog();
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
        // Truncated to int, for example 1080 px gives 972.
        int width = (int)(resources.getDisplayMetrics().widthPixels * 0.90D);
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            // The layout is set only when the window exists.
            if (window != null)
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        View view = getView();
        ViewParent parent = (view != null) ? view.getParent() : null;
        ViewGroup parentView = (parent instanceof ViewGroup) ? (ViewGroup)parent : null;
        // Detaches the view only when its parent is a ViewGroup.
        if (parentView != null)
            parentView.removeView(getView());
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Also dismisses the dialog object passed in, after the superclass handling.
        if (dialog != null)
            dialog.dismiss();
    }
    
    @Override
    public void onCancel(DialogInterface dialog)
    {
        super.onCancel(dialog);
        // Runs only when the dialog itself is cancelled (back or a touch outside); the buttons
        // report to the listener themselves.
        DeleteGuestDialogFragment.DeleteGuestListener deleteGuestListener = this.listener;
        if (deleteGuestListener != null)
            deleteGuestListener.onCancel();
    }
    
    public final void setListener(DeleteGuestDialogFragment.DeleteGuestListener listener)
    {
        // Replaces the previous listener; null silences every report.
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
     * Each dialog reports once: onConfirm from the confirm click, or onCancel from a cancel click
     * or a cancel of the dialog.
     */
    public interface DeleteGuestListener
    {
        void onConfirm(String token, String platform);
        
        void onCancel();
    }
}
