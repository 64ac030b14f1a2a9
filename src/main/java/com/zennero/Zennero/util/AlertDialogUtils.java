/*
 * Static helpers that show a dialog at once in the given context. show builds a support-library
 * AlertDialog with a single OK button. showProgress delegates to ProgressDialog.show and hands the
 * dialog back.
 */
package com.zennero.Zennero.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.zennero.Zennero.R;

/**
 * Plain dialogs shared by the screens: a message with one OK button, and a progress dialog that
 * the caller keeps and dismisses itself.
 */
public class AlertDialogUtils {

    /**
     * Shows the message with an OK button, which only closes the dialog.
     */
    public static void show(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // A null listener gives the button no action of its own beyond the dialog's usual
        // dismissal.
        builder.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a progress dialog and returns it, so the caller can dismiss it when its work ends. The
     * title may be null.
     */
    public static ProgressDialog showProgress(Context context, String title, String message, boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }
}
