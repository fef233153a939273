/*
 * Shows a dialog-styled screen whose text is the use_solvidor_content resource formatted with the
 * "number" intent extra and the fixed string "0.1".
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;

public class UseSolvidorDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.use_solvidor_dialog);

		// If the extra is missing, number is null, and formatting renders it as the text "null".
		String number = getIntent().getStringExtra("number");
		TextView content = (TextView) findViewById(R.id.content);
		content.setText(getString(R.string.use_solvidor_content, number, "0.1"));
	}

}
