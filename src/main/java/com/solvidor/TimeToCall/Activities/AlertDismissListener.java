package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/**
 * Closing the alert dialog of SolvidorBaseActivity: finishes the screen, or starts the app anew
 * from the splash, when the showing call asked for it.
 */
class AlertDismissListener implements DialogInterface.OnDismissListener {
	private final SolvidorBaseActivity activity;
	private final Bundle args;

	AlertDismissListener(SolvidorBaseActivity activity, Bundle args) {
		this.activity = activity;
		this.args = args;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (args == null) {
			return;
		}
		if (args.getBoolean("restart_on_dismiss")) {
			activity.startActivity(new Intent(activity, SplashScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
			activity.finish();
		} else if (args.getBoolean("finish_on_dismiss")) {
			activity.finish();
		}
	}
}
