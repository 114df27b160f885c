/*
 * Builds a two-button alert dialog whose buttons report clicks through Handler callbacks; the
 * dialog is returned unshown, so the caller must show it.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

public class DialogFactory {

    public static AlertDialog createDialog(Context context, String title, String message, String positiveText, String negativeText,
                                           final Handler.Callback positiveCallback, final Handler.Callback negativeCallback) {
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Not cancelable, so back presses and outside taps don't dismiss it; only the two buttons
        // close it.
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, positiveText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Callbacks get a null Message, and a null callback throws when its button is
                // tapped.
                positiveCallback.handleMessage(null);
            }
        });
        dialog.setButton(AlertDialog.BUTTON_NEGATIVE, negativeText, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                negativeCallback.handleMessage(null);
            }
        });

        return dialog;
    }
}
