/*
 * Shows a failure alert with a close icon and a retry button. Close only dismisses the dialog.
 * Retry reports to the listener, leaves the dialog open, and passes FACEBOOK when the stored
 * platform matches it and NONE otherwise. The platform comes from the "platform" argument, read at
 * the end of onCreateView. The window is sized to 90% of the screen width with the height
 * following the content.
 */
package app.dialog;

import android.app.Dialog;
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

import com.priretor.taqki.AppResources;
import com.priretor.taqki.R;

import java.util.HashMap;

import kotlin.text.StringsKt;
import api.AuthService.LoginPlatform;

public final class FailureAlertDialogFragment extends DialogFragment
{
    /**
     * Optional callback, set through setListener and null-checked before each use.
     */
    private FailureAlertDialogFragment.ApiErrorListener listener;
    /**
     * Filled from the "platform" argument in onCreateView and read only by the retry click.
     */
    private String platform;
    private HashMap viewCache;
    
    public final FailureAlertDialogFragment.ApiErrorListener getListener()
    {
        return this.listener;
    }
    
    public final String getPlatform()
    {
        return this.platform;
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_failure_alert, container, false);
        ((ImageView)view.findViewById(AppResources.ViewIds.closeImageView)).setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View it)
            {
                // Close never reaches the listener.
                Dialog dialog = FailureAlertDialogFragment.this.getDialog();
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        ((Button)view.findViewById(AppResources.ViewIds.retryButton)).setOnClickListener(new OnClickListener() {
            
            @Override
            public final void onClick(View it)
            {
                // Case-insensitive match. Any other platform, including a missing argument, is
                // reported as NONE.
                if(StringsKt.equals(FailureAlertDialogFragment.this.getPlatform(), LoginPlatform.FACEBOOK.getValue(), true))
                {
                    // Unlike close, retry does not dismiss the dialog here.
                    FailureAlertDialogFragment.ApiErrorListener apiErrorListener = FailureAlertDialogFragment.this.getListener();
                    if (apiErrorListener != null)
                        apiErrorListener.onApiError(LoginPlatform.FACEBOOK);
                }
                else
                {
                    FailureAlertDialogFragment.ApiErrorListener apiErrorListener = FailureAlertDialogFragment.this.getListener();
                    if (apiErrorListener != null)
                        apiErrorListener.onApiError(LoginPlatform.NONE);
                }
            }
        });
        Bundle bundle = getArguments();
        // This is set after the click listeners are attached, but a click can only happen once the
        // returned view is shown, so retry sees this value.
        platform = bundle != null ? bundle.getString("platform") : null;
        return view;
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        Dialog dialog = getDialog();
        Resources resources = getResources();
        // 90% of the screen width, for example 1080 px gives 972. The height follows the content.
        int width = (int)(resources.getDisplayMetrics().widthPixels * 0.90D);
        Window window = dialog.getWindow();
        // The layout is applied only when the window exists.
        if (window != null)
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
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
    
    public final void setListener(FailureAlertDialogFragment.ApiErrorListener listener)
    {
        // Replaces any earlier listener; null stops the retry reports.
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
     * The retry button is the only caller here, and it passes either FACEBOOK or NONE.
     */
    public interface ApiErrorListener
    {
        void onApiError(LoginPlatform platform);
    }
    
}
