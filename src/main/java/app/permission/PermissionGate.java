/*
 * Holds the callback for one pending permission request and creates its single instance lazily on
 * first use.
 */
package app.permission;

import android.content.Context;

import com.priretor.taqki.PermissionActivity;

public class PermissionGate {
    private static PermissionGate instance;

    private PermissionCallback callback;

    private static PermissionGate getInstance() {
        if (instance == null) {
            instance = new PermissionGate();
        }
        return instance;
    }

    /**
     * The wrapped callback is stored before the activity starts. A new request replaces any
     * pending callback, which then gets no result.
     */
    public static void requestPermissions(Context context, PermissionCallback callback, String[] permissions) {
        getInstance().setWrappedCallback(callback);
        PermissionActivity.start(context, permissions);
    }

    /**
     * Returns the wrapped callback, or null before any request and after a result has been
     * delivered.
     */
    public static PermissionCallback getCallback() {
        return getInstance().callback;
    }

    static void clearCallback() {
        getInstance().setCallback(null);
    }

    private void setWrappedCallback(PermissionCallback callback) {
        this.setCallback(this.wrapCallback(callback));
    }

    // The wrapper clears the stored callback before delegating the result.
    private PermissionCallback wrapCallback(PermissionCallback callback) {
        return new PermissionCallbackWrapper(callback);
    }

    private void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

}
