/*
 * Presents the ringing-call screen for the call held in AppTracker's activeCall, letting the user
 * answer, reject or reject with a text. Setup picks an on-net or off-net background, logo and
 * header from the call's type, starts a RoamingChargeTask for roaming calls, and routes taps and
 * hardware keys to the answer and reject controls. If the tracker is no longer alerting, the
 * activity finishes and opens SplashScreen instead. An object from
 * com.google.android.gms.common.api is built in initContent and called in onStart, onResume and
 * onStop. Messages arriving through the wearable interface can reject the call with a fixed reply.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazonaws.util.IOUtils;
import com.solvidor.Shared.UI.PressedStateDrawable;
import com.solvidor.TimeToCall.Analytics;
import com.solvidor.TimeToCall.Contacts.Contact;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.VoXIP.CallController;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.VOIPManagerAndroid.VoXIPService;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.ImageLoader;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.Conversation;
import com.solvidor.messaging.MissedCallType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.HashSet;

public class IncomingCall extends  SolvidorActivity implements com.google.android.gms.wearable.i{

    private TextView answerWithAudioText;
	View answerWithAudioLayout;
	private TextView rejectWithSmsText;
    View rejectWithSmsLayout;
    ImageView answerButton;
    View rejectButton;
    LinearLayout rejectLayout;
	private ImageView backgroundLogo;
	private LinearLayout carrierChargeLayout;
    private TextView carrierChargeText;
    ImageView flagImage;
    LinearLayout rateHeader;
    TextView creditValueText;
    TextView creditHeaderText;
    TextView rateValueText;
    TextView rateHeaderText;
	LocalizedStrings strings;
	private AudioManager audioManager;
	Handler handler;
	/**
	 * With withWaiting, only the ACTION_INCOMING_CALL_WAITING broadcast goes out and this screen
	 * is not opened. Otherwise the start comes from the application context, which is not an
	 * Activity, so Android requires FLAG_ACTIVITY_NEW_TASK.
	 */
	public static void launch(Context context, boolean withWaiting) {
		if (withWaiting) {
			Intent intent = new Intent("ACTION_INCOMING_CALL_WAITING");
			context.sendBroadcast(intent);
		}
		else {
			Intent intent = new Intent(context.getApplicationContext(), IncomingCall.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.getApplicationContext().startActivity(intent);
		}
	}

	@Override
	protected void initContent(Bundle savedInstanceState) {
		// No longer alerting: hand over to the splash screen.
		if (!AppTracker.getInstance().alertingIncoming)
		{
			Logger.getInstance().info("Finishing Activity IncomingCall due to no longer being in alertIncoming. Calling SplashScreen");
			// finish comes before the new start, and the return skips all setup, so on this path
			// googleApiClient stays null and the receiver is never registered.
			finish();
			Intent i = new Intent(getApplicationContext(), SplashScreen.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(i);
			return;
		}
	    // The builder is given this activity's WearConnectionCallbacks and
	    // WearConnectionFailedListener plus the p.f value, and b() yields the object kept in
	    // googleApiClient.
	    com.google.android.gms.common.api.l builder = new com.google.android.gms.common.api.l(this);
	    builder.a(new WearConnectionCallbacks(this))
	    	.a(new WearConnectionFailedListener(this));
	    builder.a(com.google.android.gms.wearable.p.f);
        this.googleApiClient = builder.b();
        
		// Lets the call screen wake the display and appear over the lock screen.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		
		Context appContext = this.getApplicationContext();
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		
		strings = AppStrings.getInstance();
		// Both fades last 450 ms; the fade-in waits 250 ms, so it ends at 700 ms, 250 ms after the
		// fade-out.
		fadeOutAnimation.setDuration(450);
		fadeInAnimation.setDuration(450);
		fadeInAnimation.setStartOffset(250);
		
		// A call counts as off-net only when activeCall exists and isOnnet is false; a null
		// activeCall takes the on-net branch. handler is created only here, so it stays null for
		// on-net calls.
		if (AppTracker.getInstance().activeCall != null && !AppTracker.getInstance().activeCall.isOnnet) {
			handler = new Handler();
			setContentWithBackground(R.id.incoming_call_root, R.layout.incoming_call, R.id.incoming_call_layout_background, R.drawable.bg_incoming_call_offnet);
			backgroundLogo = (ImageView)findViewById(R.id.incoming_call_layout_background_logo);
			// Any other off-net call type keeps the logo the layout already has.
			if (AppTracker.getInstance().activeCall.callType == MissedCallType.Incoming_Roaming) {
				backgroundLogo.setImageResource(R.drawable.bg_roaming_logo);
			} else if (AppTracker.getInstance().activeCall.callType== MissedCallType.Incoming_Offnet) {
				backgroundLogo.setImageResource(R.drawable.bg_offnet_logo);
			}
		}else {
			setContentWithBackground(R.id.incoming_call_root, R.layout.incoming_call, R.id.incoming_call_layout_background, R.drawable.bg_incoming_call_onnet);
			backgroundLogo = (ImageView)findViewById(R.id.incoming_call_layout_background_logo);
			backgroundLogo.setImageResource(R.drawable.bg_onnet_logo);
		}
		rejectLayout = (LinearLayout) findViewById(R.id.incoming_call_reject_layout);
		answerButton = (ImageView) findViewById(R.id.incoming_call_answer);
		rejectButton = findViewById(R.id.incoming_call_reject);
		rejectWithSmsText = (TextView) findViewById(R.id.incoming_call_reject_with_sms);
		rejectWithSmsLayout = findViewById(R.id.incoming_call_reject_with_sms_layout);
		answerWithAudioText = (TextView) findViewById(R.id.incoming_call_answer_with_audio);
		answerWithAudioLayout = findViewById(R.id.incoming_call_answer_with_audio_layout);
		flagImage=(ImageView)findViewById(R.id.rate_header_iv_flag);
		rateHeader=(LinearLayout)findViewById(R.id.rate_header);
		carrierChargeLayout=(LinearLayout)findViewById(R.id.rate_header_layout_carrier_charge_on_3g_msg);
		carrierChargeText=(TextView)findViewById(R.id.rate_header_tv_carrier_charge_on_3g_msg);
		rateHeaderText=(TextView)findViewById(R.id.rate_header_tv_rate_header);
		rateValueText=(TextView)findViewById(R.id.rate_header_tv_rate_value);
		creditHeaderText=(TextView)findViewById(R.id.rate_header_tv_credit_header);
		creditValueText=(TextView)findViewById(R.id.rate_header_tv_credit_value);

		headerView = new CallHeaderView(this, R.id.incoming_call_header, null);
		headerView.setBrandText("SOLVIDOR");
		
		
		// Same test as above, repeated now that all views are found; off-net calls hide the lower
		// layout and its border entirely.
		if (AppTracker.getInstance().activeCall != null && !AppTracker.getInstance().activeCall.isOnnet) {
			findViewById(R.id.incoming_call_lower_layout).setVisibility(View.GONE);
			findViewById(R.id.incoming_call_answer_lower_layout_border).setVisibility(View.GONE);
			if (AppTracker.getInstance().activeCall.callType == MissedCallType.Incoming_Roaming) {
				headerView.setCallIcon(R.drawable.ic_incoming_roam_call);
				headerView.setCallTypeText("Roaming Call");
				carrierChargeText.setText(strings.get("INCOMING_CALL_ROAMING_CHARGE_ON_3G_MSG"));
				carrierChargeLayout.setVisibility(View.VISIBLE);
				// Any earlier task is cancelled before a new one is made for the caller's number,
				// so the field only ever holds the newest lookup.
				if(roamingChargeTask!=null)
				{
					roamingChargeTask.cancel(false);
				}
				roamingChargeTask=new RoamingChargeTask(this,AppTracker.getInstance().activeCall.number);
				roamingChargeTask.execute();
			}else if (AppTracker.getInstance().activeCall.callType == MissedCallType.Incoming_Offnet) {
				headerView.setCallIcon(R.drawable.ic_incoming_voice_call);
				headerView.setCallTypeText("Incoming Call");
			}
		}else {
			headerView.setCallTypeText("Incoming Call");
			// Onnet_VDV calls take the on-net branch but still hide the lower controls.
			if (AppTracker.getInstance().activeCall != null && AppTracker.getInstance().activeCall.callType==MissedCallType.Incoming_Onnet_VDV) {
				findViewById(R.id.incoming_call_lower_layout).setVisibility(View.GONE);
				findViewById(R.id.incoming_call_answer_lower_layout_border).setVisibility(View.GONE);
			}
			// Video calls swap the answer icon and keep the answer-with-audio option; voice calls
			// hide that option and its separator.
			if (AppTracker.getInstance().activeCall != null && AppTracker.getInstance().activeCall.video) {
				headerView.setCallIcon(R.drawable.ic_incoming_video_call);
				answerButton.setImageResource(R.drawable.ic_incoming_call_answer_video);
			}else {
				answerWithAudioLayout.setVisibility(View.GONE);
				findViewById(R.id.incoming_call_answer_seperator).setVisibility(View.GONE);
				headerView.setCallIcon(R.drawable.ic_incoming_voice_call);			
			}
		}
		
		// Each cast requires the layout to give these views a StateListDrawable background, or it
		// throws ClassCastException.
		answerButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) answerButton.getBackground(), false));
		rejectButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) rejectButton.getBackground(), false));
		
		answerButton.setOnClickListener(new AnswerClickListener(this));		
		rejectButton.setOnClickListener(new RejectClickListener(this));
		
		rejectWithSmsLayout.setOnClickListener(new RejectWithSmsClickListener(this));
		answerWithAudioLayout.setOnClickListener(new AnswerWithAudioClickListener(this));	
		
		rejectWithSmsLayout.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) rejectWithSmsLayout.getBackground(), false));
		answerWithAudioLayout.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) answerWithAudioLayout.getBackground(), false));

		headerView.setControls(true, false, false);
		// Skipped without an active call, so the name and photo stay as the layout set them.
		if (AppTracker.getInstance().activeCall != null) {
			headerView.setDisplayName(AppTracker.getInstance().activeCall.name);
			ImageLoader.getInstance().load(getContentResolver(), AppTracker.getInstance().activeCall.contactUri, headerView.getPhotoView(), R.drawable.profile_picture_big_inner);
		}

		rejectWithSmsText.setText(strings.get("INCOMING_CALL_REJECT_WITH_SMS"));
		answerWithAudioText.setText(strings.get("INCOMING_CALL_ANSWER_WITH_AUDIO_ONLY"));
		// Volume keys not consumed in onKeyDown then change the ringer stream while this screen is
		// in front.
		this.setVolumeControlStream(AudioManager.STREAM_RING);

		// Registered last, after all views exist; onDestroy is the only place it is unregistered.
		registerReceiver(wearableMessageReceiver, CallHandler.callEventsFilter);
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only key-down events are handled; any other action, and any unlisted key, returns false
		// so the system's default handling applies.
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (keyCode) {
			case KeyEvent.KEYCODE_MEDIA_NEXT:
				// Flag 5 is FLAG_SHOW_UI (1) plus FLAG_PLAY_SOUND (4), so each step shows the
				// volume panel and plays a tone.
				audioManager.adjustVolume(AudioManager.ADJUST_RAISE, 5);				
				return true;
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
				audioManager.adjustVolume(AudioManager.ADJUST_LOWER, 5);				
				return true;
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_HEADSETHOOK:
				// Play/pause and the headset hook answer the call by firing the same listener as a
				// tap on the answer button.
				answerButton.performClick();
				return true;
			case KeyEvent.KEYCODE_HOME:
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				// These keys first silence a playing alert and are consumed; with no alert playing
				// they reach return false and get normal handling.
				if (VoXIPService.getVoxipAudioPlaying().isIncomingAlertSoundPlaying()) {
					VoXIPService.getVoxipAudioPlaying().StopIncomingAlertSound();
					return true;
				}
				break;
			}	
		}
		return false;
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored on this screen
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialogBuilder dialog = new ProgressDialogBuilder(this, R.style.solvidor_dialog_in_call);
		switch (id) {
			case 0:
				// INVISIBLE hides the reject controls but keeps their space, so the layout does
				// not shift under the dialog.
				rejectLayout.setVisibility(View.INVISIBLE);
				dialogHelper.attachToDialog(dialog, 16);
				break;
		}
		return dialog;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// paused is true from here until the next onResume.
		paused = true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// googleApiClient is null when initContent returned early, before building it.
		if (googleApiClient != null) {
			googleApiClient.a();
		}
	}
	
	@Override
	protected void onStop() {
		// remoteNodeId stays null until getConnectedNodeIds has run.
		sendWearableMessage(remoteNodeId, "/stop-incoming-call-to-wear", null, null);
		if (googleApiClient != null) {
			com.google.android.gms.wearable.p.b.b(googleApiClient, IncomingCall.this);
		}
		super.onStop();
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		paused = false;
		if (googleApiClient != null) {
	        // On every resume this calls b and then a with this activity; onStop repeats the same
	        // b call.
	        com.google.android.gms.wearable.p.b.b(googleApiClient, IncomingCall.this);
	        com.google.android.gms.wearable.p.b.a(googleApiClient, IncomingCall.this);
		}
		CallHandler.onScreenResumed(this);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The root's size is read once the window has focus and layout has measured it; a
		// finishing activity or missing root is skipped.
		View splashImage = findViewById(R.id.incoming_call_root);

		if (hasFocus && !isFinishing() && splashImage != null) {
			Logger.getInstance().debug("IncomingCall:onWindowFocusChanged() - screen width: "+ splashImage.getWidth() + ", height: " + splashImage.getHeight());
			CallHandler.setScreenSize(splashImage.getWidth(), splashImage.getHeight());
		}
	}
	
	@Override 
	protected void onDestroy() {
		Log.d("solvidor_wear", "onDestroy");
		super.onDestroy();
		try {
			// Wrapped because the early-return path in initContent never registers the receiver,
			// and unregistering one that was never registered throws IllegalArgumentException; any
			// exception is ignored.
			unregisterReceiver(wearableMessageReceiver);
		}
		catch (Exception ex) {
		}
	}
	
	com.google.android.gms.common.api.k googleApiClient;
	/**
	 * Holds the id of the last node seen by getConnectedNodeIds.
	 */
	private String remoteNodeId = null;
	private boolean callHandled = false;
    IncomingCallReceiver wearableMessageReceiver = new IncomingCallReceiver(this);
	public boolean paused = false;
	private CallHeaderView headerView = null;
	AlphaAnimation fadeInAnimation = new AlphaAnimation (0.0f, 1.0f);
	AlphaAnimation fadeOutAnimation = new AlphaAnimation (1.0f, 0.0f);
	IncomingCallDialogHelper dialogHelper = null;

	private RoamingChargeTask roamingChargeTask;
	Runnable updateRunnable = new IncomingCallUpdater(this);
	CallPresenter callbackListener = new IncomingCallPresenter(this);
	final Collection<String> getConnectedNodeIds() {
		HashSet<String> results = new HashSet<String>();
		// Each node's a() value is both collected and written to remoteNodeId, so the last node
		// iterated wins; the HashSet drops duplicate ids.
		com.google.android.gms.wearable.n nodes = com.google.android.gms.wearable.p.c.a(googleApiClient).b();
		for (com.google.android.gms.wearable.l node : nodes.a()) {
			results.add(node.a());
			remoteNodeId = node.a();
		}
		return results;
	}
	
	
	private void sendWearableMessage(final String nodeId, String eventPath, final String aLocalUserID, final String aRemoteUserID) {
		Log.d("solvidor_wear", "sendWearableMessage: " + nodeId);
		byte[] data = null;
		// A payload is built only when both user ids are given and the contact store finds a
		// contact; otherwise data stays null.
		if (aLocalUserID != null && aRemoteUserID != null) {
			Contact contact = ContactSyncManager.getInstance().getContactStore().findContact(aLocalUserID, aRemoteUserID, true);
			if (contact != null) {
				try {
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// Objects are written in order: the contact's details, then the photo bytes
					// only if a photo stream opens. A reader must read them in that order and
					// allow the photo to be absent.
					ObjectOutputStream outputStream = new ObjectOutputStream(bos);
					outputStream.writeObject(contact.details);
					
					InputStream inputStream = ContactSyncManager.getInstance().openPhotoStream(contact.photoId, true);
					if (inputStream != null) {
						try {
							outputStream.writeObject(IOUtils.toByteArray(inputStream));
						} finally {
							// Closed in finally so the photo stream is released even when reading
							// or writing fails.
							inputStream.close();
						}
					}
					outputStream.flush();
					data = bos.toByteArray();
				} catch (IOException e) {
					Logger.getInstance().error(LogCategory.GENERAL, "sendWearableMessage", e);
				}
			}
		}
		// The result callback gets the event path too, for example /stop-incoming-call-to-wear
		// from onStop.
		com.google.android.gms.wearable.p.b.a(googleApiClient, nodeId, eventPath, data).a(new WearMessageResultCallback(this, eventPath));
	}	
	final void sendMessageToAllNodes() {
		Log.d("solvidor_wear", "sendMessageToAllNodes: ");
		new SendToNodesTask(this).execute();
	}

	// ==============================================================
	// Wear Event
	// ==============================================================
	@Override
	public void a(com.google.android.gms.wearable.k event) {
		Log.d("solvidor_wear", "mobile-onMessageReceived - "  +  event.a());
		// Every incoming message is counted as a rejectWithMessage event, before its payload is
		// checked.
		Analytics.getInstance().trackEvent("AndroidWear", "rejectWithMessage", "wear", 0);
		String info = "UNKNOWN";
		byte[] data = event.b();
		try {
			// If decoding throws (UnsupportedEncodingException is an IOException), info stays
			// UNKNOWN and nothing further happens.
			info = new String(data,"UTF-8");
		} catch (IOException e) {
		}
		// Only the exact text DOUBLE_TAPPING rejects the call, with a fixed English reply.
		if (info.contentEquals("DOUBLE_TAPPING")) {
			rejectWithMessage("Can't talk right now.");
		}
	}

	private void rejectWithMessage(String rejectMessage) {
		// With an active call, the reply is sent on the call's thread and number before the call
		// is rejected by id; endIncoming runs even with no active call.
		if (AppTracker.getInstance().activeCall != null) {
			AppSession.getInstance().sendMessage(-1, new Conversation(AppTracker.getInstance().activeCall.threadId, AppTracker.getInstance().activeCall.number), rejectMessage, null);
			CallHandler.rejectCall(this, AppTracker.getInstance().activeCall.id);
		}
		CallController.endIncoming();
	}
	

	/**
	 * Static bridge so other classes holding the activity can reach the private instance method.
	 */
	static void sendWearableMessage(IncomingCall activity, String nodeId, String eventPath, String localUserId, String remoteUserId) {
		activity.sendWearableMessage(nodeId, eventPath, localUserId, remoteUserId);
	}
}
