package com.solvidor.TimeToCall.Activities;

import android.content.Context;

import com.solvidor.components.ExternalWebView;

/**
 * The roaming FAQ page: a page that is not found shows the learn more screen's dialog 2, any
 * other load error its dialog 1.
 */
final class FaqWebView extends ExternalWebView
{
	FaqWebView(RoamingLearnMore activity, Context context, boolean loadExternally, String errorMessage)
	{
		super(activity, context, loadExternally, errorMessage);
	}

	@Override
	protected void onLoadError(int errorCode, String failingUrl)
	{
		activity.showDialog(errorCode == 404 ? 2 : 1);
	}
}
