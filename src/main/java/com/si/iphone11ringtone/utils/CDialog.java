/*
 * Shows and hides a spinner dialog held in one static field, so hideLoading only dismisses the
 * dialog shown most recently.
 */
package com.si.iphone11ringtone.utils;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A loading dialog that the user can't cancel; the task that shows it hides it.
 */
public class CDialog {

    private static Dialog dialog;

    public static void showLoading(Context context) {
        dialog = new Dialog(context);
        dialog.setContentView(new ProgressBar(context));
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hideLoading() {
        if (dialog != null) {
            dialog.dismiss();
            // Clearing the field makes a repeated hideLoading do nothing.
            dialog = null;
        }
    }
}
