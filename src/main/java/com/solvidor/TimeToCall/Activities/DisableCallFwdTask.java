package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.os.AsyncTask;

import com.solvidor.TimeToCall.ARS.model.ArsRequestType;
import com.solvidor.TimeToCall.ARS.model.CallFwdState;
import com.solvidor.TimeToCall.Pref;

import java.util.UUID;

/**
 * Tells the server that call forwarding is turned off, then dials the deactivation code and shows
 * that it is off. An update the server did not get is resent on the next connectivity change.
 */
final class DisableCallFwdTask extends AsyncTask<Void, Void, Boolean>
{
	private final RoamingServiceRegistration activity;
	private final String transactionId = UUID.randomUUID().toString();

	DisableCallFwdTask(RoamingServiceRegistration activity)
	{
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		Pref.getInstance().saveRoamingLastOperation(transactionId, false, false);
		return RoamingResendTask.sendCallForwardState(activity, ArsRequestType.Update, false, transactionId);
	}

	@Override
	protected void onPostExecute(Boolean sent)
	{
		if (!sent)
		{
			Pref.getInstance().saveResendCallForward(true, false, transactionId);
		}
		activity.stopCallForwarding(true);
		if (RoamingServiceRegistration.callFwdState == CallFwdState.INACTIVE)
		{
			activity.startActivity(new Intent(activity, RoamingServiceCongrats.class).setAction("CALL_FWD_DEACTIVATED"));
		}
	}
}
