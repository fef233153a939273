/*
 * Shows a roaming FAQ in an embedded web view. initContent inserts a FaqWebView at the top of the
 * layout container, makes its background transparent and turns off external loading. It then loads
 * the URL from the remote config, or a built-in default when the config has none. onCreateDialog
 * offers a plain loading dialog (0), a generic error (1), a not-found error (2) and a spinner
 * loading dialog (3), and each error dialog has its own accept listener that receives this
 * activity.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.components.ExternalWebView;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.network.ConfigManager;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;

public class RoamingLearnMore extends SolvidorActivity
{	
	private ExternalWebView faqView;
	
	@Override
	protected void initContent(Bundle savedInstanceState)
	{
		setContentView(R.layout.roaming_learn_more);
		
		LocalizedStrings resources = AppStrings.getInstance();
	    
	    LinearLayout l = (LinearLayout)findViewById(R.id.webView_faqs);
	    faqView = new FaqWebView(
	        this, getApplicationContext(), false, resources.get("ROAMING_ERROR"));
	    // Index 0 puts the FAQ view before any other children of the container.
	    l.addView(faqView,  0);
		// Colour 0 is fully transparent, so the layout's background shows through.
		faqView.setBackgroundColor(0);
		faqView.setLoadExternally(false);
		
		Pref.getInstance();
		// The configured value is used when present; otherwise the hard-coded default URL loads.
		String url = ConfigManager.getInstance().getConfig().getString("ROAMING_FAQ_URL", "http://faq.example/external/reachme-roaming-faq");
	    
	    faqView.loadPage(url);
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		ProgressDialogBuilder dialog = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
		LocalizedStrings resources = AppStrings.getInstance();

		switch (id)
		{
		case 0:
			dialog
				.setIndeterminate(true)
				.setMessage(resources.get("LOADING_MESSAGE"))
				.setCancelable(false);
			break;

		case 1:
			dialog
				.setMessage(resources.get("ROAMING_ERROR"))
				.setPositiveButton(resources.get("ROAMING_ERROR_ACCEPT"), new RoamingErrorAcceptListener(this))
				.setCancelable(false);
			break;

		case 2:
			dialog
				.setMessage(resources.get("ROAMING_ERROR_404"))
				.setPositiveButton(resources.get("ROAMING_ERROR_404_ACCEPT"), new Roaming404AcceptListener(this))
				.setCancelable(false);
			break;

		case 3:
			dialog
				.setIndeterminate(true)
				.setSpinnerFrames(R.drawable.spinner_1, R.drawable.spinner_2)
				.setMessage(resources.get("LOADING_MESSAGE"));
			// Unlike dialog 0, this one uses animated spinner frames and never sets cancelable, so
			// it keeps the builder's default.
			break;
		}
		return dialog;
	}
}
