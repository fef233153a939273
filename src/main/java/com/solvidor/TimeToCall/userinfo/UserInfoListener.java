package com.solvidor.TimeToCall.userinfo;

/** Told when a user info request finishes. */
public interface UserInfoListener {
	void onNotify(UserInfoEvent userInfoEvent, UserInfoError errorType);
}
