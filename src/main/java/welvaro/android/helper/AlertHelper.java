/*
 * Builds modal two-button confirmation dialogs whose button clicks go to listeners the caller
 * passes in.
 */
package welvaro.android.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class AlertHelper {

    /**
     * Shows a dialog that only its two buttons close: OK runs onConfirm, Cancel runs onCancel.
     */
    public static AlertDialog showConfirmDialog(Context context, String title, String message,
                                                DialogInterface.OnClickListener onConfirm,
                                                DialogInterface.OnClickListener onCancel) {
        // show() creates and displays the dialog in one call, so the caller gets an on-screen
        // dialog it can query or dismiss; a null listener leaves its button only closing the
        // dialog.
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, onConfirm)
                .setNegativeButton(android.R.string.cancel, onCancel)
                .show();
    }
}
