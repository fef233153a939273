/*
 * Shows one contact's expanded view for rates. setupContent inflates the shared expanded-contact
 * layout and starts a LoadContactTask that holds this activity. onDestroy drops the contact,
 * dialog helper and listener references so none of them outlives the activity.
 */
package com.solvidor.TimeToCall.Activities;

import android.os.Bundle;

import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.calls.CallActionHandler;
import com.solvidor.TimeToCall.calls.DialogHelper;
import com.solvidor.components.SolvidorFragmentActivity;

public class RatesContactExpandedActivity extends SolvidorFragmentActivity
{	
	public ContactEntry contactList;
	DialogHelper dialogHelper;
	
	/**
	 * Built during field initialisation, so the listener exists before setupContent runs.
	 */
	CallActionHandler contactListener = new RatesContactListener(this);
	
	public RatesContactExpandedActivity()
	{
	}

	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.contacts_expanded_activity);
		
		new LoadContactTask(this).execute();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		contactList = null;
		dialogHelper = null;
		contactListener = null;
	}
}
