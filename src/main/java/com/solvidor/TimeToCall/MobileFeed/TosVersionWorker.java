/*
 * Fetches the terms of service version with a GET to the account server's 3/tosversion path. Only
 * a successful reply is stored in Pref, but every reply is passed on to the caller's listener. One
 * shared instance serves all callers, and each call builds a fresh request.
 */
package com.solvidor.TimeToCall.MobileFeed;

import android.content.Context;

import com.solvidor.TimeToCall.MobileFeed.response.TosVersionResponse;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.network.ServerConfig;
import com.solvidor.infrastructure.network.ServerUrl;

/** Asks the account server for the current terms of service version and keeps it in Pref. */
public class TosVersionWorker {

	private static final TosVersionWorker instance = new TosVersionWorker();

	public static TosVersionWorker getInstance() {
		return instance;
	}

	/** The reply goes to listener on the main thread. */
	public void requestTosVersion(Context context, final TosVersionListener listener) {
		new TosVersionRequest().executeAsync(new BaseRequest.Listener<TosVersionResponse>() {
			@Override
			public void onResponse(TosVersionResponse response) {
				// Only a 200 reply updates Pref; other codes leave the stored version as it was.
				if (response.getResponseCode() == HttpResponseCode.OK_200) {
					Pref.getInstance().setTosVersion(response.getVersion());
				}
				// The listener is told in every case, so it must check the response code itself
				// before using getVersion.
				listener.onTosVersionResponse(response);
			}
		});
	}

	private static class TosVersionRequest extends BaseRequest<TosVersionResponse> {

		TosVersionRequest() {
			super("TosVersionRequest", HttpMethod.GET);
			setRequestBaseURL(ServerConfig.getInstance().getUrl(ServerUrl.ARS_SERVER_URL) + "3/tosversion");
		}

		@Override
		protected TosVersionResponse createResponseObject() {
			return new TosVersionResponse();
		}
	}
}
