/*
 * Runs a runtime permission request in a short-lived activity and reports the outcome through the
 * callback held by PermissionGate. start passes the permission names in the PERMISSION extra.
 * onCreate reads them back, asks the system only if at least one is still denied, and otherwise
 * reports success at once. The result is reduced to a single granted or denied value, the callback
 * runs if one is set, and the activity finishes in every case.
 */
package com.priretor.taqki;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;

import app.permission.PermissionGate;

public class PermissionActivity extends Activity {

    /**
     * Returns without doing anything for a null or empty array, so no activity opens and no
     * callback fires.
     */
    public static void start(Context context, String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return;
        }

        Intent starter = new Intent(context, PermissionActivity.class);
        starter.putExtra("PERMISSION", permissions);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the window ignore touches while the activity exists.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);


        String[] permissionsList = getRequestedPermissions();
        // hasPermissions is true only for a non-null, non-empty list. A missing extra takes the
        // denied path and finishes the activity.
        if (hasPermissions(permissionsList)) {
            requestPermissions(checkPermissions(permissionsList), permissionsList);
        } else {
            notifyDenied();
        }
    }

    private String[] getRequestedPermissions() {
        return getIntent().getExtras() != null ? getIntent().getExtras().getStringArray("PERMISSION") : null;
    }

    private boolean hasPermissions(String[] permissionsList) {
        return permissionsList != null && permissionsList.length != 0;
    }

    private void requestPermissions(int checkResult, String[] permissionsList) {
        if (checkResult == PackageManager.PERMISSION_DENIED) {
            // onRequestPermissionsResult never checks request code 1001, so any result it receives
            // is handled as this request's result.
            ActivityCompat.requestPermissions(this, permissionsList, 1001);
        } else {
            notifyGranted();
        }
    }

    /**
     * Returns DENIED at the first denied permission. For example, [granted, denied, granted] stops
     * at the second entry.
     */
    private int checkPermissions(String[] permissionsList) {
        int checkResult = PackageManager.PERMISSION_GRANTED;
        for (String permission : permissionsList) {
            if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_DENIED) {
                checkResult = PackageManager.PERMISSION_DENIED;
                break;
            }
        }
        return checkResult;
    }

    private void notifyDenied() {
        if (PermissionGate.getCallback() != null) {
            PermissionGate.getCallback().onDenied();
        }
        finish();
    }

    private void notifyGranted() {
        if (PermissionGate.getCallback() != null) {
            PermissionGate.getCallback().onGranted();
        }
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handleGrantResult(getGrantResult(grantResults));
    }

    private void handleGrantResult(int grantResult) {
        if (grantResult == PackageManager.PERMISSION_GRANTED) {
            notifyGranted();
        } else {
            notifyDenied();
        }
    }

    /**
     * A single DENIED entry makes the whole result DENIED. An empty array yields GRANTED.
     */
    private int getGrantResult(int[] grantResults) {
        int grantResult = PackageManager.PERMISSION_GRANTED;

        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                grantResult = PackageManager.PERMISSION_DENIED;
                break;
            }
        }
        return grantResult;
    }
}
