/*
 * Signs a user in with an email and password. Next sends both fields to
 * AccountManager2.getInstance().signIn and opens a loading screen. The result comes back on a
 * broadcast receiver, which onStart registers and onStop unregisters. A NoError response ends the
 * activity with RESULT_OK. So does an account that is already registered when the activity starts,
 * or an OK result on request code 1. Any other response opens an error dialog, or a confirm dialog
 * whose cancel path opens a support email. isLoadingShown ties showLoading to hideLoading, so
 * hideLoading only closes a loading screen that was actually opened.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.solvidor.TimeToCall.Activities.LoadingActivity;
import com.solvidor.TimeToCall.Activities.SolvidorBaseActivity;
import com.solvidor.TimeToCall.R;
import com.solvidor.account.AccountManager2;
import com.solvidor.account.response.SignInResponse;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * Performs login operation
 * 
 */
public class SignInActivity extends SolvidorBaseActivity {
	/** Email text field. */
	EditText emailField;

    /** Password text field. */
	EditText passwordField;
    /** Next button to start sign in process. */
	Button nextButton;

    /** Used in order to know if the loading activity is shown. */
	protected  boolean isLoadingShown ;
	
	/**
	 * One watcher instance serves both the email and the password field. It gets a reference to
	 * this activity.
	 */
	private TextWatcher formTextWatcher =  new FormTextWatcher(this); 
	/**
	 * Assigned only in onStart, and only when the account is not yet registered. onStop passes
	 * whatever value it holds to BroadcastHelper.unregister.
	 */
	private BroadcastReceiver signInReceiver;
	private TextView resetPasswordView;

