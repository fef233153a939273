package com.solvidor.TimeToCall.ARS.model;

/**
 * Why a call forwarding state is sent to the server: the user changed it, a status check found
 * the server out of step, or an earlier update failed and is sent again.
 */
public enum ArsRequestType
{
	Update,
	Sync,
	Resend
}
