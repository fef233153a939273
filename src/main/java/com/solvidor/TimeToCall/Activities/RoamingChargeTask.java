package com.solvidor.TimeToCall.Activities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.view.View;

import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.logging.Logger;

/**
 * A roaming call answered over the mobile network may cost carrier data: the notice about it
 * stays only while the phone is on mobile data.
 */
class RoamingChargeTask extends AsyncTask<Void, Void, Boolean> {
	private final IncomingCall activity;
	private final String number;

	RoamingChargeTask(IncomingCall activity, String number) {
		this.activity = activity;
		this.number = number;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	@Override
	protected void onPostExecute(Boolean onMobileData) {
		Logger.getInstance().info("RoamingChargeTask: roaming call from %s, on mobile data=%b", number, onMobileData);
		View notice = activity.findViewById(R.id.rate_header_layout_carrier_charge_on_3g_msg);
		if (notice != null) {
			notice.setVisibility(onMobileData ? View.VISIBLE : View.GONE);
		}
	}
}
