package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.os.AsyncTask;

import com.solvidor.TimeToCall.ARS.model.ArsRequestType;
import com.solvidor.TimeToCall.ARS.model.CallFwdState;
import com.solvidor.TimeToCall.Pref;

import java.util.UUID;

/**
 * Tells the server that call forwarding is turned on, then dials the activation code and shows
 * that it is on. An update the server did not get is resent on the next connectivity change.
 */
final class EnableCallFwdTask extends AsyncTask<Void, Void, Boolean>
{
	private final RoamingServiceRegistration activity;
	private final String transactionId = UUID.randomUUID().toString();

	EnableCallFwdTask(RoamingServiceRegistration activity)
	{
		this.activity = activity;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		Pref.getInstance().saveRoamingLastOperation(transactionId, true, false);
		return RoamingResendTask.sendCallForwardState(activity, ArsRequestType.Update, true, transactionId);
	}

	@Override
	protected void onPostExecute(Boolean sent)
	{
		if (!sent)
		{
			Pref.getInstance().saveResendCallForward(true, false, transactionId);
		}
		activity.applyCallForwarding(true);
		if (RoamingServiceRegistration.callFwdState == CallFwdState.ACTIVE)
		{
			activity.startActivity(new Intent(activity, RoamingServiceCongrats.class));
		}
	}
}
