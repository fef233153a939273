package com.solvidor.components;

import android.app.Activity;
import android.content.Context;

import com.solvidor.ARS.WebUtils;

/**
 * A content view whose page address is checked before it loads: an address that does not answer
 * 200 goes to onLoadError with its response code instead.
 */
public class ExternalWebView extends ContentView {

	public ExternalWebView(Activity activity, Context context, boolean loadExternally, String errorMessage) {
		super(activity, context, loadExternally, errorMessage);
	}

	public void setLoadExternally(boolean loadExternally) {
		this.loadExternally = loadExternally;
	}

	public void loadPage(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int responseCode = WebUtils.getUrlResponseCode(url);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (responseCode == 200) {
							load(url);
						} else {
							onLoadError(responseCode, url);
						}
					}
				});
			}
		}).start();
	}
}
