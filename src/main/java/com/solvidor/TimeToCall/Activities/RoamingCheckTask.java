/*
 * Posts an enroll request with the Deactivate action and the stored transaction id in the
 * background, then on the main thread either sets the resend flag after a failure or clears the
 * resend state and handles the returned status through RequestRoamingTask.handleResult.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Context;
import android.os.AsyncTask;

import com.solvidor.TimeToCall.ARS.model.RoamingAction;
import com.solvidor.TimeToCall.ARS.model.RoamingRegistrationResult;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.RoamingEnroller;
import com.solvidor.infrastructure.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a deactivation that could not reach the server again and handles the roaming status it
 * answers. When it fails again, it stays marked to be resent.
 */
public class RoamingCheckTask extends AsyncTask<Void, Void, JSONObject>
{
	private final Context context;

	public RoamingCheckTask(Context context)
	{
		this.context = context.getApplicationContext();
	}

	@Override
	protected JSONObject doInBackground(Void... params)
	{
		try
		{
			// The transaction id is read when the request is sent, so it has to be stored before
			// the task runs.
			return RoamingEnroller.post(context, "enroll", new JSONObject()
				.put("action", RoamingAction.Deactivate.name())
				.put("transactionId", Pref.getInstance().getResendCallForwardBeUpdateTransactionId()));
		}
		catch (JSONException e)
		{
			Logger.getInstance().error("RoamingCheckTask", e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(JSONObject json)
	{
		// Null here includes the JSONException path above.
		if (json == null)
		{
			Pref.getInstance().setShouldResendCallForwardBeUpdate(true);
		}
		else
		{
			// The resend state is cleared before the status is handled, so it is already gone when
			// handleResult shows a balance screen.
			Pref.getInstance().resetResendCallForward();
			RequestRoamingTask.handleResult(context, new RoamingRegistrationResult(json));
		}
	}
}
