/*
 * Welcome screen with sign-up, sign-in and QA buttons; their click handling lives in separate
 * listener classes. When the sign-up flow (request 1) or the sign-in flow (request 2) returns
 * RESULT_OK, this screen passes RESULT_OK to its own caller and closes. A static flag set
 * elsewhere makes the next onCreate go straight to sign-in with the account's stored email.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.solvidor.TimeToCall.Activities.SolvidorBaseActivity;
import com.solvidor.TimeToCall.R;
import com.solvidor.account.AccountManager2;

/** "welcome/overview"  wifone specific activity */
public class OverviewWifoneActivity extends SolvidorBaseActivity {
	
	/** when set, the next onCreate opens sign in automatically */
	public static boolean shouldAutoSignIn = false;
	
	/**
	 * Started for a result so that the launching screen learns when the user has finished signing
	 * in or up.
	 */
	public static void launch(Activity currentActivity, int requestCode) {
		Intent i = new Intent(currentActivity, OverviewWifoneActivity.class);
		currentActivity.startActivityForResult(i, requestCode);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.overview_wifone);
		actionBar.hide();
		Button btn_signup = (Button) findViewById(R.id.overview_sign_up_btn);
		Button btn_signin = (Button) findViewById(R.id.overview_sign_in_btn);
		Button btn_qa = (Button) findViewById(R.id.overview_qa_btn);

		btn_signup.setOnClickListener(new OverviewSignUpClickListener(this));
		
		btn_signin.setOnClickListener(new OverviewSignInClickListener(this));
		
		btn_qa.setOnClickListener(new OverviewQaClickListener(this));
		
		if (shouldAutoSignIn) {
			// The flag is cleared before it is used, so the automatic sign-in happens once rather
			// than on every recreation.
			shouldAutoSignIn = false;
			SignInActivity.start(this, 2, AccountManager2.getInstance().getEmail());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Result code 2 from sign-up carries an email in the "email in use" extra; that email
			// is passed on to sign-in, which reports back under request 2.
			if (resultCode == 2) {
				String email = data.getStringExtra("email in use");
				SignInActivity.start(OverviewWifoneActivity.this, 2, email);
			}
			// falls through: a successful sign up also closes this screen
		case 2:
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			} 
			break;
		default:
			break;
		}
	}

}
