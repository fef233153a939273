package com.solvidor.TimeToCall.FTF.Activities;

import android.os.Bundle;

import com.solvidor.TimeToCall.Activities.LoadingActivity;
import com.solvidor.TimeToCall.Activities.SolvidorBaseActivity;
import com.solvidor.TimeToCall.credentials.Credentials;
import com.solvidor.TimeToCall.credentials.CredentialsEventType;
import com.solvidor.TimeToCall.credentials.CredentialsListener;
import com.solvidor.TimeToCall.credentials.CredentialsManager;
import com.solvidor.TimeToCall.credentials.CredentialsResult;

/**
 * Base of the sign up and phone verification screens: the credentials being worked on, the
 * results of CredentialsManager's requests (for as long as the screen exists, since the loading
 * screen may cover it), and the loading screen (LoadingActivity, request code 1).
 */
public abstract class WifoneFTFBaseActivity extends SolvidorBaseActivity implements CredentialsListener {

	protected Credentials credentials;
	protected CredentialsManager credentialsManager = CredentialsManager.getInstance();
	protected boolean isLoadingShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		credentialsManager.addListener(this);
	}

	@Override
	protected void onDestroy() {
		credentialsManager.removeListener(this);
		super.onDestroy();
	}

	@Override
	public void onCredentialsResult(CredentialsEventType eventType, CredentialsResult result) {
	}

	/** Shows the loading screen with message; back doesn't close it. */
	protected void showLoading(String message) {
		showLoadingWithFlag(message, false);
	}

	/** Shows the loading screen with message in place of any shown before. */
	protected void showLoadingWithFlag(String message, boolean backEnabled) {
		hideLoading();
		LoadingActivity.showWithBackOption(this, message, backEnabled);
		isLoadingShown = true;
	}

	protected void hideLoading() {
		if (isLoadingShown) {
			finishActivity(1);
			isLoadingShown = false;
		}
	}
}
