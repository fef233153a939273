/*
 * Handles the thank-you screen's button by reporting RESULT_OK to whichever screen started
 * UpgradeThankYouActivity and then closing it.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.view.View;

/** Closes the thank-you screen. */
class ThanksClickListener implements View.OnClickListener {

	private final UpgradeThankYouActivity activity;

	ThanksClickListener(UpgradeThankYouActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The result is set before finish so that it is delivered to the caller.
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
