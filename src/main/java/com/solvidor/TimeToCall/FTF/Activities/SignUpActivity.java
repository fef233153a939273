/*
 * Signs up a user with an email, a password and its repeat, a phone number and an accepted terms
 * checkbox. The sign-up button is enabled only while all five inputs are filled. passwordsMatch
 * adds phone parsing to the base password check, and proceedAfterTos shows loading and asks
 * credentialsManager to verify. onCredentialsResult hides the loading screen and shows either an
 * error or a decision dialog. dialogType records which decision dialog is open, so that
 * onConfirmOk and onConfirmCancel can react to it. A confirmed account opens phone verification on
 * request code 1. Choosing to sign in from an in-use dialog ends this activity with result code 2.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.credentials.CredentialsEventType;
import com.solvidor.TimeToCall.credentials.CredentialsResult;
import com.solvidor.TimeToCall.verification.PhoneVerifier;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * Activity to sign up using all user and phone number credentials.
 * 
 */
public class SignUpActivity extends FTFCredentialsFormActivity{
	private TextView termsText ;
	private EditText phoneNumberField ;
	/**
	 * A field initializer, so it already exists when initViews hands it to PhoneInputHelper.
	 */
	private PhoneNumberFormattingTextWatcher phoneWatcher = new PhoneTextWatcher(this) ;
	
	/**
	 * Null until showDecisionDialog first sets it. Both confirm callbacks switch on it.
	 */
	private SignUpDialogType dialogType ;
	
	/**
	 * Created in initViews. It supplies both the emptiness check in onFormReady and the parsed
	 * number in passwordsMatch.
	 */
	protected PhoneInputHelper phoneFormatHelper;
		
