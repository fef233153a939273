package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.os.AsyncTask;

import com.solvidor.TimeToCall.ARS.model.CallFwdState;
import com.solvidor.TimeToCall.ARS.model.RoamingAction;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.RoamingEnroller;
import com.solvidor.infrastructure.logging.Logger;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ends the roaming registration on the server and on the device: the expiry alarms stop and the
 * deactivation code is dialled. When the server cannot be told, the deactivation is resent on the
 * next connectivity change and the failure screen shows.
 */
final class DeactivateRoamingTask extends AsyncTask<Void, Void, JSONObject>
{
	private final RoamingServiceRegistration activity;
	private final String transactionId = UUID.randomUUID().toString();

	DeactivateRoamingTask(RoamingServiceRegistration activity)
	{
		this.activity = activity;
	}

	@Override
	protected JSONObject doInBackground(Void... params)
	{
		Pref.getInstance().saveRoamingLastOperation(transactionId, false, true);
		try
		{
			return RoamingEnroller.post(activity, "enroll",
				new JSONObject().put("action", RoamingAction.Deactivate.name()).put("transactionId", transactionId));
		}
		catch (JSONException e)
		{
			Logger.getInstance().error("DeactivateRoamingTask", e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject json)
	{
		Pref pref = Pref.getInstance();
		RoamingServiceRegistration.cancelExpirationAlarms(activity);
		pref.setRoamingServiceRegistrationStatus(false);
		activity.stopCallForwarding(false);
		if (json == null)
		{
			pref.saveResendCallForward(true, true, transactionId);
			activity.startActivity(new Intent(activity, RoamingCFDeactivationUnsuccessful.class));
		}
		else
		{
			pref.setCallForwardingIsOn(false);
			RoamingServiceRegistration.updateRoamingSettingsOption(activity);
			if (RoamingServiceRegistration.callFwdState == CallFwdState.INACTIVE)
			{
				activity.startActivity(new Intent(activity, RoamingServiceCongrats.class).setAction("ROAMING_REGISTRATION_DEACTIVATED"));
			}
		}
	}
}
