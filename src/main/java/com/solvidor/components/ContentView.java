package com.solvidor.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web view for the app's content pages. While a page loads, the host activity's dialog 0 (its
 * loading dialog) shows; a page that fails to load is replaced by errorMessage. With
 * loadExternally set, links on the page open in the browser instead of in this view.
 */
public class ContentView extends WebView {
	protected final Activity activity;
	protected boolean loadExternally;
	private final String errorMessage;

	public ContentView(Activity activity, Context context, boolean loadExternally, String errorMessage) {
		super(context);
		this.activity = activity;
		this.loadExternally = loadExternally;
		this.errorMessage = errorMessage;
		setWebViewClient(new ContentViewClient());
	}

	public void load(String url) {
		loadUrl(url);
	}

	/**
	 * Called when a page fails; shows the error text in its place.
	 */
	protected void onLoadError(int errorCode, String failingUrl) {
		loadDataWithBaseURL(null, TextUtils.htmlEncode(errorMessage), "text/html", "utf-8", null);
	}

	private class ContentViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			activity.showDialog(0);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			activity.removeDialog(0);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			activity.removeDialog(0);
			onLoadError(errorCode, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (loadExternally) {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
			return false;
		}
	}
}
