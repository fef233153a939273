package com.solvidor.TimeToCall;

import android.content.Context;

import com.solvidor.ARS.WebUtils;
import com.solvidor.TimeToCall.Activities.RoamingServiceRegistration;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.ConfigKey;
import com.solvidor.infrastructure.network.ConfigManager;
import com.solvidor.infrastructure.util.DebugUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Sends the roaming requests to the server, and while the account may enroll, refreshes its
 * roaming state from the server once an hour.
 */
public class RoamingEnroller
{
	private static final long REFRESH_INTERVAL_MILLIS = 3600000L;
	private static Timer timer;

	/**
	 * Does nothing while a refresh is already scheduled.
	 */
	public static synchronized void schedule(Context context)
	{
		if (timer == null)
		{
			final Context appContext = context.getApplicationContext();
			timer = new Timer("RoamingEnroller", true);
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					RoamingServiceRegistration.refreshRoamingAccount(appContext);
				}
			}, REFRESH_INTERVAL_MILLIS, REFRESH_INTERVAL_MILLIS);
		}
	}

	public static synchronized void cancel()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Posts body to the signed-in account's roaming request (request, enroll, status or resend) and
	 * returns the JSON answer, or null when signed out, when the server cannot be reached or when
	 * it answers an error. Call it off the main thread.
	 */
	public static JSONObject post(Context context, String request, JSONObject body)
	{
		AccountManager2 account = AccountManager2.getInstance();
		if (!account.isRegistered())
		{
			return null;
		}
		String url = ConfigManager.getInstance().getValue(ConfigKey.ARS_SERVER_URL) + "3/roaming/" + account.getAccountId() + "/" + request;
		HttpClient client = WebUtils.createHttpClient(context, false);
		try
		{
			HttpPost post = new HttpPost(url);
			post.setHeader(HTTP.CONTENT_TYPE, "application/json;charset=" + HTTP.UTF_8);
			post.setHeader("Authorization", account.getAuthToken());
			post.setEntity(new StringEntity(body.toString(), HTTP.UTF_8));
			HttpResponse response = client.execute(post);
			String text = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			Logger.getInstance().logResponse("RoamingEnroller." + request, response.getStatusLine().getStatusCode(), text);
			return response.getStatusLine().getStatusCode() == 200 ? new JSONObject(text) : null;
		}
		catch (Exception e)
		{
			Logger.getInstance().logInfo("Exception in RoamingEnroller.post [%1$s] - %2$s", request, DebugUtils.getExceptionMessage(e));
			return null;
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}
	}
}
