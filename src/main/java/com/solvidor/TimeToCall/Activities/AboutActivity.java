package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.session.SessionManager;
import com.solvidor.account.AccountManager2;
import com.solvidor.account.response.SignInResponse;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.infrastructure.broadcast.BroadcastHelper;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.push.PushRegistrar;
import com.solvidor.infrastructure.push.PushType;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * This is an activity class for generating an "about" screen 
 */
public class AboutActivity extends SolvidorBaseActivity {
	
	private LocalizedStrings strings;
	
	// The list of actions shown on the about screen.
	ListView aboutList;
	
	private BroadcastReceiver signoutReceiver;
	protected boolean signingOut;
	
	/**
	 * Static bridge that lets other classes in the package call the private sign-out handler.
	 */
	static void onSignoutResponse(AboutActivity activity, SignInResponse result) {
		activity.onSignoutResponse(result);
	}
	
	// This is a method for creating the UI displayed when this activity is rendered, such as the version name,
	// Sign Out, Rate us, Terms of service, and Privacy buttons.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
				
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.about);
		setTitle(R.string.about_screen_title);
        
		strings = AppStrings.getInstance();
		aboutList = (ListView)findViewById(R.id.about_list_view);
		
		TextView versionTv = (TextView) findViewById(R.id.version_text_view);
		versionTv.setText(getString(R.string.about_version_text) + Pref.getInstance().getAppVersionName());
		
		//make the patents link tappable
		TextView patentsTv = (TextView)findViewById(R.id.patent_link_text_view);
		String patText = getString(R.string.about_patent_text);
		String patUrl = getString(R.string.solvidor_patents_url);
		// Only the URL part is made tappable. For example, text of 10 chars and a URL of 20 chars
		// get a span over [10, 30).
		SpannableStringBuilder patBuilder = new SpannableStringBuilder();
		patBuilder.append(patText);
		patBuilder.append(patUrl);
		patBuilder.setSpan(new PatentLinkSpan(this), patText.length(), patText.length() + patUrl.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		patentsTv.setText(patBuilder);
		// Without LinkMovementMethod the span is drawn but taps on it are not delivered.
		patentsTv.setMovementMethod(LinkMovementMethod.getInstance());	
		
		//make the items show
		String[] items = {	getString(R.string.about_rate_us_button),
							getString(R.string.about_tos_button),
							getString(R.string.about_privacy_policy_button),
							getString(R.string.about_sign_out_button)
		};		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,	R.layout.about_list_cell,
				R.id.about_list_cell_text,
				items);
		aboutList.setAdapter(adapter);
		aboutList.setOnItemClickListener(new AboutItemClickListener(this));
	}
	
	@Override
	protected void onStart() {
		super.onStart();       
        // Registered in onStart and unregistered in onStop, so sign-out results arrive only while
        // the screen is visible.
        signoutReceiver = BroadcastHelper.register(this, "com.solvidor.account.AccountManager.signout", new SignoutReceiver(this));
	}
	
	/**
	 * Event handler for onStop() activity lifecycle event.
	 * Used to destroy our signout-broadcast receiver if needed.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Logger.getInstance().info("AboutActivity:onStop() - destroying mSignoutReceiver");
		BroadcastHelper.unregister(this, signoutReceiver);
	}	
		
	/**
	 * Called by user to perform logout.
	 */
	final void signOut() {
		AccountManager2.getInstance().signOut();
		// The loading screen is shown after the request starts; onSignoutResponse dismisses it on
		// every outcome.
		showLoading(strings.getString("SIGN_OUT_LOADING_MESSAGE"));
	}
	
	/**
	 * A call back method for onSignoutResponse
	 * @param result, this can be either a success operation indication or an error, which may indicate a reason for an unsuccessful signout 
	 */
	private void onSignoutResponse(SignInResponse result) {
		// On failure the loading screen must close before an error dialog is shown over it.
		if(result != SignInResponse.NoError){
			dismissLoading();
		}
		switch (result) {
		// On success the session is cleared before this screen finishes and the app restarts from
		// the splash screen.
		case NoError:
			SessionManager.getInstance().clear();
			dismissLoading();
			finish();
			Main.restartWithSplash(getApplicationContext(), true);
			break;
		case N11State:
			showDialog(4);
			break;
		case GeneralError:
			showDialog(3);
			break;
		case NetworkError:
			showDialog(2);
			break;
		case InvalidOpOnRoaming:
			showDialog(5);
			break;
		// An unrecognised result is logged and reported with the general error dialog (3).
		default:
			Logger.getInstance().error(LogCategory.ACCOUNT, "AboutActivity:onSignoutResponse()-  Signout finished with unknown error: " + result.toString());
			showDialog(3);
			break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialogBuilder builder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
		switch(id) {			
			case 2:
				builder
					.setMessage(getString(R.string.error_network_problem))
					.setPositiveButton(this.strings.getString("SETUP_DIALOG_ROAMING_ENABLED_ACCEPT"), null)
					.setCancelable(false);
				break;
			case 3:
				builder
					.setMessage(getString(R.string.error_signout_general))
					.setPositiveButton(this.strings.getString("SETUP_DIALOG_ROAMING_ENABLED_ACCEPT"), null)
					.setCancelable(false);
				break;			
			case 4:
				builder
					.setMessage(getString(R.string.error_sign_out_n11_state))
					.setPositiveButton(this.strings.getString("SETUP_DIALOG_ROAMING_ENABLED_ACCEPT"), null)
					.setCancelable(false);
				break;
			case 5:
				builder
					.setMessage(getString(R.string.error_signout_on_roaming))
					.setPositiveButton("OK", null, R.drawable.solvidor_button_orange)
					.setCancelable(false);
				break;
			case 6:
				// The confirmation text depends on whether a Wifone number is set. An empty number
				// selects the voicemail wording.
				String actionText = getString(R.string.about_signout_dialog_wifone);
				if(StringUtils.isEmpty(AccountManager2.getInstance().getWifoneNumber()))
					actionText = getString(R.string.about_signout_dialog_vm);
				builder
					.setMessage(actionText)
					.setPositiveButton(R.string.about_signout_dialog_ok, new SignoutOkListener(this))
					.setNegativeButton(R.string.about_signout_dialog_cancel, null)
					.setCancelable(false);
		}
		
		return builder;
		
	}
	@Override
	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog) {		
		switch (id) {
			case 6:
				// Runs each time the confirmation dialog is about to show, not only the first time
				// it is created.
				PushRegistrar.getInstance().update(PushType.C2dm);
				break;
		}
		super.onPrepareDialog(id, dialog);
	}
	
	
	/**
	 * Shows the loading screen.
	 */
	protected void showLoading(String msg) {
		// Any earlier loading screen is closed first, so at most one is open at a time.
		dismissLoading();
		LoadingActivity.showWithBackOption(this, msg, false);
		signingOut = true;	
	}
	
	/**
	 * Ends the "loading" screen if on was displayed before. 
	 */
	protected void dismissLoading() {
		// The signingOut flag makes this a no-op when no loading screen was opened, so calling it
		// twice is harmless.
		if (signingOut) {
			finishActivity(1);
			signingOut = false; 
		}
	}
}
