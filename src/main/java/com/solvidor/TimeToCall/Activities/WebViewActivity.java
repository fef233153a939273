/*
 * Base screen that loads the URL a subclass supplies into a WebView built in code and added to
 * web_view_layout. When onError is called, it hides the page and shows dialog 1 with the
 * subclass's message and retry text. The isDestroyed flag, set in onDestroy, stops onError from
 * showing a dialog after the activity is gone.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.solvidor.TimeToCall.R;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

/**
 * A web view activity which provides mechanism to populate a web page with url from getUrl method
 */
public abstract class WebViewActivity extends Activity {

	protected WebView webView;
	ProgressBar progressBar;
	private boolean isDestroyed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_layout);
		progressBar = (ProgressBar) findViewById(R.id.web_view_progressbar);
		// This runs inside onCreate, so a subclass's getUrl is called before that subclass's own
		// onCreate code after super.onCreate. It must not rely on state set there.
		initWebView();
		((LinearLayout) findViewById(R.id.web_view_layout)).addView(webView);
	}

	protected void initWebView() {
		webView = new WebView(this);
		LoadingWebViewClient webViewClient = new LoadingWebViewClient(this);
		webView.setWebViewClient(webViewClient);
		// getUrl is called twice, once for the log and once for loading. A subclass whose result
		// varies between calls would log a different URL from the one it loads.
		Logger.getInstance().log(LogCategory.NETWORK, "WebViewActivity:setWebView loading url: " + getUrl());
		webView.loadUrl(getUrl());
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialogBuilder builder = null;
		// A builder is created for every id, so ids other than 1 return a dialog with nothing set
		// on it.
		builder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);

		switch (id) {
		case 1:
			builder.setBodyText(getErrorMessage());
			builder.setActionButton(getRetryButtonText(), new RetryClickListener(this));
			builder.setOnDismissListener(new ErrorDialogDismissListener(this));
			break;
		default:
			break;
		}
		return builder;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set after super.onDestroy, so an onError arriving later skips the dialog.
		isDestroyed = true;
		if (webView != null) {
			((LinearLayout) findViewById(R.id.web_view_layout)).removeView(webView);
			webView.destroy();
		}
	}

	public void onError() {
		Logger.getInstance().debug("WebViewActivity:onError mIsDestroyed=" + isDestroyed);
		if (!isDestroyed) {
			Logger.getInstance().debug("WebViewActivity:onError Showing Error dialog");
			webView.setVisibility(View.INVISIBLE);
			// Managed dialogs are created once per id, so getErrorMessage and getRetryButtonText
			// are read only on the first error.
			showDialog(1);
		}
	}

	/**
	 * @return The url to load
	 */
	protected abstract String getUrl();

	/**
	 * @return The error message for the error dialog in case of an error
	 */
	protected abstract String getErrorMessage();

	/**
	 * @return The retry button caption in case of an error
	 */
	protected abstract String getRetryButtonText();
}
