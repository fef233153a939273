package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.b.a.b;
import com.solvidor.TimeToCall.R;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.localization.AppStrings;

/**
 * Manages Facebook authentication.<br>
 * Child classes implement the abstract method:<br>
 * - {@link FacebookManager#onFacebookReady()}
 *
 */
public abstract class FacebookManager extends SolvidorActivity {
	
	/**
	 * Permission names passed along with the credentials object in initContent.
	 */
	protected static final String[] publishPermissions = new String[] {
		"publish_stream"
	};
	
	protected b facebook;
	
	/**
	 * Memorize current Facebook auth data
	 * 
	 * @return True in case of success, False otherwise
	 */
	protected boolean saveCredentials() {
		// Credentials live in the private "facebook-credentials" preferences. commit writes
		// synchronously and its success is returned.
		SharedPreferences sp = getApplicationContext().getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("access_token", facebook.b());
		editor.putLong("expires_in", facebook.c());
		return editor.commit();
	}

	/**
	 * Restore previous Facebook auth data
	 * 
	 * @return True in case of success, False otherwise
	 */
	protected boolean restoreCredentials() {
	    SharedPreferences sp = getApplicationContext().getSharedPreferences("facebook-credentials", Context.MODE_PRIVATE);
	    // Missing entries fall back to a null token and a 0 expiry.
	    facebook.a(sp.getString("access_token", null));
	    facebook.a(sp.getLong("expires_in", 0));
	    return facebook.a();
	}
	
	@Override
	protected void initContent(Bundle savedInstanceState) {
		facebook = new b("YOUR_FACEBOOK_APP_ID");
		// Stored values are applied to the new object before the call below. The boolean result is
		// not used here.
		restoreCredentials();
		facebook.a(this, publishPermissions, -1,
				new FacebookAuthListener(this));
	}
	
	/**
	 * Show a toast with a message
	 * 
	 * @param message - the message
	 */
	protected void showToast(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Hook to implement in a child class
	 */
	protected abstract void onFacebookReady();
	
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialogBuilder builder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
		switch (id) {
			// Only id 1 has content. Other ids return an empty builder.
			case 1:
				builder.setMessage(AppStrings.getString("SHARE_ON_FACEBOOK_AUTH_FAILED"))
				.setPrimaryButton("OK", new FacebookAuthFailedListener(this));
				break;
			default:
				break;
		}
		return builder;
	}
}
