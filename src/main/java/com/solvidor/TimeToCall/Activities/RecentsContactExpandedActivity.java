/*
 * Shows the expanded view of a recent call's contact. launch packs the call type, name, E.164
 * number, ID, date and two flags into intent extras. setupContent inflates the shared
 * expanded-contact layout, starts a LoadRecentsTask and hides the call-settings drawer.
 * onCreateDialog builds the invite-result dialog (0) and the tell-friends dialog (3), and hands
 * the two privacy dialogs to DialogHelper. After request 0 returns OK, dialog 0 is shown. paused,
 * selectedNumbers and the listeners are package-visible state that the helper objects built with
 * this activity can reach.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvidor.TimeToCall.MessageKeys;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.calls.CallActionHandler;
import com.solvidor.TimeToCall.calls.CallbackListener;
import com.solvidor.TimeToCall.calls.DialogHelper;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorFragmentActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.util.DeviceIdentity;
import com.solvidor.messaging.MissedCallType;

import java.util.HashSet;

public class RecentsContactExpandedActivity extends SolvidorFragmentActivity
{	
	LocalizedStrings resources;
	
	protected HashSet<String> selectedNumbers;
	
	/**
	 * True between onPause and onResume, and false before the first pause.
	 */
	boolean paused;

	CallActionHandler contactListener = new RecentsContactListener(this);
	CallbackListener callbackListener = new RecentsCallbackListener(this);

	private View.OnClickListener inviteClickListener = new InviteClickListener2(this);
	private View.OnClickListener cancelClickListener = new CancelClickListener(this);
	
	public RecentsContactExpandedActivity()
	{
	}
	
	public static void launch(
		Activity context,
		MissedCallType callType,
		String contactName,
		String contactE164,
		String contactSolvidorID,
		long callDate,
		boolean fromMessaging,
		boolean isMultiple)
	{
		Intent intent = new Intent(context, RecentsContactExpandedActivity.class);
		
		// A null call type leaves the "recentCallType" extra out entirely. Every other extra is
		// put even when its value is null.
		if (callType != null)
			intent.putExtra("recentCallType", callType.getType());
		intent.putExtra("contactName", contactName);
		intent.putExtra("contactE164", contactE164);
		intent.putExtra("contactSolvidorID", contactSolvidorID);
		intent.putExtra("recentsDate", callDate);
		intent.putExtra("fromMessaging", fromMessaging);
		intent.putExtra("multiple", isMultiple);

		context.startActivity(intent);
	}

	@Override
	protected void setupContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.contacts_expanded_activity);
		
		// Must be set before any dialog is created, because case 3 of onCreateDialog reads it.
		// Case 0 fetches its own strings instead.
		resources = AppStrings.getInstance();
		
		new LoadRecentsTask(this).execute();
		
		View drawer = findViewById(R.id.contacts_expanded_fragment_call_settings_drawer);
		// The drawer is looked up defensively and hidden when present, so this screen shows no
		// call settings.
		if (drawer != null)
			drawer.setVisibility(View.GONE);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialogBuilder dialog = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
		LocalizedStrings strings = AppStrings.getInstance();
		
		// An id with no matching case returns the builder unconfigured.
		switch (id)
		{
		case 0:
			dialog
				.setMessage(strings.get("MAIN_DIALOG_INVITE_RESULT_MESSAGE"))
				.setTitle(strings.get("MAIN_DIALOG_INVITE_RESULT_TITLE"), R.drawable.android_icon_check)
				.setCanceledOnTouchOutside(true);
			break;
			
		case 3:
			dialog
				.setMessage(resources.get("ACCOUNT_DIALOG_TELL_FRIENDS_MESSAGE"))
				.setPositiveButton(
					resources.get(MessageKeys.getTellFriendsKey()),
					inviteClickListener,
					R.drawable.solvidor_button_blue,
					DeviceIdentity.getDeviceId(this))
				.setNegativeButton(resources.get("ACCOUNT_DIALOG_TELL_FRIENDS_BUTTON_NEGATIVE"), cancelClickListener, R.drawable.solvidor_button_blue)
				.setCloseable(true);
			break;
			
		// Both privacy ids go to DialogHelper.configure, which receives the id to tell them apart.
		case DialogHelper.PRIVACY_CALL_DIALOG:
		case DialogHelper.PRIVACY_MESSAGE_DIALOG:
			DialogHelper.configure(this, id, dialog);
			break; 
		}
		
		return dialog;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode)
		{
		case 0:
			// Only request 0 with RESULT_OK shows the invite-result dialog. Every other code or
			// result is ignored.
			if (resultCode == RESULT_OK)
				showDialog(0);
			break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// References are cleared after super.onDestroy so the listeners and the data no longer
		// point back into a destroyed activity.
		selectedNumbers = null;
		
		contactListener = null;
		callbackListener = null;
		cancelClickListener = null;
		inviteClickListener = null;
		
		resources = null;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		paused = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		paused = false;
	}

	/**
	 * Declines the invite: the dialog is built afresh next time.
	 */
	static class CancelClickListener implements View.OnClickListener
	{
		private final RecentsContactExpandedActivity activity;

		CancelClickListener(RecentsContactExpandedActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			// removeDialog also dismisses dialog 3 if it is currently showing.
			activity.removeDialog(3);
		}
	}
}
