/*
 * Verifies a phone number with a PIN in three cases: sign-up (request code 1 with credentials), an
 * existing account's number (credentials with another code), or a changed number (only the
 * new_phone_number extra). On the first start it asks VerificationRequester for a PIN, registers
 * an SMS receiver and shows a waiting overlay, and each wait gets a 30-second timeout posted on
 * handler. A PIN, whether typed or caught from an SMS, goes through submitPin, which either signs
 * up or puts the PIN. onCredentialsResult turns each reply into a dialog; on success it sets
 * RESULT_OK and notifies PhoneVerifier before finishing. Decision dialogs let the user compose an
 * email prefilled with device details.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.credentials.Credentials;
import com.solvidor.TimeToCall.credentials.CredentialsEventType;
import com.solvidor.TimeToCall.credentials.CredentialsResult;
import com.solvidor.TimeToCall.credentials.PhoneNumber;
import com.solvidor.TimeToCall.telephony.SMS_PIN_Receiver;
import com.solvidor.TimeToCall.telephony.PinListener;
import com.solvidor.TimeToCall.validation.PinCodeValidator;
import com.solvidor.TimeToCall.verification.PhoneVerifier;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DebugUtils;

public class PhoneNumberVerificationActivity extends WifoneFTFBaseActivity {

	EditText pinField;

	PhoneNumber newPhoneNumber;
	boolean waitingForCall;
	/**
	 * A value of 1 means sign-up, where submitPin signs up instead of putting the PIN and
	 * requestPin gets false as its last argument; defaults to 0 when the extra is absent.
	 */
	int requestCode;

	private RelativeLayout callButton; // make layout clickable
	private Button nextButton;
	private SMS_PIN_Receiver smsReceiver = null;
	/**
	 * Created once per activity, so start and stop calls register and remove the same listener
	 * instance.
	 */
	private PhoneStateListener phoneStateListener = new VerificationPhoneStateListener(this);
	/**
	 * True only when the activity was not restored from saved state, so a recreation with saved
	 * state does not request another PIN.
	 */
	private boolean firstStart;
	/**
	 * Records which dialog is showing, so the shared OK and cancel callbacks know what to do. It
	 * is set only for the network-error dialog and the decision dialogs.
	 */
	private DialogType dialogType;
	private Context appContext;
	/**
	 * Recreated on every start; both 30-second timeouts are posted on it.
	 */
	private Handler handler;

	/**
	 * Static bridge that lets other classes in the package start the private wait for the PIN.
	 */
	static void waitForCall(PhoneNumberVerificationActivity activity, int messageId) {
		activity.waitForCall(messageId);
	}

	/**
	 * The request code is also put in the extras because the activity reads it back to choose
	 * between sign-up and putting the PIN.
	 */
	public static void start(Activity context, Credentials credentials, int requestCode) {
		Intent intent = new Intent(context, PhoneNumberVerificationActivity.class);
		intent.putExtra("credentials", credentials);
		intent.putExtra("requestCode", requestCode);

		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_number_verification);
		setActionBarTitle(getString(R.string.phone_verification_title));
		appContext = this.getApplicationContext();
		requestCode = getIntent().getIntExtra("requestCode", 0);
		credentials = (Credentials) getIntent().getSerializableExtra("credentials");
		newPhoneNumber = (PhoneNumber) getIntent().getSerializableExtra("new_phone_number");
		firstStart = savedInstanceState == null;
		pinField = (EditText) findViewById(R.id.verification_code_et);
		callButton = (RelativeLayout) findViewById(R.id.phone_verification_call_btn);
		nextButton = (Button) findViewById(R.id.phone_verification_next_btn);
		callButton.setOnClickListener(new VerificationCallClickListener(this));
		nextButton.setOnClickListener(new VerificationNextClickListener(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Must exist before startSmsListening and waitForCall run below, because both post their
		// timeouts on it.
		handler = new Handler();
	
		if (firstStart) {
			showLoading(getString(R.string.general_loading_message));
			if (credentials != null) {
				// The second argument is false in both calls. The third is false only for sign-up
				// (request code 1) and true on the other paths. If neither credentials nor a new
				// number is present, no PIN is requested, but the listeners still start.
				VerificationRequester.requestPin(credentials.getPhoneNumber(), false, requestCode != 1);
			} else if (newPhoneNumber != null) {
				VerificationRequester.requestPin(newPhoneNumber, false, true);
			}
			// Cleared before the listeners start, so a later onStart, such as returning from a
			// dialog screen, repeats none of this.
			firstStart = false;
			startSmsListening(new VerificationSmsPinListener(this));
			waitForCall(R.string.phone_verification_sms_loading_message);
		}
	}

	private void waitForCall(int messageId) {
		waitingForCall = true;
		// Shows the waiting overlay with the flag set; CallWaitTimeout runs 30000 ms (30 s) later.
		showLoadingWithFlag(getString(messageId), true);
		Runnable runnable = new CallWaitTimeout(this);
		handler.postDelayed(runnable, 30000L);
	}

	final void submitPin(final String pinText) {
		// SMS listening stops before validation, so even a malformed PIN ends automatic capture
		// and the next attempt has to be typed.
		stopSmsListening();
		if (!new PinCodeValidator().isValid(pinText)) {
			showErrorDialog(getString(R.string.error_invalid_pin_format));
		} else {
			// Sign-up sends the credentials with the PIN in one call. Otherwise the PIN is put for
			// the credentials' number or, failing that, for the new number. When both are null,
			// nothing is sent.
			if (requestCode == 1) {
				showLoading(getString(R.string.phone_verification_signing_up_loading_message));
				credentials.setPin(pinText);
				VerificationRequester.signUp(credentials);
			} else if (credentials != null) {
				VerificationRequester.putPin(credentials.getPhoneNumber(), pinText);
			} else if (newPhoneNumber != null) {
				VerificationRequester.putPin(newPhoneNumber, pinText);
			}
		}
	}

	@Override
	public void onCredentialsResult(CredentialsEventType what, CredentialsResult error) {
		switch (what) {
		case GetPinFinished:
			// On NoError the waiting overlay stays up because the user is still waiting for the
			// PIN; each failure hides it first.
			if (error != CredentialsResult.NoError) {
				hideLoading();
			}
			switch (error) {
			case NoError:
				break;
			case NetworkError:
				// Only this case records a dialog type that makes onErrorDialogOk close the
				// screen.
				dialogType = DialogType.get_pin_network_error;
				showErrorDialog(getString(R.string.error_network_problem));
				break;
			case E164ConversionFailed:
				showErrorDialog(getString(R.string.error_invalid_phone_number));
				break;
			case PhoneNumberInUse:
				showErrorDialog(getString(R.string.error_phone_number_in_use));
				break;
			case EmailInUse:
				showErrorDialog(getString(R.string.error_email_in_use));
				break;
			case DeviceLocked:
				showErrorDialog(getString(R.string.error_device_locked));
				break;
			case MaxUnvalidatedDeviceExceeded:
				// Uses a decision dialog instead of a plain error so that its cancel button can
				// open the email compose screen.
				showDecisionDialog(DialogType.pin_account_locked, getString(R.string.error_max_unvalidate_exceeded));
				break;
			default:
				showErrorDialog(getString(R.string.error_signup_general));
				break;
			}
			break;
		case SignupFinished:
		case PutPinFinished:
			hideLoading();
			switch (error) {
			case NoError:
				// The result is set before finish so the caller's onActivityResult sees RESULT_OK;
				// PhoneVerifier is notified in between.
				setResult(Activity.RESULT_OK);
				PhoneVerifier.getInstance().onVerified(this);
				finish();
				break;
			case NetworkError:
				showErrorDialog(getString(R.string.error_network_problem));
				break;
			case PhoneNumberInUse:
				showErrorDialog(getString(R.string.error_phone_number_in_use));
				break;
			case EmailInUse:
				showErrorDialog(getString(R.string.error_email_in_use));
				break;
			case DeviceLocked:
				showErrorDialog(getString(R.string.error_device_locked));
				break;
			case DeviceAlreadySignedUp:
				showErrorDialog(getString(R.string.error_device_already_signedup));
				break;
			case InvalidHashedEndPointID:
				// Pairs the device-locked message with a decision dialog, so the user can send the
				// device details by email.
				showDecisionDialog(DialogType.signup_hash_id_mismatch, getString(R.string.error_device_locked));
				break;
			case InvalidPin:
				showErrorDialog(getString(R.string.error_invalid_pin_code));
				break;
			default:
				showErrorDialog(getString(R.string.error_signup_general));
				break;
			}
			break;
		default:
			break;
		}
	}

	public void cancelVerification() {
		stopSmsListening();
		stopCallStateListening();
	}

	final void startCallStateListening() {
		// LISTEN_CALL_STATE delivers call state changes to phoneStateListener; LISTEN_NONE in
		// stopCallStateListening turns them off again.
		getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
	}

	final void stopCallStateListening() {
		getTelephonyManager().listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
	}

	private TelephonyManager getTelephonyManager() {
		return (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private void startSmsListening(PinListener listener) {
		stopSmsListening(); // Just to make sure we're using only one instance
								// of the receiver.
		smsReceiver = new SMS_PIN_Receiver(appContext, listener);
		// timeout sms listener
		Runnable r = new SmsWaitTimeout(this);
		// The timeout is posted again each time listening starts and fires 30 s after the receiver
		// is registered.
		handler.postDelayed(r, 30000L);

	}

	final void stopSmsListening() {
		// The null check turns repeated calls into no-ops once the receiver has been unregistered
		// and dropped.
		if (smsReceiver != null) {
			smsReceiver.unregister(appContext);
			smsReceiver = null;
		}
	}

	@Override
	public void onBackPressed() {
		Logger.getInstance().debug("PhoneNumberVerificationActivity:onBackPressed");
		// The SMS and call listeners are removed before the default back handling closes the
		// screen.
		cancelVerification();
		super.onBackPressed();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void showDecisionDialog(DialogType dialogType, String mesage) {
		// The type is stored first so onConfirmCancel can later pick the matching subject; an
		// unknown type only logs and shows no dialog.
		this.dialogType = dialogType;
		switch (dialogType) {
		case pin_account_locked:
		case signup_hash_id_mismatch:
			showConfirmDialog(mesage, getString(R.string.phone_verification_dialog_email));
			break;
		default:
			Logger.getInstance().error(LogCategory.ACCOUNT, "PhoneNumberVerificationActivity:showDecisionDialog() - invalid dialog type: " + dialogType);
			break;
		}
	}

	@Override
	protected void onConfirmCancel() {
		String content = getEmailBody();
		String subject = null;
		// The credentials' phone number fills the subject's placeholder; with an unknown dialog
		// type the subject stays null and no email is composed.
		String toEmail = credentials.getPhoneNumber().getNumber();
		switch (dialogType) {
		case pin_account_locked:
			subject = getString(R.string.phone_verification_email_subject_pin_5, toEmail);
			break;
		case signup_hash_id_mismatch:
			subject = getString(R.string.phone_verification_email_subject_signup_4, toEmail);
			break;
		default:
			Logger.getInstance().error(LogCategory.ACCOUNT, "PhoneNumberVerificationActivity:handleDecisionNegativeBtn() - invalid dialog type: " + dialogType);
			break;
		}
		if (subject != null) {
			// The chooser lets the user pick an app to send the mail to the address in the
			// phone_verification_email_address string.
			Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, content);
			emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.phone_verification_email_address) });
			emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(emailIntent, getString(R.string.phone_verification_email_chooser)));
		}
	}

	private String getEmailBody() {
		// The body placeholders receive, in order, the device model followed by " (android)", the
		// OS release, the app version and the phone number.
		return getString(R.string.phone_verification_email_body, (android.os.Build.MODEL + " (android)"), android.os.Build.VERSION.RELEASE, DebugUtils.getAppVersion(PhoneNumberVerificationActivity.this), credentials.getPhoneNumber().getNumber());
	}

	@Override
	protected void onErrorDialogOk() {
		if (dialogType != null) {
			switch (dialogType) {
			// dialog that just closes activity on ok
			case get_pin_network_error:
				this.finish();
				break;
			default:
				break;
			}
		}

	}
}
