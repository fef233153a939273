/*
 * Starts VoXIPService under Robolectric, records every broadcast that matches VoXIPDefaults'
 * intent filter, and drives the service through its static calls. Results are read back as
 * eVoipState names, decoded from each event's "msg" extra and picked out by the call id in its
 * "data" JSON. Initialisation and timer jobs run on background threads, so waitFor polls while
 * idling the main looper until the expected state shows. Each test must call start before
 * registering or calling, and the @After hook destroys the service that start created.
 */
package com.solvidor.VOIPManagerAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.solvidor.VxJDeviceLayer.VxJDeviceLayer;
import com.solvidor.VxJDeviceLayer.VxJDeviceState;
import com.solvidor.VxJDeviceLayer.VxJObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** VoXIPService driven through its static calls, with the libVoXIP stand-in loaded. */
@RunWith(RobolectricTestRunner.class)
public class VoXIPServiceTest {
	/**
	 * Filled by the receiver as broadcasts are delivered during idling; names reads from a copy of
	 * it.
	 */
	private final List<Intent> events = new ArrayList<Intent>();
	private Context context;
	private ServiceController<VoXIPService> service;

	@Before
	public void listen() {
		context = RuntimeEnvironment.getApplication();
		// A new receiver is registered for each test, so events holds only that test's broadcasts.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				events.add(intent);
			}
		}, new IntentFilter(VoXIPDefaults.getIntentFilter()), Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void stop() {
		// Every test calls start, so service is set by the time this runs.
		service.destroy();
	}

	private void start(Intent intent) {
		// The library check comes first, so a failed load fails the test before any service is
		// created.
		assertTrue(VoXIPService.CheckVoxipLibrary());
		// The intent goes to both creation and onStartCommand, so extras such as the pushed-call
		// ones reach the service; 0 and 1 are the start flags and start id.
		service = Robolectric.buildService(VoXIPService.class, intent).create().startCommand(0, 1);
		// The device interface appears only once the background init has finished, so calls made
		// before that would have nothing to act on.
		waitFor(() -> VoXIPService.getVoxipDeviceInterface() != null);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for what a background thread (init, timer jobs) does. */
	private void waitFor(BooleanSupplier done) {
		// Polling stops after 10 s without failing; the assertion that follows then reports what
		// is missing.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			// Each round runs the main looper so that work posted back from background threads,
			// including broadcasts, is delivered.
			idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interruption is turned into a test failure rather than ignored.
				throw new AssertionError(e);
			}
		}
	}

	/** The events whose data names the call, or all events for null. */
	private List<String> names(String callId) {
		List<String> names = new ArrayList<String>();
		// The list is iterated through a copy.
		for (Intent event : new ArrayList<Intent>(events)) {
			String data = event.getStringExtra("data");
			// The id is matched together with its quotes, so "1" matches "CID":"1" but not
			// "CID":"11"; a null id takes every event.
			if (callId == null || (data != null && data.contains("\"CID\":\"" + callId + "\""))) {
				names.add(eVoipState.getState(event.getIntExtra("msg", -1)).name());
			}
		}
		return names;
	}

	private String register() {
		// Registration reports back by broadcast, so the main looper is idled before the newest
		// event's data is read, whatever kind of event it is.
		VoXIPService.Register(context, "localhost", "5060", "alice", "secret");
		idle();
		return events.get(events.size() - 1).getStringExtra("data");
	}

	@Test
	public void callBroadcastsEachStepWithItsCallId() throws InterruptedException {
		// With auto-scheduling on, alarms fire as the looper's clock is advanced, which the timed
		// call steps and time limits here depend on.
		ShadowAlarmManager.setAutoSchedule(true);
		start(new Intent());
		assertEquals("{\"Expiry\":\"300\",\"ResetKATimer\":\"true\"}", register());

		String callId = VoXIPService.MakeCall(context, "bob", false);
		idle();
		// Advancing the clock lets the timed progress of the call run until it is confirmed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> names(callId).contains("CallState_Confirmed"));
		VoXIPService.Hold(context, callId, true);
		idle();
		VoXIPService.Hold(context, callId, false);
		idle();
		VoXIPService.SendDTMF(context, callId, "5", false);
		idle();
		VoXIPService.RouteAudioThruSpeaker(context);
		idle();
		VoXIPService.Hangup(context, callId);
		idle();

		// Hold on gives OnHold and hold off returns to Connected, so Connected appears twice;
		// Hangup ends with Inactive.
		assertEquals(Arrays.asList("CallState_NewCallBegan", "CallState_In_Progress", "CallState_Ringing",
				"CallState_Connected", "CallState_Confirmed", "CallState_OnHold", "CallState_Connected", "CallState_DtmfSent",
				"CallState_SpeakerOn", "CallState_Inactive"), names(callId));
	}

	@Test
	public void callQualityNamesTheEnabledCodecOfHighestPriority() {
		// OPUS2 is off when the service starts and on afterwards; the test expects the quality
		// report to name ISAC, the codec chosen under the setting at start.
		VoXIPService.setOPUS2Enabled(false);
		start(new Intent());
		VoXIPService.setOPUS2Enabled(true);
		register();
		String callId = VoXIPService.MakeCall(context, "bob", false);
		idle();
		VoXIPService.GetCallQuality(context, callId);
		idle();

		// The newest event is the answer to GetCallQuality.
		String data = events.get(events.size() - 1).getStringExtra("data");
		assertTrue(data, data.contains("\"Codec\":\"ISAC\""));
	}

	@Test
	public void pushedCallIsAlertedOnRegisterAndEndsWhenRejected() {
		// Extras marking a pushed call with id "pushed-1"; the alert for it comes only once
		// register has run.
		start(new Intent().putExtra(VoXIPDefaults.CallFromPushLabel, true).putExtra(VoXIPDefaults.CallIdLabel, "pushed-1"));
		register();
		VoXIPService.Reject(context, "pushed-1", eRejectReason.Declined);
		idle();

		assertEquals(Arrays.asList("CallState_AlertIncoming", "CallState_Inactive"), names("pushed-1"));
	}

	@Test
	public void headsetPlugReachesSetHeadsetState() {
		start(new Intent());
		// A plug with state 1 is expected to reach the broadcasts as DeviceState_HeadsetChange
		// with data "1".
		context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
		idle();

		Intent last = events.get(events.size() - 1);
		assertEquals(eVoipState.DeviceState_HeadsetChange.getCode(), last.getIntExtra("msg", -1));
		assertEquals("1", last.getStringExtra("data"));
	}

	@Test
	public void ringVolumeObserverReportsTheRingerVolume() {
		start(new Intent());
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Ring and voice-call volumes are set to different values, so the assertion shows the
		// observer reads the ring stream.
		audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 1, 0);
		VxJDeviceState state = (VxJDeviceState) new VxJDeviceLayer(context, new VxJObserver()).getDeviceState();
		assertEquals(3, ((VxJObserver) state.getRingVolumeObserver()).getState());
	}

	@Test
	public void connectivityComesFromTheDeviceState() {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is connected before start, so starting reports ConnectivityChange_WiFi and then
		// RegState_ReadyToRegister.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		start(new Intent());
		assertEquals(Arrays.asList("ConnectivityChange_WiFi", "RegState_ReadyToRegister"), names(null));

		// With no active network and a connectivity broadcast, the service reports None, and the
		// registration after it fails with UnRegisteredErr.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		register();

		assertEquals(Arrays.asList("ConnectivityChange_WiFi", "RegState_ReadyToRegister",
				"ConnectivityChange_None", "RegState_UnRegisteredErr"), names(null));
	}

	@Test
	public void callTimeLimitAlertsThenEndsTheCallThroughTimerWrapper() throws InterruptedException {
		ShadowAlarmManager.setAutoSchedule(true);
		start(new Intent());
		register();
		String callId = VoXIPService.MakeCall(context, "bob", false);
		idle();
		// A limit of 20 s with a 5 s warning: the alert is due at 20 − 5 = 15 s, which is why the
		// clock moves 15 s and then 5 more.
		VoXIPService.SetCallTimeout(context, callId, 20, 5);
		idle();

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> names(callId).contains("CallState_BalanceAlert"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> names(callId).contains("CallState_Idle_NoBalance"));

		List<String> names = names(callId);
		// Only the last two names are checked, because the call's earlier states depend on how far
		// its setup got.
		assertEquals(Arrays.asList("CallState_BalanceAlert", "CallState_Idle_NoBalance"), names.subList(names.size() - 2, names.size()));
	}
}
