/*
 * Robolectric tests put a connected call on InCall through CallFixture.callOut and press its
 * controls: mute, hold, keypad, audio routing, end, video, a second pushed call, the audio note
 * left after no answer, and the rating prompt after a long call. tap asserts that a control is
 * enabled before clicking it, so a disabled button fails the test under its resource name instead
 * of doing nothing. After each action the tests check what the engine was told through
 * phone.reported, the shared AppTracker call, and the control's checked or selected state. Each
 * test has its own fixture from signIn, released in close.
 */
package com.solvidor.TimeToCall.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.solvidor.Shared.UI.CheckableImageView;
import com.solvidor.TimeToCall.CallFixture;
import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.SyncService;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.VOIPManagerAndroid.VoXIPDefaults;
import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.stub.AccountApi;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

/** The call screen's controls on a connected call. */
@RunWith(RobolectricTestRunner.class)
public class InCallTest {
    /**
     * Fixture for one test method, built by signIn and closed after the test.
     */
    private CallFixture phone;

    @Before
    public void signIn() throws Exception {
        phone = new CallFixture().signIn();
    }

    @After
    public void close() throws Exception {
        phone.close();
    }

    private static CallInfo call() {
        // Read anew on each use, because answering, swapping or ending calls replaces or clears
        // the active call.
        return AppTracker.getInstance().activeCall;
    }

    /** Clicks a control as the user does: only an enabled one. */
    private void tap(InCall inCall, int id) throws Exception {
        View view = inCall.findViewById(id);
        // The failure message is the resource entry name followed by enabled, for example
        // in_call_tv_mute enabled.
        assertTrue(inCall.getResources().getResourceEntryName(id) + " enabled", view.isEnabled());
        view.performClick();
        // The condition already holds, so waitFor is called only to give the click's follow-up
        // work a turn before the caller checks results.
        phone.waitFor(() -> true);
    }

    @Test
    public void muteButtonMutesAndUnmutes() throws Exception {
        InCall inCall = phone.callOut("Bob", "+15550100", null, false);
        CheckableImageView mute = (CheckableImageView) inCall.findViewById(R.id.in_call_tv_mute);

        // The first tap must report CallState_MuteOn and set both the call's muted flag and the
        // button's checked state. The second tap reports CallState_MuteOff and clears both.
        tap(inCall, R.id.in_call_tv_mute);
        assertTrue(phone.reported(eVoipState.CallState_MuteOn, call().id));
        assertTrue(call().muted && mute.isChecked());

        tap(inCall, R.id.in_call_tv_mute);
        assertTrue(phone.reported(eVoipState.CallState_MuteOff, call().id));
        assertFalse(call().muted || mute.isChecked());
    }

    @Test
    public void holdButtonHoldsAndTheHoldBannerResumes() throws Exception {
        InCall inCall = phone.callOut("Bob", "+15550100", null, false);
        CheckableImageView hold = (CheckableImageView) inCall.findViewById(R.id.in_call_tv_hold);

        // Holding sets localHold, checks the button and shows the local hold banner. Tapping the
        // banner, not the hold button, resumes the call, which is reported as CallState_Connected.
        tap(inCall, R.id.in_call_tv_hold);
        assertTrue(phone.reported(eVoipState.CallState_OnHold, call().id));
        assertTrue(call().localHold && hold.isChecked());
        assertEquals(View.VISIBLE, inCall.findViewById(R.id.in_call_local_hold).getVisibility());

        // Events are cleared so that the CallState_Connected check below can match only the
        // resume, not the report from when the call first connected.
        phone.events.clear();
        tap(inCall, R.id.in_call_local_hold);
        assertTrue(phone.reported(eVoipState.CallState_Connected, call().id));
        assertFalse(call().localHold || hold.isChecked());
        assertEquals(View.INVISIBLE, inCall.findViewById(R.id.in_call_local_hold).getVisibility());
    }

    @Test
    public void keypadSendsEachKeyAsDtmf() throws Exception {
        InCall inCall = phone.callOut("Bob", "+15550100", null, false);
        // The keypad button shows the in-call keypad, and key 5 is sent to the engine as DTMF.
        tap(inCall, R.id.in_call_tv_keypad);
        assertEquals(View.VISIBLE, inCall.findViewById(R.id.in_call_keypad).getVisibility());

        tap(inCall, R.id.dialer_key_5);
        assertTrue(phone.reported(eVoipState.CallState_DtmfSent, call().id));
    }

