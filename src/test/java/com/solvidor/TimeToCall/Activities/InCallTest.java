package com.solvidor.TimeToCall.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.solvidor.Shared.UI.CheckableImageView;
import com.solvidor.TimeToCall.CallFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.VOIPManagerAndroid.VoXIPDefaults;
import com.solvidor.VOIPManagerAndroid.eVoipState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The call screen's controls on a connected call. */
@RunWith(RobolectricTestRunner.class)
public class InCallTest {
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
        return AppTracker.getInstance().activeCall;
    }

    /** Clicks a control as the user does: only an enabled one. */
    private void tap(InCall inCall, int id) throws Exception {
        View view = inCall.findViewById(id);
        assertTrue(inCall.getResources().getResourceEntryName(id) + " enabled", view.isEnabled());
        view.performClick();
        phone.waitFor(() -> true);
    }

    @Test
    public void muteButtonMutesAndUnmutes() throws Exception {
        InCall inCall = phone.callOut("Bob", "+15550100", null, false);
        CheckableImageView mute = (CheckableImageView) inCall.findViewById(R.id.in_call_tv_mute);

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

        tap(inCall, R.id.in_call_tv_hold);
        assertTrue(phone.reported(eVoipState.CallState_OnHold, call().id));
        assertTrue(call().localHold && hold.isChecked());
        assertEquals(View.VISIBLE, inCall.findViewById(R.id.in_call_local_hold).getVisibility());

        phone.events.clear();
        tap(inCall, R.id.in_call_local_hold);
        assertTrue(phone.reported(eVoipState.CallState_Connected, call().id));
        assertFalse(call().localHold || hold.isChecked());
        assertEquals(View.INVISIBLE, inCall.findViewById(R.id.in_call_local_hold).getVisibility());
    }

    @Test
    public void keypadSendsEachKeyAsDtmf() throws Exception {
        InCall inCall = phone.callOut("Bob", "+15550100", null, false);
        tap(inCall, R.id.in_call_tv_keypad);
        assertEquals(View.VISIBLE, inCall.findViewById(R.id.in_call_keypad).getVisibility());

        tap(inCall, R.id.dialer_key_5);
        assertTrue(phone.reported(eVoipState.CallState_DtmfSent, call().id));
    }

    @Test
    public void mediaPanelRoutesTheAudio() throws Exception {
        InCall inCall = phone.callOut("Bob", "+15550100", null, false);
        AudioManager audio = (AudioManager) inCall.getSystemService(Context.AUDIO_SERVICE);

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
        String callId = call().id;

        tap(inCall, R.id.in_call_btn_end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        phone.waitFor(() -> phone.reported(eVoipState.CallState_Inactive, callId));

        assertNull(call());
        assertTrue(inCall.isFinishing());
    }

    @Test
    public void videoCallGivesTheEngineItsSurfacesAndShowsTheVideo() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        InCall inCall = phone.callOut("Bob", "+15550100", "0v2000", true);

        assertTrue(call().video);
        assertTrue(VoXIPDefaults.videoSurface == inCall.videoSurface && VoXIPDefaults.cameraSurface == inCall.fakeCameraSurface);
        assertEquals(View.VISIBLE, inCall.findViewById(R.id.in_call_video_surface_container).getVisibility());
    }
}
