package com.solvidor.TimeToCall.userinfo;

/** Outcome of a user info request. */
public enum UserInfoError {
	NoError,
	NetworkError,
	GeneralError
}