    @Test
    public void keypadOnAnAppAudioCallOpensOnceTheEngineConfirmsTheCall() throws Exception {
        // Alarms fire on their own as time advances. The on-net call is started from a plain Main
        // with a contact carrying id 0v2000, rather than through callOut.
        ShadowAlarmManager.setAutoSchedule(true);
        ContactNumber bob = new ContactNumber("+15550100", "mobile", "+15550100");
        bob.solvidorId = "0v2000";
        CallingIntermediate.startOnNetCall(Robolectric.buildActivity(Main.class).setup().get(), new ContactEntry("Bob", null), bob, false);
        phone.next(CallingIntermediate.class);
        // As on a phone, the engine has connected the call before the call screen is up.
        phone.waitFor(() -> call() != null && call().isConnected());
        InCall inCall = phone.next(InCall.class);
        // The test waits for dtmfState to become nonzero before tapping. tap fails on a disabled
        // button, so the keypad must be enabled once the engine has confirmed the call.
        phone.waitFor(() -> call().dtmfState != 0);
        tap(inCall, R.id.in_call_tv_keypad);
        assertEquals(View.VISIBLE, inCall.findViewById(R.id.in_call_keypad).getVisibility());
    }

    @Test
    public void mediaPanelRoutesTheAudio() throws Exception {
        InCall inCall = phone.callOut("Bob", "+15550100", null, false);
        AudioManager audio = (AudioManager) inCall.getSystemService(Context.AUDIO_SERVICE);

        // Each route is chosen after opening the media panel again. Speaker turns the speakerphone
        // on and selects speakerButton; earpiece turns it off and selects earpieceButton.
        // Bluetooth asks through a dialog, and its positive button enables the adapter and gets
        // CallState_BluetoothOn reported.
        tap(inCall, R.id.in_call_tv_media);
        tap(inCall, R.id.in_call_media_speaker);
        assertTrue(audio.isSpeakerphoneOn() && inCall.speakerButton.isSelected());

        tap(inCall, R.id.in_call_tv_media);
        tap(inCall, R.id.in_call_media_earpiece);
        assertFalse(audio.isSpeakerphoneOn() || inCall.speakerButton.isSelected());
        assertTrue(inCall.earpieceButton.isSelected());

        tap(inCall, R.id.in_call_tv_media);
        tap(inCall, R.id.in_call_media_bluetooth);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        phone.waitFor(() -> true);
        assertTrue(inCall.bluetoothAdapter.isEnabled());
        assertTrue(phone.reported(eVoipState.CallState_BluetoothOn, call().id));
    }

