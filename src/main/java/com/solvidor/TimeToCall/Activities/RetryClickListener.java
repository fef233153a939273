package com.solvidor.TimeToCall.Activities;

import android.view.View;

/**
 * Retry on the error dialog of a WebViewActivity: shows the page again and reloads its url.
 */
class RetryClickListener implements View.OnClickListener {
	private final WebViewActivity activity;

	RetryClickListener(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Made visible before the dialog closes, so the dismiss listener keeps the screen open.
		activity.webView.setVisibility(View.VISIBLE);
		activity.dismissDialog(1);
		activity.webView.loadUrl(activity.getUrl());
	}
}
