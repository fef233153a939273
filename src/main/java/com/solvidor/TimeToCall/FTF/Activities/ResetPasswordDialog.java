package com.solvidor.TimeToCall.FTF.Activities;

/** The result dialog ResetPasswordActivity shows. */
enum ResetPasswordDialog {
	reset_password_success,
	reset_password_failure
}
