/*
 * Reset-password screen. The user types an email, and the button, disabled at first and enabled by
 * ResetEmailTextWatcher, asks AccountManager2 to reset the password and shows a loading screen.
 * The result arrives as a broadcast registered in onStart and removed in onStop;
 * ResetPasswordResultHandler passes it back through the static bridge. The response becomes a
 * dialog, and only the success dialog's OK closes the screen.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.solvidor.TimeToCall.Activities.LoadingActivity;
import com.solvidor.TimeToCall.Activities.SolvidorBaseActivity;
import com.solvidor.TimeToCall.R;
import com.solvidor.account.AccountManager2;
import com.solvidor.account.response.SignInResponse;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;

public class ResetPasswordActivity extends SolvidorBaseActivity {

	EditText emailField;
	Button resetButton;
	/**
	 * Tracks whether the loading activity, started for a result, is open, so hideLoading finishes
	 * it only when it is shown.
	 */
	protected boolean isLoadingShown;

	private BroadcastReceiver resetReceiver;
	private ResetPasswordDialog currentDialog;

	/**
	 * Static bridge that lets other classes in the package call the private reset handler.
	 */
	static void onResetPasswordResponse(ResetPasswordActivity activity, SignInResponse error) {
		activity.onResetPasswordResponse(error);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.getInstance().info(LogCategory.ACCOUNT, "ResetPasswordActivity:onCreate() ");
		setContentView(R.layout.reset_password);

		if (savedInstanceState != null) {
			// Read under the key mIsLoadingActivityShown, defaulting to false, so a loading screen
			// opened before recreation can still be closed.
			isLoadingShown = savedInstanceState.getBoolean("mIsLoadingActivityShown", false);
		}
		emailField = (EditText) findViewById(R.id.reset_password_email);
		resetButton = (Button) findViewById(R.id.reset_password_next_btn);
		resetButton.setEnabled(false);
		resetButton.setOnClickListener(new ResetPasswordClickListener(this));
		emailField.addTextChangedListener(new ResetEmailTextWatcher(this));
		setActionBarTitle("Reset Password");
	}

	@Override
	protected void onStart() {
		// Any loading screen still marked as shown is closed whenever this screen starts again.
		hideLoading();
		Logger.getInstance().info(LogCategory.ACCOUNT, "ResetPasswordActivity:onStart() ");
		super.onStart();
		// Registered on each start and removed in onStop, so reset results reach only a started
		// screen.
		resetReceiver = BroadcastHelper.register(this, "com.solvidor.account.AccountManager.ressetPassword", new ResetPasswordResultHandler(this));

	}

	@Override
	protected void onStop() {
		Logger.getInstance().info(LogCategory.ACCOUNT, "ResetPasswordActivity:onStop() ");
		super.onStop();
		BroadcastHelper.unregister(this, resetReceiver);
	}

	private void onResetPasswordResponse(SignInResponse error) {
		Logger.getInstance().info(LogCategory.ACCOUNT, "ResetPasswordActivity:onResetPasswordResponse() the error " + error);
		hideLoading();
		// Starts as a failure with a generic message. Only NoError switches to the success type;
		// other known errors change only the text. For example, NetworkError shows the network
		// message with the failure type, so pressing OK keeps the screen open.
		ResetPasswordDialog dialog_type = ResetPasswordDialog.reset_password_failure;
		String message = getString(R.string.error_reset_password_failure);
		switch (error) {
		case NoError:
			dialog_type = ResetPasswordDialog.reset_password_success;
			message = getString(R.string.reset_password_success_dialog_msg);
			break;
		case InvalidEmailAddress:
			message = getString(R.string.error_invalid_email);
			break;
		case NetworkError:
			message = getString(R.string.error_network_problem);
			break;
		default:
			break;
		}
		showDialog2(dialog_type, message);
	}

	@Override
	protected void onErrorDialogOk() {
		Logger.getInstance().info(LogCategory.ACCOUNT, "ResetPasswordActivity:handleAlertPositiveBtn() mCurrentDialog:" + currentDialog);
		if (currentDialog != null) {
			switch (currentDialog) {
			case reset_password_success:
				finish();
				break;
			default:
				break;
			}
		}
	}

	private void showDialog2(ResetPasswordDialog dialogType, String message) {
		// Recorded before the dialog is shown, so onErrorDialogOk knows which dialog was
		// confirmed.
		currentDialog = dialogType;
		showErrorDialog(message);
	}

	protected void showLoading(String message) {
		hideLoading();
		LoadingActivity.showWithBackOption(this, message, false);
		isLoadingShown = true;
	}

	protected void hideLoading() {
		if (isLoadingShown) {
			// finishActivity(1) closes whatever this activity started with request code 1, here
			// the loading screen.
			finishActivity(1); // closes loading activity
			isLoadingShown = false;
		}
	}

	/** Asks the server to send a new password to the email typed. */
	static class ResetPasswordClickListener implements View.OnClickListener {

		private final ResetPasswordActivity activity;

		ResetPasswordClickListener(ResetPasswordActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The email is trimmed so that surrounding spaces are not sent; the loading screen is
			// shown after the request is issued.
			AccountManager2.getInstance().resetPassword(activity.emailField.getText().toString().trim());
			activity.showLoading(activity.getString(R.string.general_loading_message));
		}
	}

}
