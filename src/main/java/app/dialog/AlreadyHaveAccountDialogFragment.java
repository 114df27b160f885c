/*
 * Shows a dialog whose message comes from the "text" argument. The close icon and the confirm
 * button both only dismiss it; neither reports anywhere. When the fragment starts, the window is
 * sized to 90% of the screen width with the height following the content. On destroy, the
 * fragment's view is removed from any parent still holding it, and clearViewCache runs once the
 * view is destroyed.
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

public final class AlreadyHaveAccountDialogFragment extends DialogFragment
{
    private HashMap viewCache;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_already_have_account, container, false);
        Bundle bundle = getArguments();
        // With no arguments or no "text" key this is null, and TextView shows null as empty text.
        CharSequence text = bundle != null ? bundle.getString("text") : null;
        // This view is not null-checked, so the layout has to contain it.
        TextView alertTextView = (TextView)view.findViewById(AppResources.ViewIds.errorAlertTextView);
        alertTextView.setText(text);
        ((ImageView)view.findViewById(AppResources.ViewIds.closeImageView)).setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View it)
            {
                // getDialog is null when the fragment is not being shown as a dialog, in which
                // case the click does nothing.
                Dialog dialog = AlreadyHaveAccountDialogFragment.this.getDialog();
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        ((Button)view.findViewById(AppResources.ViewIds.confirmButton)).setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View it)
            {
                // Confirm does exactly what close does: it dismisses the dialog and nothing else.
                Dialog dialog = AlreadyHaveAccountDialogFragment.this.getDialog();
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
        // Truncated to int, for example 1440 px wide gives 1296.
        int width = (int)(resources.getDisplayMetrics().widthPixels * 0.90D);
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            // The window may be null before it is attached, so the layout is only set when it
            // exists.
            if (window != null)
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        View view = getView();
        // The view is detached only if its parent is a ViewGroup. Otherwise nothing happens.
        ViewParent parent = (view != null) ? view.getParent() : null;
        ViewGroup parentView = (parent instanceof ViewGroup) ? (ViewGroup)parent : null;
        if (parentView != null)
            parentView.removeView(getView());
    }
    
    @Override
    public void onDismiss(DialogInterface dialog)
    {
        super.onDismiss(dialog);
        // Also dismisses the dialog object the callback was given, after the fragment's own
        // dismiss handling.
        if (dialog != null)
            dialog.dismiss();
    }
    
    public void clearViewCache()
    {
        // Null-safe, so calling it before the map exists is harmless.
        if (viewCache != null)
            viewCache.clear();
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Runs after the superclass has torn down the view.
        clearViewCache();
    }
}
