package com.solvidor.TimeToCall.Activities;

import android.content.Context;
import android.os.AsyncTask;

import com.solvidor.TimeToCall.ARS.model.RoamingEnrollmentStatus;
import com.solvidor.TimeToCall.ARS.model.RoamingRegistrationResult;
import com.solvidor.TimeToCall.ARS.model.RoamingRequest;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.RoamingEnroller;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the device's roaming request to the server and handles the roaming status it answers.
 * Nothing happens when the server cannot be reached.
 */
final class RequestRoamingTask extends AsyncTask<Void, Void, JSONObject>
{
	private final Context context;
	private final RoamingRequest request;

	RequestRoamingTask(Context context, RoamingRequest request)
	{
		this.context = context.getApplicationContext();
		this.request = request;
	}

	@Override
	protected JSONObject doInBackground(Void... params)
	{
		try
		{
			return RoamingEnroller.post(context, "request", request.toJson());
		}
		catch (JSONException e)
		{
			Logger.getInstance().error("RequestRoamingTask", e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject json)
	{
		if (json != null)
		{
			handleResult(context, new RoamingRegistrationResult(json));
		}
	}

	/**
	 * Stores the status, then shows the balance screen when a registered user has no balance or
	 * less than the low balance threshold in minutes.
	 */
	static void handleResult(Context context, RoamingRegistrationResult result)
	{
		Pref pref = Pref.getInstance();
		pref.setRoamingRateCost(result.rateCost);
		RoamingServiceRegistration.availableRoamingTime = result.availableMinutes;
		RoamingServiceRegistration.handleRoamingStatus(context, result);

		if (pref.getRoamingServiceRegistrationStatus())
		{
			int threshold = RemoteConfig.getInstance().getSettings().getInt("ROAMING_LOW_BALANCE_TIME_THRESHOLD", 2);
			if (result.enrollmentStatus == RoamingEnrollmentStatus.ROAMING_ENROLLMENT_ALLOWED_NO_BALANCE || result.availableMinutes == 0)
			{
				RoamingBalance.showNoBalance(context);
			}
			else if (result.availableMinutes > 0 && result.availableMinutes < threshold)
			{
				RoamingBalance.showLowBalance(context);
			}
		}
	}
}
