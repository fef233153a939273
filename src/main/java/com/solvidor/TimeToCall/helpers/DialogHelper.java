package com.solvidor.TimeToCall.helpers;

import android.app.Activity;

import com.solvidor.TimeToCall.R;
import com.solvidor.components.AlertDialogBuilder;

/**
 * Shared set-up of the message screens' waiting dialogs.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Shows the spinner beside the message; only the back key closes the dialog.
     */
    public static void setupDialog(Activity activity, AlertDialogBuilder builder) {
        builder.setSpinnerFrames(R.drawable.spinner_1, R.drawable.spinner_2).setIndeterminate(true);
        builder.setCanceledOnTouchOutside(false);
    }
}
