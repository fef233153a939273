/*
 * Places a call to the number in the intent through CallLauncher, first showing a suggestion or
 * poor-coverage message when the launch mode asks for it; the call button there switches to Auto,
 * which places the call. CallStateListener records a placed call, which is saved so a recreated
 * activity hides both messages instead of calling again, and turns launcher errors into dialogs
 * whose ids are the error codes. The result for request code 1 is passed back unchanged and
 * finishes the activity, while back or cancel first cancels the launcher.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.telephony.CallLauncher;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorActivity;

public class CallInitActivity extends SolvidorActivity {

	private com.solvidor.TimeToCall.telephony.CallInitListener callListener = new CallStateListener(this);

	/**
	 * True once the launcher reports the call placed; saved so a recreated activity does not place
	 * it again.
	 */
	private boolean callPlaced;
	
	public static void launch(Activity context, String number, String displayName, CallMode mode, int requestCode) {
		Intent i = new Intent(context, CallInitActivity.class).
				putExtra("phoneNumber", number).
				putExtra("mode", mode.ordinal()).
				putExtra("display_name", displayName);
		// The caller receives this activity's result under requestCode.
		context.startActivityForResult(i, requestCode);
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.activity_call_init);
		// The mode travels as its ordinal; a missing extra falls back to Auto, which places the
		// call at once in showMode.
		CallMode mode = CallMode.values()[getIntent().getIntExtra("mode", CallMode.Auto.ordinal())];
		if (savedInstanceState != null && savedInstanceState.getBoolean("call_placed")) {
			callPlaced = true;
			findViewById(R.id.call_init_suggest_message_layout).setVisibility(View.GONE);
			findViewById(R.id.call_init_poor_coverage_message_layout).setVisibility(View.GONE);
			return;
		}
		showMode(mode);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("call_placed", callPlaced);
	}

	/**
	 * Both cancel buttons act as back, cancelling the launcher; both call buttons place the call
	 * by switching to Auto.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_init_btn_cancel2:
		case R.id.call_init_btn_cancel:
			onBackPressed();
			break;

		case R.id.call_init_btn_call2:
		case R.id.call_init_btn_call:
			showMode(CallMode.Auto);
			break;
		}
	}

	private String getPhoneNumber() {
		return getIntent().getStringExtra("phoneNumber");
	}

	private String getDisplayName() {
		return getIntent().getStringExtra("display_name");
	}

	/**
	 * Only Auto places a call; Suggest and PoorCoverage show their own message, and every mode
	 * hides the layouts it does not show.
	 */
	private void showMode(CallMode mode) {
		int suggestVisibility = View.GONE;
		int poorCoverage = View.GONE;
		switch (mode) {
		case Suggest:
			suggestVisibility = View.VISIBLE;
			break;

		case PoorCoverage:
			poorCoverage = View.VISIBLE;
			break;

		case Auto:
			// Request code 1 is the one onActivityResult handles.
			CallLauncher.placeCall(this, getPhoneNumber(), getDisplayName(), 1, callListener);
			break;
		}
		findViewById(R.id.call_init_suggest_message_layout).setVisibility(suggestVisibility);
		findViewById(R.id.call_init_poor_coverage_message_layout).setVisibility(poorCoverage);
	}

	@Override
	public void onBackPressed() {
		// Cancel runs on every back press, whether or not a call is pending.
		CallLauncher.cancel();
		super.onBackPressed();
	}

	// Pass the call result back as is
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled; other codes leave the activity open.
		switch (requestCode) {
		case 1:	
			setResult(resultCode);
			finish();
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialogBuilder b = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
		// Ids 1 and 2 get version messages and 3 to 5 share a general one; any other id gets a
		// dialog with no message.
		switch (id) {
		case 1:
			b.
			setMessage(getString(R.string.call_init_version_e164_error_message)).
			setPositiveButton(getString(R.string.call_init_error_btn), null);
			break;

		case 2:
			b.
			setMessage(getString(R.string.call_init_version_not_supported_error_message)).
			setPositiveButton(getString(R.string.call_init_error_btn), null);
			break;

		case 3:
			case 4:
			case 5:
				b.
				setMessage(getString(R.string.call_init_error_message)).
				setPositiveButton(getString(R.string.call_init_error_btn), null);
				break;
			}
			Dialog d = b;
			// Every dialog gets the same DismissListener, whatever its id.
			d.setOnDismissListener(new DismissListener(this));
			return d;
		}

	

	/**
	 * Shows the dialog of a call that could not be placed (its id is the CallLauncher error).
	 */
	static class CallStateListener implements com.solvidor.TimeToCall.telephony.CallInitListener {
		private final CallInitActivity activity;

		CallStateListener(CallInitActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCallPlaced() {
			activity.callPlaced = true;
		}

		@Override
		public void onError(int error) {
			// No dialog is shown once the activity is finishing, e.g. after back was pressed.
			if (!activity.isFinishing()) {
				activity.showDialog(error);
			}
		}
	}
}
