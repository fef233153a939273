/*
 * QA screen that shows account identifiers, credentials, build and infrastructure versions, and
 * the host and port of the ARS and WMPY servers. It then builds a web chat link from the same
 * values and wires a button that sends it. Two checkboxes show the always-allow-offnet server
 * setting and contact observer throttling; their listeners change those settings. onSendAccount
 * reads the account shared-preferences file and opens an email intent containing its raw contents
 * plus the SIP proxy and password.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvidor.ARS.WebUtils;
import com.solvidor.TimeToCall.Activities.SolvidorBaseActivity;
import com.solvidor.TimeToCall.BuildInfo;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.R;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.InfrastructureVersion;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.NetworkConfig;
import com.solvidor.infrastructure.network.NetworkConfigKey;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.infrastructure.network.ServerConfig;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/** QA screen showing build, account and server details */
public class QABuildInfoActivity extends SolvidorBaseActivity {

	public static void start(Context context) {
		Intent i = new Intent(context, QABuildInfoActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Only the singleton is fetched here, before super.onCreate; the views are filled after
		// setContentView.
		AccountManager2 accountManager = AccountManager2.getInstance();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.qa_build_info);
		TextView qaInfoDeviceId = (TextView) findViewById(R.id.qa_info_device_id);
		qaInfoDeviceId.setText(accountManager.getDeviceId());

		TextView qaInfoSolvidorId = (TextView) findViewById(R.id.qa_info_solvidor_id);
		qaInfoSolvidorId.setText(accountManager.getSipData().getSolvidorId());

		TextView qaInfoSessionId = (TextView) findViewById(R.id.qa_info_session_id);
		qaInfoSessionId.setText(accountManager.getSessionId());

		TextView qaInfoSipPassword = (TextView) findViewById(R.id.qa_info_sip_password);
		qaInfoSipPassword.setText(accountManager.getSipData().getSipPassword());

		TextView qaInfoSecurityToken = (TextView) findViewById(R.id.qa_info_security_token);
		qaInfoSecurityToken.setText(accountManager.getSecurityToken());

		TextView qaInfoBuild = (TextView) findViewById(R.id.qa_info_build_info);
		// The version name and the build details are concatenated with no separator between them.
		qaInfoBuild.setText(getString(R.string.app_versionName) + BuildInfo.getBuildDetails(this));

		String infrastructureVersion = InfrastructureVersion.getVersion();
		Logger.getInstance().debug("QAScreeninfrastructureVersion" + infrastructureVersion);

		TextView qaInfoinfrastructure = (TextView) findViewById(R.id.infrastructure_version);
		qaInfoinfrastructure.setText(infrastructureVersion);

		// ARS url
		Uri p = Uri.parse(NetworkConfig.getInstance().getValue(NetworkConfigKey.ARS_SERVER_URL));
		int port = p.getPort();
		if (port == -1) {
			// The scheme test uses the full URL string, which begins with its scheme.
			String protocol = NetworkConfig.getInstance().getValue(NetworkConfigKey.ARS_SERVER_URL);
			if (protocol.startsWith("https")) {
				port = 443;
			} else {
				port = 80;
			}
		}
		// Host and port only, not a full URL; the web chat link uses this same value.
		String ars_url = p.getHost() + ":" + port;
		TextView qaInfoArsUrl = (TextView) findViewById(R.id.qa_info_ars_url);
		qaInfoArsUrl.setText(ars_url);

		// WMPY url
		p = Uri.parse(ServerConfig.getWmpyUrl());
		port = p.getPort();
		if (port == -1) {
			// The default port here follows the WMPY URL's scheme.
			String protocol = ServerConfig.getWmpyUrl();
			if (protocol.startsWith("https")) {
				port = 443;
			} else {
				port = 80;
			}
		}
		String wmpy_url = p.getHost() + ":" + port;
		TextView qaInfoWmpyUrl = (TextView) findViewById(R.id.qa_info_wmpy_url);
		qaInfoWmpyUrl.setText(wmpy_url);
		
		// Called after both server addresses are computed, because the link embeds them.
		setupWebChatLink(ars_url, wmpy_url);
		
		final CheckBox alwaysAllowOffnetCheckBox = (CheckBox) findViewById(R.id.qa_info_always_allow_offnet);
		final CheckBox contactsObserverThrottleCheckBox = (CheckBox) findViewById(R.id.qa_info_cotacts_observer_throttle);
		// Each box is set before its listener is attached, so the initial setChecked does not
		// trigger a settings change.
		alwaysAllowOffnetCheckBox.setChecked(ServerConfig.getInstance().isAlwaysAllowOffnet());
		alwaysAllowOffnetCheckBox.setOnCheckedChangeListener(new AlwaysAllowOffnetChangeListener(this));
		contactsObserverThrottleCheckBox.setChecked(ContactSyncManager.getInstance().isObserverThrottleEnabled());
		contactsObserverThrottleCheckBox.setOnCheckedChangeListener(new ContactsObserverThrottleChangeListener(this));
	}

