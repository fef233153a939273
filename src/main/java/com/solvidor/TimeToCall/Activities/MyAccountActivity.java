/*
 * Shows the account's phone number, email and credit, and wires buttons for the number, credit,
 * earning credit and upgrading. The account manager singleton is cached in account. While the
 * screen is started, an observer is registered on it and a user-info refresh is requested, with
 * the credit button showing a placeholder until updateCredit writes the formatted value. The email
 * row and the upgrade button swap visibility depending on whether an email is set, both at
 * creation and after request 2 returns.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solvidor.TimeToCall.R;
import com.solvidor.account.AccountManager2;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.infrastructure.util.StringUtils;

public class MyAccountActivity extends SolvidorBaseActivity
{
	// ==============================================================================================
	// ==============================================================================================

	//  Properties
	//  ----------
	AccountManager2 account;

	private Button phoneButton;
	private Button emailButton;

	private Button creditButton;
	private Button earnCreditButton;

	private Button upgradeButton;

	private View emailLayout;

	// ==============================================================================================
	// ==============================================================================================

	//  Android Lifecycle
	//  -----------------

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_account);
		setTitle(R.string.my_account_title);

		account = AccountManager2.getInstance();

		emailLayout = findViewById(R.id.my_account_email_layout);

		phoneButton = (Button) findViewById(R.id.my_account_phone);
		phoneButton.setText(account.getPhoneNumber());
		phoneButton.setOnClickListener(new PhoneNumberClickListener(this));

		emailButton = (Button) findViewById(R.id.my_account_email);

		// The email button only displays the address; a null email hides the whole email row.
		emailButton.setClickable(false);
		if (account.getEmail() == null)
		{
			emailLayout.setVisibility(View.GONE);
		}
		else
		{
			emailButton.setText(account.getEmail());
		}

		creditButton = (Button) findViewById(R.id.my_account_credit);
		creditButton.setOnClickListener(new CreditClickListener(this));

		earnCreditButton = (Button) findViewById(R.id.my_account_earn_credit);
		earnCreditButton.setOnClickListener(new EarnCreditClickListener(this));

		upgradeButton = (Button) findViewById(R.id.my_upgrade_now);

		// Unlike the null check above, an empty email string also counts as none here, so an empty
		// email keeps the row visible with empty text and still shows the upgrade button.
		// INVISIBLE keeps the button's space in the layout, unlike GONE.
		if (StringUtils.isNullOrEmpty(account.getEmail()))
		{
			upgradeButton.setVisibility(View.VISIBLE);
			upgradeButton.setOnClickListener(new UpgradeClickListener(this));
		}
		else
		{
			upgradeButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Registration is paired with unregistering in onStop, so the observer only receives
		// changes while the screen is started.
		account.registerObserver(accountObserver);
		resetCreditDisplay();
		// The number is re-read on each start, not only in onCreate.
		phoneButton.setText(account.getPhoneNumber());
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		account.unregisterObserver(accountObserver);
	}

	private DataSetObserver accountObserver = new AccountDataObserver(this);

	// ==============================================================================================
	// ==============================================================================================

	//  Private Implementation
	//  ----------------------

	private void resetCreditDisplay()
	{
		// requestUserInfo does not set the text itself; the placeholder stays until updateCredit
		// is called.
		creditButton.setText("N/A");
		account.requestUserInfo();
	}

	final void updateCredit()
	{
		// Formats the manager's current credit with DebugUtils.formatCredit before showing it.
		final String credit = DebugUtils.formatCredit(account.getCredit());
		creditButton.setText(credit);
	}

	// ==============================================================================================
	// ==============================================================================================

	//  Event Handlers
	//  --------------

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Request 2 re-reads the email whatever the result code and toggles the row and upgrade
		// button as onCreate does, except that here an empty email also hides the row.
		switch(requestCode)
		{
			case 2:
				if(StringUtils.isNullOrEmpty(account.getEmail()))
				{
					emailLayout.setVisibility(View.GONE);
					upgradeButton.setVisibility(View.VISIBLE);
				}
				else
				{
					emailButton.setText(account.getEmail());
					emailLayout.setVisibility(View.VISIBLE);
					upgradeButton.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break; //  do nothing intentionally
		}
	}

	// ==============================================================================================
	// ==============================================================================================

	//  Dialogs
	//  -------

	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialogBuilder builder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
		switch(id)
		{
			// Id 10 is the only dialog; any other id gets an empty builder.
			case 10:
				builder.setMessageResource(R.string.error_change_number_on_roaming)
					.setPositiveButton(AppStrings.getString("SETUP_DIALOG_ROAMING_ENABLED_ACCEPT"), null).setCancelable(false);
				break;
			default:
				break; //  do nothing intentionally
		}
		return builder;
	}
}
