package com.solvidor.TimeToCall.Activities;

import android.content.Context;
import android.os.AsyncTask;

import com.solvidor.TimeToCall.ARS.model.ArsRequestType;
import com.solvidor.TimeToCall.ARS.model.CallFwdState;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.RoamingEnroller;
import com.solvidor.infrastructure.logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the stored call forwarding state to the server again. When it cannot be delivered, it is
 * marked to be resent on the next connectivity change.
 */
public class RoamingResendTask extends AsyncTask<Void, Void, Boolean>
{
	private final Context context;
	private final ArsRequestType type;

	public RoamingResendTask(Context context, ArsRequestType type)
	{
		this.context = context.getApplicationContext();
		this.type = type;
	}

	@Override
	protected Boolean doInBackground(Void... params)
	{
		Pref pref = Pref.getInstance();
		return sendCallForwardState(context, type, pref.getRoamingServiceStatus() == CallFwdState.ACTIVE, pref.getResendCallForwardBeUpdateTransactionId());
	}

	@Override
	protected void onPostExecute(Boolean sent)
	{
		Pref pref = Pref.getInstance();
		if (sent)
		{
			pref.resetResendCallForward();
		}
		else
		{
			pref.setShouldResendCallForwardBeUpdate(true);
		}
	}

	/**
	 * Tells the server whether call forwarding is on. On success the stored call forwarding flag
	 * follows the state sent.
	 */
	static boolean sendCallForwardState(Context context, ArsRequestType type, boolean active, String transactionId)
	{
		JSONObject answer = null;
		try
		{
			answer = RoamingEnroller.post(context, "resend",
				new JSONObject().put("type", type.name()).put("active", active).put("transactionId", transactionId));
		}
		catch (JSONException e)
		{
			Logger.getInstance().error("RoamingResendTask", e.getMessage());
		}
		if (answer != null)
		{
			Pref.getInstance().setCallForwardingIsOn(active);
		}
		return answer != null;
	}
}