	private void setupWebChatLink(String arsUrl, String wmpyUrl) {
		String envName = NetworkConfig.getInstance().getValue(NetworkConfigKey.ARS_SERVER_URL_TYPE);
		AccountManager2 accountManager = AccountManager2.getInstance();
		// Each query value is URL-encoded with WebUtils, so names or tokens containing & or spaces
		// do not split the query.
		String link = "http://203.0.113.10:3000/" +
				"?display_name=" + WebUtils.urlEncode(accountManager.getDisplayName()) + 
				"&solvidor_id=" + WebUtils.urlEncode(accountManager.getSipData().getSolvidorId()) + 
				"&security_token=" + WebUtils.urlEncode(accountManager.getSecurityToken()) + 
				"&session_id=" + WebUtils.urlEncode(accountManager.getSessionId()) + 
				"&ars_url=" + WebUtils.urlEncode(arsUrl) + 
				"&wmpy_url=" + WebUtils.urlEncode(wmpyUrl);
		TextView qaInfoWebChatLink = (TextView) findViewById(R.id.qa_info_web_chat_link);
		qaInfoWebChatLink.setText(link);
		TextView qaInfoWebChatEnv = (TextView) findViewById(R.id.qa_info_web_chat_env);
		// Shows which ARS environment the link belongs to, read from the server URL type setting.
		qaInfoWebChatEnv.setText(envName);
		
		Button btn = (Button) findViewById(R.id.qa_info_send_chat_link_button);
		btn.setOnClickListener(new SendChatLinkClickListener(this));
	}

	public void onSendAccount(View v) {
		try {
			// The shared_prefs directory sits beside the files directory under the app's data
			// folder, so getParent plus /shared_prefs reaches account.xml.
			File f = new File(getFilesDir().getParent() + "/shared_prefs", "account.xml");
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			// The buffer is sized to the file length; readFully either fills it completely or
			// throws EOFException, an IOException caught below.
			byte[] buf = new byte[(int) f.length()];
			try {
				in.readFully(buf);
			} finally {
				// Closed in finally, so the stream is released even when reading fails.
				in.close();
			}
			// The email text starts with two key=value lines for the SIP proxy and the SIP
			// password, followed by the raw XML.
			Intent i = DebugUtils.createEmailIntent(null, "Solvidor: account.xml", "SIP_PROXY_SERVER_KEY=" + AccountManager2.getInstance().getSipData().getSipProxyServer() + "\nSIP_PASSWORD_KEY=" + AccountManager2.getInstance().getSipData().getSipPassword() + "\n" + new String(buf));
			startActivity(i);
		} catch (IOException e) {
			// Any read failure, such as a missing file, only prints the stack trace, and no email
			// is opened.
			e.printStackTrace();
		}

	}

}
