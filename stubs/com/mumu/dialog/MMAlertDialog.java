// Stand-in for the MMAlertDialog library (com.mumu.dialog), which can't be had here:
// a small working replacement that shows a plain android.app.AlertDialog.
package com.mumu.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public final class MMAlertDialog {

    private MMAlertDialog() {
    }

    /**
     * Shows a dialog with the given title and message; a button is added only when its text is not null
     * (negText on the left/negative side, posText on the right/positive side). A null listener just closes it.
     */
    public static AlertDialog showDialog(Context context, String title, String message,
                                         String negText, String posText, boolean cancelable,
                                         DialogInterface.OnClickListener negListener,
                                         DialogInterface.OnClickListener posListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable);
        if (negText != null) {
            builder.setNegativeButton(negText, negListener);
        }
        if (posText != null) {
            builder.setPositiveButton(posText, posListener);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }
}