	/**
	 * Static bridge that lets other classes in the package call the private sign-in handler.
	 */
	static void onSignInResponse(SignInActivity activity, SignInResponse response) {
		activity.onSignInResponse(response);
	}
	
	
	/**
	 * Helper function to start this activity.
	 * 
	 * @param activity Parent Activity.
	 * @param requestCode Request code for activity result.
	 * @param emailAddress Mail address to fill by default.
	 */
	public static void start(Activity activity , int requestCode, String emailAddress){
		// The extra key "existing email" must match the key that onCreate reads. A null or empty
		// address adds no extra, so the email field starts blank.
		Intent signInIntent = new Intent(activity , SignInActivity.class) ;
		if(!StringUtils.isEmpty(emailAddress)){
			signInIntent.putExtra("existing email", emailAddress);
		}
		
		// The caller receives the result under its own requestCode, for example RESULT_OK after a
		// successful sign-in.
		activity.startActivityForResult(signInIntent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		setActionBarTitle(getString(R.string.login_title));
		setFinishOnBack(true);
		
		emailField = (EditText) findViewById(R.id.login_email);
		passwordField = (EditText) findViewById(R.id.login_password);
		resetPasswordView = (TextView) findViewById(R.id.login_reset_password_tv);
		nextButton = (Button) findViewById(R.id.login_next_btn);
		
		// The listeners are attached before the field is prefilled below, so filling in a passed
		// email also fires formTextWatcher.
		emailField.addTextChangedListener(formTextWatcher);
		passwordField.addTextChangedListener(formTextWatcher);
		resetPasswordView.setOnClickListener(new ResetPasswordClickListener(this));
		nextButton.setEnabled(false);
		nextButton.setOnClickListener(new NextButtonClickListener(this));		
		
		// This is the extra written by start(). The field is only filled when the value is
		// non-empty.
		String existingEmail = getIntent().getStringExtra("existing email");
		if(!StringUtils.isEmpty(existingEmail))
			emailField.setText(existingEmail);
	}	
		
	@Override
	protected void onStart() {
		super.onStart();
		Logger.getInstance().debug("SignInActivity:onStart() ") ;
		// This check runs on every start, including a return to this screen after registration has
		// already completed. In that case any loading screen is closed and the activity reports
		// RESULT_OK at once.
		if(AccountManager2.getInstance().isRegistered()){
			Logger.getInstance().debug("SignInActivity:onStart() - account is already registered");
			hideLoading();
			setResult(RESULT_OK);
			finish();
		}
		else{
			Logger.getInstance().info(LogCategory.ACCOUNT, "SignInActivity:onStart() registering to mSignInReceiver");
			// The receiver listens for the "com.solvidor.account.AccountManager.signIn" broadcast
			// and hands it to a listener that holds this activity.
			signInReceiver = BroadcastHelper.register(this, "com.solvidor.account.AccountManager.signIn", new SignInReceiverListener(this));
		}
	}

	@Override
	protected void onStop()
	{
		Logger.getInstance().info(LogCategory.ACCOUNT, "SignInActivity:onStop() - unregister mSignInReceiver");
		
		// Pairs with the registration in onStart. While the activity is stopped no sign-in
		// broadcast reaches it, and the isRegistered check on the next start covers a sign-in that
		// succeeded in the meantime.
		BroadcastHelper.unregister(this, signInReceiver);
		super.onStop();
	}
	
	/** Send user information to AccountManager for sign in. */
	final void onNextClicked(){
		Logger.getInstance().debug("SignInActivity:onNextButtonClicked() ") ;
		// The typed text is sent exactly as entered, without trimming. The loading screen opens
		// only after the request has been handed off.
		AccountManager2.getInstance().signIn(this, emailField.getText().toString(), passwordField.getText().toString()) ;
		showLoading(getString(R.string.login_verifying_loading_message)) ;
	}
	@Override
	protected void onConfirmCancel() {
		// Builds a mailto intent to the support address held in resources, with a preset subject.
		// A chooser lets the user pick the mail app.
		Intent sendTo =  new Intent(Intent.ACTION_SENDTO,
				Uri.fromParts("mailto", 
				getString(R.string.user_upgrade_fraud_mail), 
				null));
		sendTo.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.user_upgrade_fraud_mail_subject)) ;
		startActivity(Intent.createChooser(sendTo, "Contact Support"));
	}
	
	
	private void onSignInResponse(SignInResponse signInResponse){
		Logger.getInstance().info(LogCategory.ACCOUNT, "SignInActivity:onSignInResponse() ");
		// Only NoError closes the activity. FraudAccount gets a confirm dialog, and every other
		// value shows an error dialog and leaves the form open for another try. The default branch
		// covers any value not listed, such as a newly added response.
		switch(signInResponse){
		case NoError:
			setResult(Activity.RESULT_OK);
			finish() ;
			break ;
		case NetworkError:
			showErrorDialog( getString(R.string.error_network_problem)) ;
			break ;
		case InvalidLoginCredential:
			showErrorDialog( getString(R.string.error_login_invalid_credentials)) ;
			break ;
		case MaximumAllowedDeviceLoginReached:
			showErrorDialog( getString(R.string.error_login_max_allowed_devices)) ;
			break ;
		case AccountLocked:
			showErrorDialog( getString(R.string.error_login_account_locked)) ;
			break ;
		case PinValiadtionNeeded:
			showErrorDialog( getString(R.string.error_login_phone_validation_needed)) ;
			break ;
		case FraudAccount:
			// The second argument, "Email", is a button label.
			showConfirmDialog(getString(R.string.error_user_fraud_account),"Email") ;
			break ;
		case InvalidOpOnRoaming:
			showErrorDialog(getString( R.string.error_signin_on_roaming)) ;
			break;
		case AccountCancelled:
			showErrorDialog(getString( R.string.error_login_account_cancelled)) ;
			break;
		default:
			Logger.getInstance().info(LogCategory.ACCOUNT, "SignInActivity:onSignInResponse() - Signin Finished with unknown error: " + signInResponse) ;
			showErrorDialog( getString(R.string.error_login_general)) ;
			break;
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Request code 1 is the same code that hideLoading finishes, so an OK result on it is
		// handled like a successful sign-in.
		switch (requestCode) {
		case 1:
			// from loading activity
			if (resultCode == Activity.RESULT_OK) {
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}


	protected void showLoading(String name) 
	{
		// Closes any earlier loading screen first, so that no more than one stays open.
		hideLoading() ;
		LoadingActivity.showWithBackOption(this,name, false);
		isLoadingShown = true ;
	}
	protected void hideLoading() 
	{
		if (isLoadingShown)
		{
			// Finishes the activity this one started for result with request code 1. The flag
			// above keeps this call from being made when no loading screen was opened.
			finishActivity(1);
			isLoadingShown = false ;
		}
	}

	/** Opens the reset password screen. */
	static class ResetPasswordClickListener implements View.OnClickListener {

		/**
		 * The activity from which the reset password screen is started.
		 */
		private final SignInActivity activity;

		ResetPasswordClickListener(SignInActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, ResetPasswordActivity.class));
		}
	}
}
