/*
 * Clears PermissionGate's stored callback before passing a grant or denial on, so each request's
 * callback is released after its first result.
 */
package app.permission;

class PermissionCallbackWrapper implements PermissionCallback {
    private PermissionCallback delegate;

    PermissionCallbackWrapper(PermissionCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onGranted() {
        PermissionGate.clearCallback();
        this.delegate.onGranted();
    }

    @Override
    public void onDenied() {
        PermissionGate.clearCallback();
        this.delegate.onDenied();
    }
}
