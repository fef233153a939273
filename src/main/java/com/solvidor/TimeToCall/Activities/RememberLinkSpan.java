package com.solvidor.TimeToCall.Activities;

import android.text.style.ClickableSpan;
import android.view.View;

/**
 * The "Wi-Fi" link of the reminder text: shows the data charges notice.
 */
final class RememberLinkSpan extends ClickableSpan
{
	private final RoamingServiceRegistration activity;

	RememberLinkSpan(RoamingServiceRegistration activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.showDialog(8);
	}
}