	/**
	 * Helper method to start this activity.
	 * 
	 * @param activity Parent Activity.
	 * @param requestCode Request code for activity result.
	 */
	public static void start(Activity activity , int requestCode){
		Intent signUpIntent = new Intent(activity , SignUpActivity.class) ;
		activity.startActivityForResult(signUpIntent, requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// The phone field is prefilled only when the device reports a non-empty number.
		String phoneNumber = getDevicePhoneNumber();
		
		if(!StringUtils.isEmpty(phoneNumber))
			phoneNumberField.setText(phoneNumber);
	}
	
	@Override
	protected boolean passwordsMatch(){
		// The base password check runs first. Only after it passes is the phone number parsed and
		// stored in the inherited phoneNumber field. A null parse shows a format error and returns
		// false, which stops the sign-up.
		if(super.passwordsMatch()){
			this.phoneNumber = phoneFormatHelper.getPhoneNumber();
			if(this.phoneNumber == null){
				showErrorDialog(getString(R.string.error_invalid_phone_number_format));
				Logger.getInstance().info(LogCategory.ACCOUNT, "Error - invalid phone number");
			}
			else
				return true ;
		}
		return false ;
	}
	
	/** Sets up the clickable terms and privacy texts next to the TOS checkbox. */
	private void setupTermsText() {
		String text1 = getString(R.string.signup_accept_terms_text1);
		String text2 = getString(R.string.signup_accept_terms_text2);
		String text4 = " and ";
		String text5 = "Privacy Policy";

		// Create a new spannable with the terms strings
		SpannableStringBuilder spannable = new SpannableStringBuilder();	
		spannable.append(text1);
		spannable.append(text2);
		spannable.append(text4);
		spannable.append(text5);
		// Set the second text to be clickable
		int start = text1.length();
		int end = text1.length() + text2.length();
		spannable.setSpan(new TermsSpan(this) , start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	

		// This offset skips text1, text2 and " and ", which is 5 characters. With the numbers
		// above, the privacy span covers [31, 45), because "Privacy Policy" is 14 characters.
		start = text1.length() + text2.length() + text4.length();
		end = text1.length() + text2.length() + text4.length() + text5.length(); 
	
		
		spannable.setSpan(new PrivacySpan(this) , start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		termsText.setText(spannable);
		// Without this movement method, taps on the click spans in a TextView are not delivered to
		// them.
		termsText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public void onCredentialsResult(CredentialsEventType credentialsEvent, CredentialsResult result) 
	{
		// Only VerifyCredentialsFinished is handled here. The loading screen is hidden before any
		// result is shown, and all other events are ignored.
		switch(credentialsEvent)
		{
		case VerifyCredentialsFinished:
			hideLoading() ;
			switch(result)
			{
			case NoError:
				// The confirmation text shows both the email and the phone number about to be
				// used. Registering with PhoneVerifier lets this activity receive verification
				// callbacks from this point on.
				showDecisionDialog(SignUpDialogType.account_confirmation, getString(R.string.signup_confirm_dialog_message , credentials.getEmail() , credentials.getPhoneNumber().getNumber()));
				// start listening for pending verification callbacks
				PhoneVerifier.getInstance().register(this);
				break;
			// All three in-use results open decision dialogs that offer to sign in instead.
			// Format, network and client errors only show an error dialog.
			case EmailAndPhoneInUse:
				showDecisionDialog(SignUpDialogType.email_and_phone_in_use,getString(R.string.error_phone_number_and_email_in_use));
				break;
			case EmailInUse:
				showDecisionDialog(SignUpDialogType.email_in_use,getString(R.string.error_email_in_use));
				break;
			case PhoneNumberInUse:
				showDecisionDialog(SignUpDialogType.phone_in_use, getString(R.string.error_phone_number_in_use));
				break;
			case InvalidEmailAddress:
				showErrorDialog(getString(R.string.error_invalid_email_format)) ;
				break;
			case InvalidPassword:
				showErrorDialog(getString(R.string.error_invalid_password_format)) ;
				break;
			case InvalidEmailAndPassword:
				showErrorDialog(getString(R.string.error_invalid_email_password_format)) ;
				break;
			case NetworkError:
				showErrorDialog(getString(R.string.error_network_problem)) ;
				break;
			case ClientNotSupported:
				showErrorDialog(getString(R.string.error_client_not_supported)) ;
				break;			
			case alreadyVMUser:
				showErrorDialog(getString(R.string.error_already_vm_number)) ;
				break;
			default:
				showErrorDialog(getString(R.string.error_signup_general)) ;
			}
			break ;
		default:
		}
	}

	@Override
	protected void onFormReady() 
	{
		String email = emailField.getText().toString() ;
		String password = passwordField.getText().toString() ;
		String passwordRepeat = confirmPasswordField.getText().toString() ;

		// Only presence is checked at this stage. Email and password formats are judged later by
		// the verification result, and the phone number by passwordsMatch.
		boolean validEmail = !StringUtils.isEmpty(email) ;
		boolean validPassword = !StringUtils.isEmpty(password) ;
		boolean validRepeatPassword = !StringUtils.isEmpty(passwordRepeat) ;
		boolean validPhoneNumber = !phoneFormatHelper.isEmpty();
		boolean validTOS = tosCheckBox.isChecked();

		// All five conditions must hold. For example, a complete form with an unchecked terms box
		// keeps the button disabled.
		signUpButton.setEnabled(validEmail 
				&&	validPassword
				&&	validRepeatPassword
				&&	validPhoneNumber
				&& validTOS) ;
	}
	
	@Override
	protected void onConfirmOk() {
		switch (dialogType){
			case account_confirmation:
				// The result of this screen comes back to onActivityResult under request code 1.
				PhoneNumberVerificationActivity.start(this, credentials,1);
				break ;
			case email_in_use:
			case email_and_phone_in_use:
			case phone_in_use:
				super.onConfirmOk();
				break ;
			default:
				Logger.getInstance().error(LogCategory.ACCOUNT,"SignUpActivity:showDecisionDialog() - invalid dialog type: " + dialogType) ;
		}
	}

	@Override
	protected void onConfirmCancel() {
		switch (dialogType){
			case account_confirmation:
				super.onConfirmCancel();
				break ;
			case email_in_use:
			case email_and_phone_in_use:
			case phone_in_use:
				// The phone_in_use case returns a null email. The two email cases return the typed
				// email, so the caller can offer it for sign-in. Either way the result is code 2
				// with an "email in use" extra.
				String existingEmail = dialogType==SignUpDialogType.phone_in_use?null:emailField.getText().toString() ;
				Intent intent = new Intent() ;
				intent.putExtra("email in use", existingEmail) ;
				setResult(2, intent);
				finish(); 
				break ;
			default:
				Logger.getInstance().error(LogCategory.ACCOUNT,"SignUpActivity:showDecisionDialog() - invalid dialog type: " + dialogType) ;
		}
	}

	private void showDecisionDialog(SignUpDialogType type , String message){
		// dialogType is stored before the dialog shows because onConfirmOk and onConfirmCancel
		// branch on it when the user answers.
		dialogType = type ;
		switch(type){
		case account_confirmation:
			showOkCancelDialog(message );
			break ;
		case email_in_use:
		case phone_in_use:
		case email_and_phone_in_use:
			showConfirmDialog(message, getString(R.string.signup_dialog_login)) ;
			
			break ;
		default:
			Logger.getInstance().error(LogCategory.ACCOUNT,"SignUpActivity:showDecisionDialog() - invalid dialog type: " + dialogType) ;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		// Code 1 is the phone verification started from onConfirmOk, and an OK result there
		// completes sign-up. Code 3 is the terms of service screen, and an OK result there ticks
		// the checkbox.
		switch (requestCode) {
		case 1:
			if (resultCode==Activity.RESULT_OK)
			{
				setResult(Activity.RESULT_OK);
				finish() ;
			}
			break ;
		case 3:
			// result of Terms of service activity 
			if (resultCode==Activity.RESULT_OK)
			{
				tosCheckBox.setChecked(true) ;
			}
			break ;
		default:
			break ;
		}
	}
	
	@Override
	protected void proceedAfterTos() 
	{
		// The loading screen opens before verification starts. onCredentialsResult hides it when
		// VerifyCredentialsFinished arrives.
		showLoading(getString(R.string.signup_verifying_loading_message));
		credentialsManager.verify(credentials);
	}

	//inits

	@Override
	protected void initViews(){
		// The layout is set here, and every view the other methods use is bound in this method.
		setContentView(R.layout.signup) ;
		setActionBarTitle(getString(R.string.signup_title));
		
		termsText = ( TextView ) findViewById(R.id.signup_accept_terms_text);
		phoneNumberField = (EditText)findViewById(R.id.phone_number);
		
		phoneFormatHelper = new PhoneInputHelper(this, R.id.signup, R.id.signup_phone, phoneWatcher);

		emailField = (EditText)findViewById(R.id.signup_email);
		passwordField = (EditText)findViewById(R.id.signup_password);
		confirmPasswordField = (EditText)findViewById(R.id.signup_password_repeat);
		tosCheckBox = (CheckBox)findViewById(R.id.signup_accept_terms);
		
		// Must run after termsText is bound above, because setupTermsText writes the styled text
		// into it.
		setupTermsText() ;
		
		signUpButton = (Button)findViewById(R.id.signup_next_btn);	
	}

}
