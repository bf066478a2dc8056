/*
 * Wraps an AlertDialog.Builder set up with a title, a message and two buttons, where each button
 * dismisses the dialog and then calls an abstract hook. A subclass supplies both hooks, and
 * running the instance as a Runnable shows the dialog.
 */
package com.mivivik.retailpay.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class ChooseDialog implements Runnable {
    private AlertDialog.Builder alert;

    public abstract void onButtonPositiveClick();

    public abstract void onButtonNegativeClick();

    @Override
    public void run() {
        // Builder.show() creates a fresh dialog on each call, so running one instance twice shows
        // two dialogs.
        alert.show();
    }

    /**
     * Only configures the builder; nothing appears until run() is called.
     */
    public ChooseDialog(Context c, int titleId, String message, int buttonPositiveTextId, int buttonNegativeTextId) {
        alert = new AlertDialog.Builder(c);
        alert.setTitle(titleId);
        alert.setMessage(message);
        alert.setPositiveButton(buttonPositiveTextId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                onButtonPositiveClick();
            }
        });
        alert.setNegativeButton(buttonNegativeTextId, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                onButtonNegativeClick();
            }
        });
    }
}
