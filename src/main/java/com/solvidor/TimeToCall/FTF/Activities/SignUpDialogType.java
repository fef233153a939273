package com.solvidor.TimeToCall.FTF.Activities;

/** The question SignUpActivity's dialog asks. */
enum SignUpDialogType {
	account_confirmation,
	email_in_use,
	email_and_phone_in_use,
	phone_in_use
}
