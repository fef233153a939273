/*
 * Opens the credit store through Market.startMarket from MyAccountActivity on click.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.View;

/** Opens the credit store. */
class CreditClickListener implements View.OnClickListener {

	private final MyAccountActivity activity;

	CreditClickListener(MyAccountActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Market.startMarket(activity, null, 1);
	}
}
