/*
 * Robolectric tests feed call pushes to SyncService.handleMessage and follow the incoming call
 * screen through answering with or without video, rejecting, rejecting with a reply, a caller who
 * hangs up, and the lock-screen variant. push builds the JSON payload with CID push-1, number
 * +15550123 and name Dan, so the call id in every test is push-1. answer clicks the chosen button
 * and checks the shared outcome: InCall opens, the call connects, IncomingCall finishes, and
 * CallState_Connected is reported for push-1. Each test gets a fresh signed-in fixture from
 * signIn, closed afterwards.
 */
package com.solvidor.TimeToCall.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solvidor.TimeToCall.CallFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.SyncService;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.VOIPManagerAndroid.VoXIPDefaults;
import com.solvidor.VOIPManagerAndroid.VoXIPService;
import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.messaging.MissedCallType;
import com.solvidor.stub.AccountApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Calls a push announces: from SyncService to the incoming call screen and on. */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallTest {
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
        // Read anew on each use, because answering or rejecting sets or clears the active call.
        return AppTracker.getInstance().activeCall;
    }

    private static String text(Activity screen, int header, int id) {
        // Reads id inside the given header view, so name and number are taken from that header and
        // not from elsewhere on the screen.
        return ((TextView) screen.findViewById(header).findViewById(id)).getText().toString();
    }

    /** A call push as the push service hands it on. */
    private void push(String type) {
        // type picks the kind of call, ocall or vcall in these tests. The final argument is passed
        // as true in every test here.
        SyncService.handleMessage(phone.app, "{\"type\":\"" + type + "\",\"CID\":\"push-1\",\"Number\":\"+15550123\",\"Name\":\"Dan\"}", true);
    }

    private InCall answer(IncomingCall incoming, int button) throws Exception {
        incoming.findViewById(button).performClick();
        InCall inCall = phone.next(InCall.class);
        phone.waitFor(() -> call().isConnected());
        assertTrue(incoming.isFinishing());
        assertTrue(phone.reported(eVoipState.CallState_Connected, "push-1"));
        return inCall;
    }

    @Test
    public void pushedCallRingsAndIsAnsweredOnTheCallScreen() throws Exception {
        push("ocall");
        IncomingCall incoming = phone.next(IncomingCall.class);
        assertEquals("Dan", text(incoming, R.id.incoming_call_header, R.id.call_header_name));
        // alertingIncoming is true while the screen rings and false once the call is answered.
        // InCall then shows the pushed number in its first remote header.
        assertTrue(AppTracker.getInstance().alertingIncoming);

        InCall inCall = answer(incoming, R.id.incoming_call_answer);
        assertEquals("push-1", call().id);
        assertFalse(AppTracker.getInstance().alertingIncoming);
        assertEquals("+15550123", text(inCall, R.id.in_call_remote_1, R.id.call_header_number));
    }

    @Test
    public void videoCallIsAnsweredWithVideo() throws Exception {
        push("vcall");
        InCall inCall = answer(phone.next(IncomingCall.class), R.id.incoming_call_answer);

        assertTrue(call().video);
        // Answering a vcall push gives the engine InCall's videoSurface, compared by identity.
        assertTrue(VoXIPDefaults.videoSurface == inCall.videoSurface);
    }

    @Test
    public void videoCallIsAnsweredWithAudioOnly() throws Exception {
        push("vcall");
        answer(phone.next(IncomingCall.class), R.id.incoming_call_answer_with_audio_layout);

        // Answering through the audio-only layout leaves video off, even for a vcall push.
        assertFalse(call().video);
    }

    @Test
    public void rejectEndsTheCall() throws Exception {
        push("ocall");
        IncomingCall incoming = phone.next(IncomingCall.class);
        incoming.findViewById(R.id.incoming_call_reject).performClick();
        phone.waitFor(() -> phone.reported(eVoipState.CallState_Inactive, "push-1"));

        assertTrue(incoming.isFinishing());
        assertNull(call());
    }

    @Test
    public void rejectWithAMessageSendsItToTheCaller() throws Exception {
        // Dan has an account so the reply can land in his mailbox. Picking the first reply sends
        // its text, the localized busy message, as the message body, ends push-1 and records no
        // new missed call.
        AccountApi.Account dan = phone.server.accounts.create("dan@example.com", "Secret123", "+15550123");
        push("ocall");
        IncomingCall incoming = phone.next(IncomingCall.class);
        incoming.findViewById(R.id.incoming_call_reject_with_sms_layout).performClick();
        String reply = AppStrings.getInstance().get("INCOMING_CALL_REPLY_MESSAGE_I_AM_BUSY");
        // The reply buttons are the children of the first child of the dialog's custom area, and
        // the busy reply comes first.
        ViewGroup replies = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_custom)).getChildAt(0);
        assertEquals(reply, ((Button) replies.getChildAt(0)).getText().toString());
        replies.getChildAt(0).performClick();
        phone.waitFor(() -> !phone.server.messages.mailbox(dan.solvidorId).isEmpty());

        assertEquals(reply, phone.server.messages.mailbox(dan.solvidorId).get(0).message.body);
        assertTrue(phone.reported(eVoipState.CallState_Inactive, "push-1"));
        assertTrue(incoming.isFinishing());
        assertEquals(0, AppTracker.getInstance().getNewMissedCallCount());
    }

    @Test
    public void aCallerWhoHangsUpClosesTheScreenAndLeavesAMissedCall() throws Exception {
        push("ocall");
        IncomingCall incoming = phone.next(IncomingCall.class);
        // The engine ends push-1 before it is answered. The screen finishes, and the call counts
        // as one new missed call of type Missed_Onnet, first among recent calls.
        phone.engineSends(eVoipState.CallState_Inactive, "push-1");
        phone.waitFor(() -> call() == null);

        assertTrue(incoming.isFinishing());
        assertEquals(1, AppTracker.getInstance().getNewMissedCallCount());
        assertEquals(MissedCallType.Missed_Onnet, AppTracker.getInstance().getRecentCalls().get(0).callType);
    }

    @Test
    public void overTheLockScreenTheVolumeKeysSilenceTheRinger() throws Exception {
        // A locked keyguard makes the push open LockScreenIncomingCall. Volume down is consumed
        // and stops the alert sound, but the call is still alerting.
        shadowOf((KeyguardManager) phone.app.getSystemService(Context.KEYGUARD_SERVICE)).setKeyguardLocked(true);
        push("ocall");
        LockScreenIncomingCall lock = phone.next(LockScreenIncomingCall.class);
        assertTrue(VoXIPService.getVoxipAudioPlaying().isIncomingAlertSoundPlaying());

        assertTrue(lock.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertFalse(VoXIPService.getVoxipAudioPlaying().isIncomingAlertSoundPlaying());
        assertTrue(AppTracker.getInstance().alertingIncoming);
    }
}
