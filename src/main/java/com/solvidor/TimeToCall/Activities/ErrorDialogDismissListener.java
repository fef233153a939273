package com.solvidor.TimeToCall.Activities;

import android.content.DialogInterface;
import android.view.View;

/**
 * The error dialog of a WebViewActivity closed without a retry (the page is still hidden): the
 * screen closes too.
 */
class ErrorDialogDismissListener implements DialogInterface.OnDismissListener {
	private final WebViewActivity activity;

	ErrorDialogDismissListener(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (activity.webView.getVisibility() != View.VISIBLE) {
			activity.finish();
		}
	}
}
