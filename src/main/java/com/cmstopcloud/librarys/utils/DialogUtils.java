/*
 * Builds two-button alert dialogs and reports each button press to an OnAlertDialogListener, along
 * with the dialog and the pressed button's view. getInstance makes a fresh helper on each call.
 * The helper holds only the context that builds the dialogs and reads the default button texts.
 */
package com.cmstopcloud.librarys.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class DialogUtils {
    private final Context context;

    private DialogUtils(Context context) {
        this.context = context;
    }

    public static DialogUtils getInstance(Context context) {
        return new DialogUtils(context);
    }

    public interface OnAlertDialogListener {
        void onPositiveClick(Dialog dialog, View view);

        void onNegativeClick(Dialog dialog, View view);
    }

    /**
     * An alert with two buttons; a null button text gives the system's OK or Cancel.
     */
    public Dialog createAlertDialog(String title, String message, String positive, String negative, final OnAlertDialogListener listener) {
        // A one-slot array lets the click listener, which is written before the dialog exists,
        // reach the dialog after create fills the slot; by the time a button is pressed, the slot
        // is set.
        final AlertDialog[] dialog = new AlertDialog[1];
        DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Only the two buttons share this listener, so any other value of which means the
                // negative button.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onPositiveClick(dialog[0], dialog[0].getButton(which));
                } else {
                    listener.onNegativeClick(dialog[0], dialog[0].getButton(which));
                }
            }
        };
        // Both buttons use the same listener. The dialog is created but not shown, so the caller
        // must call show on it.
        dialog[0] = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positive == null ? context.getString(android.R.string.ok) : positive, click)
                .setNegativeButton(negative == null ? context.getString(android.R.string.cancel) : negative, click).create();
        return dialog[0];
    }
}