    @Test
    public void endButtonEndsTheCallAndClosesTheScreen() throws Exception {
        InCall inCall = phone.callOut("Bob", "+15550100", null, false);
        // The id is kept here because call() returns null once the call has ended.
        String callId = call().id;

        // The tap and one second of looper time must lead to CallState_Inactive for the saved id.
        // AppTracker then has no active call, and InCall finishes.
        tap(inCall, R.id.in_call_btn_end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        phone.waitFor(() -> phone.reported(eVoipState.CallState_Inactive, callId));

        assertNull(call());
        assertTrue(inCall.isFinishing());
    }

    @Test
    public void videoCallGivesTheEngineItsSurfacesAndShowsTheVideo() throws Exception {
        // An active Wi-Fi connection is set up before the video call is placed. The engine's
        // surfaces in VoXIPDefaults are compared by identity with InCall's videoSurface and
        // fakeCameraSurface.
        ConnectivityManager connectivity = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        InCall inCall = phone.callOut("Bob", "+15550100", "0v2000", true);

        assertTrue(call().video);
        assertTrue(VoXIPDefaults.videoSurface == inCall.videoSurface && VoXIPDefaults.cameraSurface == inCall.fakeCameraSurface);
        assertEquals(View.VISIBLE, inCall.findViewById(R.id.in_call_video_surface_container).getVisibility());
    }

    /** A second call pushed while the first is up: the call screen offers it. */
    private Dialog secondCall() throws Exception {
        // The ocall push with CID push-2 becomes the waiting call. The wait ends only when
        // AppTracker holds a waitingCall and the latest dialog has the answer-and-hold button, so
        // the returned dialog is the offer.
        SyncService.handleMessage(phone.app, "{\"type\":\"ocall\",\"CID\":\"push-2\",\"Number\":\"+15550123\",\"Name\":\"Dan\"}", true);
        phone.waitFor(() -> AppTracker.getInstance().waitingCall != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.incall_dialog_incoming_call_answer_hold_button) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void waitingCallAnsweredHoldsTheFirst() throws Exception {
        phone.callOut("Bob", "+15550100", null, false);
        String first = call().id;
        secondCall().findViewById(R.id.incall_dialog_incoming_call_answer_hold_button).performClick();
        // Answer-and-hold: push-2 connects and becomes active, while the first call is reported on
        // hold and moves to waitingCall with localHold set.
        phone.waitFor(() -> phone.reported(eVoipState.CallState_Connected, "push-2"));

        assertTrue(phone.reported(eVoipState.CallState_OnHold, first));
        assertEquals("push-2", call().id);
        assertEquals(first, AppTracker.getInstance().waitingCall.id);
        assertTrue(AppTracker.getInstance().waitingCall.localHold);
    }

    @Test
    public void waitingCallAnsweredEndsTheFirst() throws Exception {
        InCall inCall = phone.callOut("Bob", "+15550100", null, false);
        String first = call().id;
        // Answer-and-end: the first call is reported inactive, push-2 becomes the connected active
        // call, nothing is left waiting, and InCall stays open for the new call.
        secondCall().findViewById(R.id.incall_dialog_incoming_call_answer_end_button).performClick();
        phone.waitFor(() -> phone.reported(eVoipState.CallState_Inactive, first));

        assertEquals("push-2", call().id);
        assertTrue(call().isConnected());
        assertNull(AppTracker.getInstance().waitingCall);
        assertFalse(inCall.isFinishing());
    }

    @Test
    public void waitingCallDeclinedLeavesTheFirst() throws Exception {
        InCall inCall = phone.callOut("Bob", "+15550100", null, false);
        String first = call().id;
        Dialog offer = secondCall();
        // Declining reports push-2 inactive and leaves the first call active. The dialog closes
        // and InCall stays open.
        offer.findViewById(R.id.incall_dialog_incoming_call_decline_button).performClick();
        phone.waitFor(() -> phone.reported(eVoipState.CallState_Inactive, "push-2"));

        assertEquals(first, call().id);
        assertNull(AppTracker.getInstance().waitingCall);
        assertFalse(offer.isShowing() || inCall.isFinishing());
    }

    @Test
    public void unansweredCallLeavesAnAudioNoteForTheCallee() throws Exception {
        // Bob has a server account so that the note can reach his mailbox. His solvidorId is used
        // as the call's thread id.
        AccountApi.Account bob = phone.server.accounts.create("bob@example.com", "Secret123", "+15550100");
        InCall inCall = phone.callOut("Bob", "+15550100", bob.solvidorId, false);
        // CallState_Idle_NoAnswer makes InCall start AudioRecorderActivity for a result with
        // request code 0. The file_path extra names the file the recording is written to.
        phone.engineSends(eVoipState.CallState_Idle_NoAnswer, call().id);
        AudioRecorderActivity recorder = phone.next(AudioRecorderActivity.class);
        IntentForResult request = shadowOf(inCall).getNextStartedActivityForResult();
        assertEquals(0, request.requestCode);

        String path = request.intent.getStringExtra("file_path");
        Files.write(Paths.get(path), new byte[] {1, 2, 3}); // what the microphone records, 3 s long
        // MediaPlayer is told the file lasts 3000 ms. Eight seconds of looper time then pass, and
        // send is clicked only once recordStartTime shows that recording has started.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        phone.waitFor(() -> recorder.recordStartTime != 0);
        recorder.findViewById(R.id.audio_recorder_send).performClick();
        phone.waitFor(recorder::isFinishing);
        // Robolectric does not pass results between activities by itself, so the recorder's result
        // code and intent are handed back to InCall here.
        shadowOf(inCall).receiveResult(request.intent, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
        // key is a one-slot array so that the lambda can store the attachment key. The wait ends
        // when Bob's first message has an attachment named after the recording file.
        String[] key = new String[1];
        phone.waitFor(() -> !phone.server.messages.mailbox(bob.solvidorId).isEmpty() && (key[0] = phone.server.messages.attachmentKey(
                phone.server.messages.mailbox(bob.solvidorId).get(0).message.id, new File(path).getName())) != null);

        // The stored object must hold exactly the three bytes written, and InCall must finish.
        assertArrayEquals(new byte[] {1, 2, 3}, phone.server.messages.object(key[0]));
        assertTrue(inCall.isFinishing());
    }

    @Test
    public void longOnNetCallAsksForARatingWhenItEnds() throws Exception {
        InCall inCall = phone.callOut("Bob", "+15550100", "0v2000", false);
        // Moving startTime back 301000 ms (five minutes and one second) makes the call last more
        // than five minutes when it ends.
        call().startTime -= 301000; // five minutes on the line
        tap(inCall, R.id.in_call_btn_end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Rating rating = phone.next(Rating.class);

        // Rate later stores the reminder flag in Pref and closes Rating.
        ShadowDialog.getLatestDialog().findViewById(R.id.rating_btn_rate_later).performClick();
        assertTrue(Pref.getInstance().getRateReminderLater());
        assertTrue(rating.isFinishing());
    }

    @Test
    public void ratingPutOffADayAgoIsAskedAgain() throws Exception {
        // The first reminder date is set one day plus one second in the past (86400000 ms + 1000
        // ms). The same long on-net call must still lead to Rating.
        Pref.getInstance().setRateReminderFirstDate(System.currentTimeMillis() - 86400000L - 1000);
        InCall inCall = phone.callOut("Bob", "+15550100", "0v2000", false);
        call().startTime -= 301000;
        tap(inCall, R.id.in_call_btn_end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        phone.next(Rating.class);
    }
}
