package com.solvidor.TimeToCall.Activities;

import android.os.Bundle;

import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.network.ServerUrlProvider;
import com.solvidor.infrastructure.network.ServerUrlType;

/**
 * Terms of service screen that extends the WebViewActivity
 */
public class TermsOfServiceActivity extends WebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// super.onCreate already calls getUrl through initWebView, so getUrl runs before the title
		// is set and cannot rely on anything this method initialises.
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.tos_title));
	}

	/**
	 * Assumes the URL_TOS template, filled with the CMS server URL, has no query string, because
	 * the parameters are joined with "?". Example: a 1920 px display gives
	 * "...?height=1920&textColor=898989".
	 */
	@Override
	/**
	 * Builds the terms of service url and appends the current display height
	 */
	protected String getUrl() {
		// Get TOS base URL
		String tosUrl = AppStrings.getInstance().getStringWithParam("URL_TOS",
				ServerUrlProvider.getInstance().getUrl(ServerUrlType.CMS_SERVER_URL));

		// Appending device height and text colour to the URL
		tosUrl += "?height=" + getWindowManager().getDefaultDisplay().getHeight() + "&textColor=898989";

		return tosUrl;
	}

	@Override
	protected String getErrorMessage() {
		return AppStrings.getString("TERMS_OF_SERVICE_ERROR");
	}

	@Override
	protected String getRetryButtonText() {
		return AppStrings.getString("TERMS_OF_SERVICE_ERROR_ACCEPT");
	}

}
