/*
 * Shows an alert dialog with a message and an "Ok" button that only closes it, plus an optional
 * neutral button that closes the dialog and then calls back into the caller.
 */
package com.Pridanor.Private.Secret.Diary.theme;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

public class DialogHelper {
    /**
     * Callback fired only by the neutral button.
     */
    public interface ConfirmListener {
        void onConfirmed();
    }

    /**
     * The click handler is attached only when both listener and button text are non-null.
     */
    public static void show(Activity activity, String message, String buttonText, ConfirmListener listener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("Ok", null);
        if (listener != null && buttonText != null) {
            alertDialogBuilder.setNeutralButton(buttonText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Dismissed first, so the listener always runs after the dialog is closed.
                    dialog.dismiss();
                    listener.onConfirmed();
                }
            });
        }
        alertDialogBuilder.show();
    }
}
