/*
 * A text span that, when tapped, reads the patents URL from the string resources and starts an
 * ACTION_VIEW intent from the Activity it was built with.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.style.ClickableSpan;
import android.view.View;

import com.solvidor.TimeToCall.R;

/**
 * The tappable patents URL: opens it in the browser.
 */
class PatentLinkSpan extends ClickableSpan {
	private final Activity activity;

	PatentLinkSpan(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View widget) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.solvidor_patents_url))));
	}
}
