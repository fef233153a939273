package com.solvidor.TimeToCall.MobileFeed;

import com.solvidor.TimeToCall.MobileFeed.response.TosVersionResponse;

/** Told when a terms of service version request finishes. */
public interface TosVersionListener {
	void onTosVersionResponse(TosVersionResponse response);
}
