/*
 * Collects an email, a password, its confirmation and terms acceptance to upgrade the current
 * user's account. The base form class supplies the field references, credentials and
 * credentialsManager; initViews binds them to this layout, and onFormReady enables the sign-up
 * button only when every field is filled and the terms box is checked. proceedAfterTos then moves
 * verificationState to user_verification and asks for confirmation, after which onConfirmOk calls
 * credentialsManager.verify. The UserUpgradeFinish result either finishes with RESULT_OK or shows
 * an error. A fraud result switches the state so that onConfirmCancel composes a support email.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.credentials.CredentialsEventType;
import com.solvidor.TimeToCall.credentials.CredentialsResult;
import com.solvidor.TimeToCall.verification.PhoneVerifier;
import com.solvidor.infrastructure.util.StringUtils;

public class UpgradeNowActivity extends FTFCredentialsFormActivity {

    /**
     * The caller gets this screen's result under requestCode. UpgradeOverviewActivity uses 1 and
     * opens the thank-you screen on RESULT_OK.
     */
    public static void start(Activity activity, int requestCode)
    {
        Intent intent = new Intent(activity, UpgradeNowActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onConfirmOk() {
        // OK only acts after proceedAfterTos has set user_verification. It then sends the
        // entered credentials for verification.
        if(verificationState == VerificationState.user_verification){
            // The loading dialog shown next stays up until onCredentialsResult calls hideLoading
            // for UserUpgradeFinish.
            credentialsManager.verify(credentials);
            showLoading(getString(R.string.upgrade_create_account_loading_message));
        }
    }

    @Override
    protected void onConfirmCancel() {
        // Cancel composes mail only after a FraudAccount result; in every other state it does
        // nothing. The mailto address and subject come from string resources, and the chooser lets
        // the user pick a mail app.
        if(verificationState == VerificationState.fraud_accout){
            Intent intent = new Intent (Intent.ACTION_SENDTO, Uri.fromParts("mailto", getString(R.string.user_upgrade_fraud_mail), null));
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.user_upgrade_fraud_mail_subject));
            startActivity(Intent.createChooser(intent, "Contact Support"));
        }
    }

    @Override
    public void onCredentialsResult(CredentialsEventType eventType, CredentialsResult result) {
        // Only UserUpgradeFinish events are handled. Any other event type is ignored and does not
        // call hideLoading.
        switch (eventType) {
            case UserUpgradeFinish:
                hideLoading();
                switch (result) {
                    case NoError:
                        // On success the phone verifier is told about the upgrade before RESULT_OK
                        // is set and the screen closes, handing control to the caller's
                        // onActivityResult.
                        PhoneVerifier.getInstance().onUpgradeFinished(UpgradeNowActivity.this);
                        setResult(Activity.RESULT_OK);
                        finish();
                        break;
                    case NetworkError:
                        showErrorDialog(getString(R.string.error_network_problem));
                        break;
                    case InvalidUser:
                        showErrorDialog(getString(R.string.error_user_upgrade_invalid_user));
                        break;
                    case AccountAlreadyUpdated:
                        showErrorDialog(getString(R.string.error_user_upgrade_account_already_exists));
                        break;
                    case EmailInUse:
                        showErrorDialog(getString(R.string.error_user_upgrade_email_in_use));
                        break;
                    case AccountLocked:
                        showErrorDialog(getString(R.string.error_user_upgrade_account_lock));
                        break;
                    case InvalidEmailAddress:
                        showErrorDialog(getString(R.string.error_invalid_email_format));
                        break;
                    case InvalidPassword:
                        showErrorDialog(getString(R.string.error_invalid_password_format));
                        break;
                    case FraudAccount:
                        // The state is set before the dialog so that onConfirmCancel knows to
                        // compose the email.
                        verificationState = VerificationState.fraud_accout;
                        showConfirmDialog(getString(R.string.error_user_fraud_account), "Email");
                        break;
                    // Any other CredentialsResult shows the generic sign-up error.
                    default:
                        showErrorDialog(getString(R.string.error_signup_general));
                        break;
                }
                break;
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Form state logic


    @Override
    protected void onFormReady() {
        // Only presence is checked here. Badly formed values come back later as
        // InvalidEmailAddress or InvalidPassword results, and signUpButton must already be bound
        // by initViews.
        if (!StringUtils.isEmpty(emailField.getText().toString()) &&
                !StringUtils.isEmpty(passwordField.getText().toString()) &&
                !StringUtils.isEmpty(confirmPasswordField.getText().toString()) &&
                tosCheckBox.isChecked()) {
            signUpButton.setEnabled(true);
        } else {
            signUpButton.setEnabled(false);
        }
    }

    // ///////////////////////////////////////////////////////////////////////////
    // TOS handling
    
    private void setupTermsLinks() {
        // Builds the terms text followed by " and Privacy Policy" with two clickable ranges.
        // Example: with tos1 of length 10 and tos2 of length 5, TermsSpan covers 10 to 15; adding
        // the 5-character " and " and the 14-character "Privacy Policy", PrivacySpan covers 20 to
        // 34. Exclusive-exclusive flags keep text inserted at either edge outside the spans.
        String tos1 = getString(R.string.signup_accept_terms_text1);
        String tos2 = getString(R.string.signup_accept_terms_text2);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        final String and = " and ";
        final String privacyPolicy = "Privacy Policy";
        ssb.append(tos1);
        ssb.append(tos2);
        ssb.append(and);
        ssb.append(privacyPolicy);

        ssb.setSpan(new TermsSpan(this), tos1.length(), tos1.length() + tos2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new PrivacySpan(this), tos1.length() + tos2.length() + and.length(), tos1.length() + tos2.length() + and.length() + privacyPolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTermsTextView.setText(ssb);
        // Without LinkMovementMethod the TextView does not pass taps on to clickable spans, so the
        // two links would render but not respond.
        mTermsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private TextView mTermsTextView;
    /**
     * Null until proceedAfterTos or a FraudAccount result sets it. Both confirm callbacks act only
     * on one specific value.
     */
    private VerificationState verificationState;

    // ///////////////////////////////////////////////////////////////////////////
    // Misc
    
    @Override
    protected void proceedAfterTos() {

        // Show confirmation
        verificationState = VerificationState.user_verification;
        // The confirmation text is formatted with the entered email. Confirming leads to
        // onConfirmOk and the verify call.
        showOkCancelDialog(getString(R.string.upgrade_confirmation_pop_up_text, credentials.getEmail()));
    }
    
    @Override
    protected void initViews() {

        // Set the properties of the view
        setContentView(R.layout.upgrade_details);
        setActionBarTitle(getString(R.string.upgrade_screen_action_bar_title));

        // Setup UI variable
        emailField = (EditText) findViewById(R.id.upgrade_email);
        passwordField = (EditText) findViewById(R.id.upgrade_password);
        confirmPasswordField = (EditText) findViewById(R.id.upgrade_password_repeat);
        tosCheckBox = (CheckBox) findViewById(R.id.upgrade_accept_terms);
        mTermsTextView = (TextView) findViewById(R.id.upgrade_accept_terms_text);

        // setupTermsLinks reads mTermsTextView, so it must run after that lookup.
        setupTermsLinks();

        // onFormReady enables and disables this button as the form changes.
        signUpButton = (Button) findViewById(R.id.upgrade_next_btn);
    }

}
