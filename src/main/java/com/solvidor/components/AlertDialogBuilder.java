package com.solvidor.components;

import android.content.Context;

/**
 * The same dialog as ProgressDialogBuilder, under the name the message screens use.
 */
public class AlertDialogBuilder extends ProgressDialogBuilder {

    public AlertDialogBuilder(Context context, int theme) {
        super(context, theme);
    }
}
