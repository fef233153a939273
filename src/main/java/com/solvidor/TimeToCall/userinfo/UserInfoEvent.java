package com.solvidor.TimeToCall.userinfo;

/** What a UserInfoListener is told about. */
public enum UserInfoEvent {
	UserInfoFinished
}
