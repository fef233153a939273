/*
 * Posts the enroll request off the main thread and handles the answer on it. doInBackground builds
 * and posts the JSON body. onPostExecute either picks an error dialog, or stores the result and
 * moves on to call forwarding or the expiry notice.
 */
package com.solvidor.TimeToCall.Activities;

import android.os.AsyncTask;

import com.solvidor.TimeToCall.ARS.model.PendingState;
import com.solvidor.TimeToCall.ARS.model.RoamingAction;
import com.solvidor.TimeToCall.ARS.model.RoamingRegistrationResult;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.RoamingEnroller;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.NetworkState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activates or renews the roaming registration on the server. The registration it answers is
 * stored and the expiry alarms set; an activation then turns call forwarding on, a renewal shows
 * the new expiry date. A refused request shows dialog 2, an unreachable server dialog 1, or 14
 * without internet.
 */
final class EnrollRoamingTask extends AsyncTask<Void, Void, JSONObject>
{
	private final RoamingServiceRegistration activity;
	private final RoamingAction action;
	private final String imei;
	private final boolean reportType;
	private final String debug;

	EnrollRoamingTask(RoamingServiceRegistration activity, RoamingAction action, String imei, boolean reportType, String debug)
	{
		this.activity = activity;
		this.action = action;
		this.imei = imei;
		this.reportType = reportType;
		this.debug = debug;
	}

	@Override
	protected JSONObject doInBackground(Void... params)
	{
		try
		{
			return RoamingEnroller.post(activity, "enroll", new JSONObject()
				.put("action", action.name()).put("imei", imei).put("report", reportType).put("debug", debug));
		}
		catch (JSONException e)
		{
			// Only building the body throws here. Returning null makes onPostExecute treat it like
			// a request that got no answer.
			Logger.getInstance().error("EnrollRoamingTask", e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject json)
	{
		if (json == null)
		{
			// Connectivity is checked at this moment to choose between dialog 14 (offline) and
			// dialog 1 (online but no answer).
			activity.showDialog(NetworkState.isConnected(activity) ? 1 : 14);
			return;
		}
		RoamingRegistrationResult result = new RoamingRegistrationResult(json);
		if (result.requestStatus != PendingState.SUCCESS)
		{
			activity.showDialog(2);
			return;
		}
		Pref pref = Pref.getInstance();
		// The result and Pref go into RoamingServiceRegistration's static fields before the save
		// call that follows, which takes no arguments.
		RoamingServiceRegistration.registrationData = result;
		RoamingServiceRegistration.pref = pref;
		RoamingServiceRegistration.saveRoamingRegistrationData();
		pref.setRoamingRateCost(result.rateCost);
		pref.setRoamingServiceRegistrationStatus(true);
		RoamingServiceRegistration.enableExpirationAlarms(activity, true);
		RoamingServiceRegistration.updateRoamingSettingsOption(activity);
		// Only Activate chains into EnableCallFwdTask; any other action shows dialog 7.
		if (action == RoamingAction.Activate)
		{
			new EnableCallFwdTask(activity).execute();
		}
		else
		{
			// Removing dialog 7 first makes showDialog build it again, so it reflects the newly
			// stored registration.
			activity.removeDialog(7);
			activity.showDialog(7);
		}
	}
}
