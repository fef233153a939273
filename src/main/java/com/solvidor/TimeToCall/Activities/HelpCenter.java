/*
 * Shows the help page by placing a HelpCenterContentView in the help_center layout and loading the
 * HELP_URL read from remote config. The title and the text passed for a failed load are localized.
 * Dialog id 0 gets a loading spinner.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.solvidor.TimeToCall.R;
import com.solvidor.components.ContentView;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;

public class HelpCenter extends SolvidorActivity {
	@Override
	protected void initContent(Bundle savedInstanceState){
		setContentView(R.layout.help_center);
		LocalizedStrings strings = AppStrings.getInstance();
		setTitle(strings.get("HELP_CENTER_TITLE"));
		
		LinearLayout webViewLayout = (LinearLayout)findViewById(R.id.help_center_layout);
		
		ContentView webView = new HelpCenterContentView(this, this.getApplicationContext(), false, strings.get("CMS_FAILED_LOADING"));
		// Index 0 puts the view before any children the layout already has.
		webViewLayout.addView(webView, 0);
		// A colour of 0 is fully transparent, so the layout's own background shows through.
		webView.setBackgroundColor(0);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		// If HELP_URL is absent from the settings, the empty default string is what gets passed to
		// load.
		String helpCenterURL = RemoteConfig.getInstance().getSettings().getString("HELP_URL","");
		webView.load(helpCenterURL);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialogBuilder builder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
		// Only id 0 is configured; any other id returns the builder with no spinner or message
		// set.
		switch (id) {
			case 0:
				builder.setSpinnerEnabled(true).setSpinnerImages(R.drawable.spinner_1, R.drawable.spinner_2).
				setMessageText(AppStrings.getInstance().get("LOADING_MESSAGE"));
				break;
		}
		return builder;
	}
}
