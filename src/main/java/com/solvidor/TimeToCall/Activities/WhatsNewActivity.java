package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solvidor.TimeToCall.R;

/**
 * Static screen showing the whats_new layout. start() launches it from a given Context through an
 * explicit intent with no extras.
 */
public class WhatsNewActivity extends Activity {
	public static void start(Context context) {
		Intent intent = new Intent(context, WhatsNewActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new);
	}
}
