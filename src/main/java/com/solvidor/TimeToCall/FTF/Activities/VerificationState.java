package com.solvidor.TimeToCall.FTF.Activities;

/** What UpgradeNowActivity's open dialog is about. */
enum VerificationState {
	user_verification,
	fraud_accout
}
