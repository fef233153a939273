package com.solvidor.TimeToCall.FTF.Activities;

/** The dialog PhoneNumberVerificationActivity shows. */
enum DialogType {
	get_pin_network_error,
	pin_account_locked,
	signup_hash_id_mismatch
}
