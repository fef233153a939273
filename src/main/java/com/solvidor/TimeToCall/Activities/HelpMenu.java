/*
 * Builds the help menu screen, where each entry is a TextView from the help_menu layout. The help
 * center, email support, terms of service and patent entries each get a localized label and one of
 * the click listeners held in fields. The email log and survey entries are looked up and hidden.
 * The listeners are created with this activity when the instance is constructed, before
 * initContent runs. onDestroy lets the base class tear down first, then drops most of the view,
 * listener and string references.
 */
package com.solvidor.TimeToCall.Activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;

public class HelpMenu extends SolvidorActivity {
	private TextView helpCenterButton;
	/**
	 * Created at construction, so the listener holds the activity before any view exists.
	 */
	private View.OnClickListener helpCenterClickListener = new HelpCenterClickListener(this);
	private TextView emailSupportButton;
	private View.OnClickListener emailSupportClickListener = new EmailSupportClickListener(this);
	private TextView emailLogButton;
	private View.OnClickListener emailLogClickListener = new EmailLogClickListener(this);
	private TextView surveyButton;
	private View.OnClickListener surveyClickListener = new SurveyClickListener(this);
	private TextView termsButton;
	private View.OnClickListener termsClickListener = new TermsClickListener(this);
	private TextView patentButton;
	private View.OnClickListener patentClickListener = new PatentClickListener(this);
	LocalizedStrings strings;
	
	@Override
	protected void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.help_menu);
		strings = AppStrings.getInstance();

		setTitle(strings.get("HELP_MENU_TITLE"));
		
		helpCenterButton = (TextView)findViewById(R.id.help_btn_help_center);	
		helpCenterButton.setText(strings.get("ACCOUNT_BUTTON_HELP_CENTER"));
		helpCenterButton.setOnClickListener(helpCenterClickListener);
		
		emailSupportButton = (TextView)findViewById(R.id.help_btn_email_support);	
		emailSupportButton.setText(strings.get("ACCOUNT_BUTTON_EMAIL_SUPPORT"));
		emailSupportButton.setOnClickListener(emailSupportClickListener);
			

		termsButton = (TextView)findViewById(R.id.help_btn_terms_of_service);	
		termsButton.setText(strings.get("ACCOUNT_BUTTON_TERMS_OF_SERVICE"));
		termsButton.setOnClickListener(termsClickListener);
		
		patentButton = (TextView)findViewById(R.id.help_btn_patent);
		patentButton.setText(strings.get("ACCOUNT_BUTTON_PATENT_LINK"));
		patentButton.setOnClickListener(patentClickListener);
		
		// These two get no text or listener because they are removed from view just below.
		emailLogButton = (TextView)findViewById(R.id.help_btn_email_log);
		surveyButton = (TextView)findViewById(R.id.help_btn_survey);
		
		// GONE, unlike INVISIBLE, also frees the space these entries would take in the layout.
		emailLogButton.setVisibility(View.GONE);
		surveyButton.setVisibility(View.GONE);

	}
	
	@Override	
	protected void onDestroy() {
		// Base teardown runs first; the fields are nulled only after it returns.
		super.onDestroy();
		
		helpCenterButton = null;
		helpCenterClickListener = null;
		
		emailSupportButton = null;
		emailSupportClickListener = null;
			
		emailLogButton = null;
		emailLogClickListener = null;

		termsButton = null;
		termsClickListener = null;
		
		strings = null;
	}
}
