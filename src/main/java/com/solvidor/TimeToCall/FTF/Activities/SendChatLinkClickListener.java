/*
 * At each tap, takes the text shown in the qa_info_web_chat_link view and starts an email intent
 * with a fixed subject and that text, passing null as the first argument.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.view.View;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.util.DebugUtils;

/** Sends the web chat link shown on the QA screen by email. */
class SendChatLinkClickListener implements View.OnClickListener {

	private final QABuildInfoActivity activity;

	SendChatLinkClickListener(QABuildInfoActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Read at tap time, so whatever the view currently shows is sent.
		CharSequence link = ((TextView) activity.findViewById(R.id.qa_info_web_chat_link)).getText();
		activity.startActivity(DebugUtils.createEmailIntent(null, "Solvidor: web chat link", link.toString()));
	}
}
