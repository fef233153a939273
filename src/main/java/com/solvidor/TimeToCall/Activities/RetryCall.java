/*
 * Offers to call back after a failed call, on a screen that shows over the lock screen and turns
 * the display on. launch passes the name, number, ID, contact lookup key, an off-net flag and a
 * video flag as extras. initContent reads these extras and picks the off-net or on-net background
 * and logo. It then fills a CallHeaderView with the name, number and a "CALL FAILED" status, and
 * wires the answer button to a retry listener that gets the video flag and the reject button to a
 * reject listener. The activity finishes itself in onStop and ignores back, so it ends either
 * through its buttons or when it leaves view.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvidor.Shared.UI.PressedStateDrawable;
import com.solvidor.TimeToCall.Contacts.Contact;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.util.ImageLoader;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * Offers to call back after a call has failed.
 */
public class RetryCall extends SolvidorActivity
{
	private TextView answerText;
	private TextView rejectText;
	View answerButton;
	private View rejectButton;
	
	private CallHeaderView callHeader;
	
	private LocalizedStrings resources;
	
	String name;
	String solvidorId;
	String number;
	
	String lookup;
	
	boolean offnet;

	/**
	 * Set in onPause and cleared in onResume. Unlike the other state, it is public.
	 */
	public boolean paused = false;

	public static void launch(Context context, boolean offnet, String name, String number, String solvidorId, String lookup, boolean videoEnabled)
	{
		Intent intent = new Intent(context, RetryCall.class);
		// NEW_TASK lets a context that is not an Activity start this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("name", name);
		intent.putExtra("number", number);
		intent.putExtra("solvidor_id", solvidorId);
		intent.putExtra("lookup", lookup);
		intent.putExtra("isOffnet", offnet);
		intent.putExtra("video", videoEnabled);
		context.startActivity(intent);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		paused = true;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
		// Finishing on stop drops the retry offer as soon as the screen is no longer visible,
		// instead of leaving it in the back stack.
		finish();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		paused = false;
		
		// Runs on every resume, after paused has been cleared, and passes this activity to
		// CallHandler.
		CallHandler.resume(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		answerText = null;
		rejectText = null;
		answerButton = null;
		rejectButton = null;
		resources = null;
		name = null;
		solvidorId = null;
		number = null;
		lookup = null;
	}

	@Override
    protected void initContent(Bundle savedInstanceState)
    {
    	// These window flags let the screen appear above the keyguard and wake the display.
    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
    	
		resources = AppStrings.getInstance();
		
		Intent intent = getIntent();
		
		name = intent.getStringExtra("name");
		solvidorId = intent.getStringExtra("solvidor_id");
		number = intent.getStringExtra("number");
		
		lookup = intent.getStringExtra("lookup");
		
		// Missing extras default to false, so an intent without "isOffnet" gets the on-net layout
		// and one without "video" gives a non-video retry.
		offnet = intent.getBooleanExtra("isOffnet", false);
		
		boolean video = intent.getBooleanExtra("video", false);
		
		if (offnet)
		{
			// setLayout takes the root id, the layout, the background view id and a drawable. The
			// two branches differ only in the background and logo drawables.
			setLayout(
				R.id.retry_call_root,
				R.layout.retry_call,
                R.id.retry_call_layout_background,
                R.drawable.bg_incoming_call_roaming);
			
			ImageView logo = (ImageView) findViewById(R.id.retry_call_layout_background_logo);
			logo.setImageResource(R.drawable.bg_offnet_logo);
		}
		else
		{
			setLayout(
				R.id.retry_call_root,
				R.layout.retry_call,
                R.id.retry_call_layout_background,
                R.drawable.bg_onnet);
			
			ImageView logo = (ImageView) findViewById(R.id.retry_call_layout_background_logo);
			logo.setImageResource(R.drawable.bg_onnet_logo);
		}
		
		answerButton = findViewById(R.id.retry_call_answer);
		answerText = (TextView) findViewById(R.id.retry_call_answer_text);
		rejectButton = findViewById(R.id.retry_call_reject);
		rejectText = (TextView) findViewById(R.id.retry_call_reject_text);
		callHeader = new CallHeaderView(this, R.id.retry_call_header, null);
		
		callHeader.setAccentColor(Color.RED);
		// The accent is red for both network types. Only the label colour, a raw int, depends on
		// offnet.
		if (offnet)
			callHeader.setLabelColor(1403809);
		else
			callHeader.setLabelColor(11230981);
		
		// An empty name falls back to the number, and an empty number falls back to the default
		// contact name. For example, name "" with number "+15551234" shows "+15551234" as the
		// name.
		if (StringUtils.isEmpty(name))
		{
			if (!StringUtils.isEmpty(number))
				name = number;
			else
				name = Contact.getDefaultName();
		}
		
		// Each button's existing background is cast to StateListDrawable and wrapped, so the
		// layout must give both views a state-list background or this cast fails.
		answerButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) answerButton.getBackground(), false));
		rejectButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) rejectButton.getBackground(), false));
		
		answerButton.setOnClickListener(new RetryCallClickListener(this, video));
		rejectButton.setOnClickListener(new RetryRejectClickListener(this));
		
		callHeader.setName(name);
		callHeader.setNumber(number);
		callHeader.setStatus("CALL FAILED");
		answerText.setText(resources.get("RETRY_CALL_CALL_BACK"));
		rejectText.setText(resources.get("RETRY_CALL_CANCEL"));
		
    	// Loads the contact's picture by lookup key into the header's default picture view. The
    	// last argument is a drawable resource handed to the loader.
    	ImageLoader.getInstance().load(getContentResolver(), lookup, callHeader.getDefaultPicture(), R.drawable.profile_picture_big_inner);
	}
	
	// suppress the back button
	@Override
	public void onBackPressed()
	{
		return;
	}
}
