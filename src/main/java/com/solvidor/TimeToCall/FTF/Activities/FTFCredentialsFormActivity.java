/*
 * Abstract base for the sign-up and sign-in form screens. onCreate calls the subclass's initViews
 * and then bindListeners, so initViews must assign every field that bindListeners touches. Each
 * onStart asks TosVersionWorker for the terms of service version, with this screen as listener;
 * the reply's code is stored and checkTosVersion runs. checkTosVersion acts only while
 * tosCheckPending is set: an OK_200 code calls the subclass's proceedAfterTos, and any other code
 * shows a general terms error. onStop clears both values, so a reply from an earlier start cannot
 * carry over.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solvidor.TimeToCall.MobileFeed.TosVersionListener;
import com.solvidor.TimeToCall.MobileFeed.TosVersionWorker;
import com.solvidor.TimeToCall.MobileFeed.response.TosVersionResponse;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.credentials.PhoneNumber;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;

/**
 * Base for activities providing email / password / confirm / terms of service inputs;
 * the terms of service version is checked through TosVersionWorker.
 */
public abstract class FTFCredentialsFormActivity extends WifoneFTFBaseActivity implements TosVersionListener {
	protected EditText emailField;
	protected EditText passwordField;
	protected EditText confirmPasswordField;
	protected CheckBox tosCheckBox;
	protected Button signUpButton;
	protected PhoneNumber phoneNumber;

	// +++++ TosVersionWorker helpers
	HttpResponseCode tosResponseCode;
	/** true if we are waiting for the tos version check */
	boolean tosCheckPending;

	/**
	 * One watcher instance is shared by all three text fields, so an edit in any of them triggers
	 * the same handling.
	 */
	protected TextWatcher textWatcher = new CredentialsTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		bindListeners();
	}


	/**
	 * Reads the SIM line number from the telephony service; Android returns null when the number
	 * is unavailable.
	 */
	protected String getDevicePhoneNumber(){
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getLine1Number();
	}


	protected abstract void initViews();

	protected abstract void onFormReady();
	/**
	 * init all UI listeners
	 */
	protected void bindListeners() {
		emailField.addTextChangedListener(textWatcher);
		passwordField.addTextChangedListener(textWatcher);
		confirmPasswordField.addTextChangedListener(textWatcher);
		tosCheckBox.setOnCheckedChangeListener(new TosCheckedChangeListener(this));
		signUpButton.setOnClickListener(new SignUpClickListener(this));
	}

	/**
	 * check password confirmPassword
	 * @return true iff passwords match
	 */
	protected boolean passwordsMatch() {
		// Compares the full raw text of both fields, so leading or trailing spaces count as a
		// difference; a mismatch also shows an error dialog and logs it before returning false.
		boolean res = false;
		if (!(passwordField.getText().toString().equals(confirmPasswordField.getText().toString()))) {
			showErrorDialog(getString(R.string.error_signup_password_dont_match));
			Logger.getInstance().info(LogCategory.ACCOUNT, "Error - passwords don't match");
		}
		else res = true;
		return res;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// get tos version
		TosVersionWorker.getInstance().requestTosVersion(this,this);
		Logger.getInstance().info(LogCategory.NETWORK,"onStart() - calling getTOSVerion");
	}
	
	@Override
	protected void onStop() {
		//reset fields in stop as well
		tosResponseCode = null;
		tosCheckPending = false;
		super.onStop();
	}

	

	// +++++ TosVersionWorker callbacks
	@Override
	public void onTosVersionResponse(TosVersionResponse response) {
		tosResponseCode = response.getResponseCode();
		Logger.getInstance().info(LogCategory.NETWORK, "onGetTOSVersionResponse() - response code is " + tosResponseCode);
		checkTosVersion();
	}

	protected void checkTosVersion() {
		// Example: code 200 while a check is pending proceeds. Code 500, or a check before any
		// reply (code still null), shows the error dialog. When nothing is pending, nothing
		// happens.
		if (tosResponseCode == HttpResponseCode.OK_200 && tosCheckPending) {
			Logger.getInstance().info(LogCategory.NETWORK, "client validation is ok, last call to getTosVersion returned successfuly - tos version is " + Pref.getInstance().getTosVersion());
			proceedAfterTos();
		} else if (tosCheckPending) {
			Logger.getInstance().error(LogCategory.NETWORK, "checkTOSVersionResponse() - response is: " + tosResponseCode + " ,showing general tos error dialog");
			showMessageDialog(getString(R.string.error_tos_version_general));
		}

	}

	/** proceed with sign up/sign in as tos is valid */
	protected abstract void proceedAfterTos();

}
