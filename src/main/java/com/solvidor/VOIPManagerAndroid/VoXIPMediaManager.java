/*
 * Drives call audio for the VoIP service: the system audio mode, the speaker, earpiece or
 * bluetooth route, vibration, and every tone, all played through one MediaPlayer field. Starting
 * any tone stops and releases the previous player first, so at most one player exists and
 * currentPlayingRes names what it plays, or -1 when nothing plays. Three flags record which
 * looping tones (incoming call waiting, in-call waiting, hold) are still wanted, and
 * playLoopingTonesByPriority starts the highest one. The completion listener installed by playFile
 * calls back into that method, both when a one-shot tone ends and when stopPlayingInternal tears a
 * player down. Build the manager with a running service before any other call, and call
 * StopVoXIPMediaManager to close bluetooth and release the player.
 */
package com.solvidor.VOIPManagerAndroid;

import static com.solvidor.VOIPManagerAndroid.VoXIPDefaultsInternal.Log;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.telephony.TelephonyManager;

import com.solvidor.VxBluetooth.VoXIPBluetooth;
import com.solvidor.VxBluetooth.VoXIPBluetoothManager;

import java.io.IOException;

/**
 * Implements the audio-playing interface used by the call layer; methods touch fields without
 * locking, so callers are expected to use one thread.
 */
public class VoXIPMediaManager implements VoXIPAudioPlayingInterface {
    private static String logTag = "VoXIPMediaManager";
    /**
     * The only player in use; null whenever stopPlayingInternal has released it, and replaced with
     * a new instance by each playFile call.
     */
    MediaPlayer mediaPlayer;
    /**
     * Listener attached to the current player; stopPlayingInternal fires it by hand, so clearing
     * it first is how a caller stops the next looping tone from being chained in.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    /**
     * Flags that a tone is wanted, not that it is sounding; playLoopingTonesByPriority reads them
     * in the order incoming waiting, in-call waiting, hold.
     */
    private boolean holdTonePlaying;
    private boolean incomingWaitingPlaying;
    private boolean inCallWaitingPlaying;
    /**
     * Resource id of the tone last handed to playFile, or -1; the start methods compare against it
     * to avoid restarting a tone that is already current.
     */
    int currentPlayingRes;
    /**
     * True between PauseMediaPlayer and RestartMediaPlayer, whether or not the system granted
     * focus, so each request is abandoned exactly once.
     */
    private boolean audioFocusRequested;

    /**
     * Last route passed to setAudioRoute (0 earpiece, 1 speaker, 2 bluetooth); -1 until the first
     * call, so the first real route always counts as a change.
     */
    private int activeAudioRoute;

    /**
     * Only logs each focus change; no playback or route is changed in response, and codes other
     * than the four listed are logged only by the scope entry.
     */
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            try {
                VoXIPLogger.LogScopeEnter("focusChange", Integer.toString(focusChange));
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                    VoXIPLogger.LogDebug("audio focus temporarily lost");
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                    VoXIPLogger.LogDebug("audio focus temporarily lost and we may duck");
                } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    VoXIPLogger.LogDebug("audio focus gained");
                } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                    VoXIPLogger.LogDebug("audio focus lost");
                }
            } finally {
                VoXIPLogger.LogScopeExit();
            }
        }
    };

    /**
     * Obtained from the service in the constructor; every mode, speaker, volume and focus call
     * goes through it.
     */
    AudioManager audioManager;
    /* Service */
    private VoXIPService service;
    /* System services */
    private Vibrator vibrator;
    /* Bluetooth */
    private VoXIPBluetooth bluetooth;
    private TelephonyManager telephonyManager;

    /**
     * Raw resource ids supplied by the constructor; they serve both as playFile sources and as
     * keys compared against currentPlayingRes.
     */
    private int busyToneRes;
    private int ringingToneRes;
    private int ringingCallWaitingToneRes;
    private int alertToneRes;
    private int alertCallWaitingToneRes;
    private int alertNewCallWaitingToneRes;
    private int endCallToneRes;
    private int holdToneRes;
    private int beginHoldToneRes;
    private int endHoldToneRes;

    // Integer to string
    final String describeTone(final int tone) {

        // Checks the ids in a fixed order, so if two tone ids are equal the earlier name wins; for
        // example, a tone equal to holdToneRes but to none of the earlier ids returns "HoldTone",
        // and an id matching nothing returns "Unknown".
        return tone == -1 ? "None" :

                tone == busyToneRes ? "BusyTone" :

                        tone == ringingToneRes ? "RingingTone" :

                                tone == ringingCallWaitingToneRes ? "RingingCallWaitingTone" :

                                        tone == alertToneRes ? "AlertTone" :

                                                tone == alertCallWaitingToneRes ? "AlertCallWaitingTone" :

                                                        tone == alertNewCallWaitingToneRes ? "AlertNewCallWaitingTone" :

                                                                tone == endCallToneRes ? "EndCallTone" :

                                                                        tone == holdToneRes ? "HoldTone" :

                                                                                tone == beginHoldToneRes ? "BeginHoldTone" :

                                                                                        tone == endHoldToneRes ? "EndHoldTone" :

                                                                                                "Unknown";

    }

    /**
     * Only records state and looks up system services; no audio mode, route or playback is touched
     * until the other methods are called.
     */
    public VoXIPMediaManager(final VoXIPService service, int busyToneRes, int ringingToneRes,
            int ringingCallWaitingToneRes, int alertToneRes, int alertCallWaitingToneRes,
            int alertNewCallWaitingToneRes, int endCallToneRes, int holdToneRes, int beginHoldToneRes,
            int endHoldToneRes) {
        VoXIPLogger.LogScopeEnter();
        // initial state
        this.mediaPlayer = null;
        this.completionListener = null;
        this.holdTonePlaying = false;
        this.incomingWaitingPlaying = false;
        this.inCallWaitingPlaying = false;
        this.currentPlayingRes = -1;
        this.audioFocusRequested = false;
        this.activeAudioRoute = -1;

        this.busyToneRes = busyToneRes;
        this.ringingToneRes = ringingToneRes;
        this.ringingCallWaitingToneRes = ringingCallWaitingToneRes;
        this.alertToneRes = alertToneRes;
        this.alertCallWaitingToneRes = alertCallWaitingToneRes;
        this.alertNewCallWaitingToneRes = alertNewCallWaitingToneRes;
        this.endCallToneRes = endCallToneRes;
        this.holdToneRes = holdToneRes;
        this.beginHoldToneRes = beginHoldToneRes;
        this.endHoldToneRes = endHoldToneRes;

        this.service = service;

        // All three system services and the bluetooth helper come from the passed service, so it
        // must be a live context at this point.
        this.audioManager = (AudioManager) this.service.getSystemService(Context.AUDIO_SERVICE);
        this.vibrator = (Vibrator) this.service.getSystemService(Context.VIBRATOR_SERVICE);
        this.bluetooth = VoXIPBluetoothManager.getBluetooth(service);
        this.telephonyManager = (TelephonyManager) this.service
                .getSystemService(Context.TELEPHONY_SERVICE);
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Closes bluetooth and drops the reference, then releases any player; an exception from either
     * step is logged, not thrown.
     */
    public void StopVoXIPMediaManager() {
        VoXIPLogger.LogScopeEnter();
        try {
            bluetooth.Close();
            bluetooth = null;
            if (this.mediaPlayer != null) {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
            }
        } catch (Exception exception) {
            VoXIPLogger.LogError("Error while stopping manager", exception);
        }
        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void setAudioInCallMode() {
        // Picks the audio mode by platform level and device: API levels above 10 always use
        // MODE_IN_COMMUNICATION, and the device and vendor checks below are reached only on older
        // levels.
        int OSVersion = Build.VERSION.SDK_INT;
        Log("VoXIPMediaManager.setAudioInCallMode", "Start", false);
        if (OSVersion > 10) {
            Log("VoXIPMediaManager.setAudioInCallMode",
                    "audio mode set to MODE_IN_COMMUNICATION", false);
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else if (Build.DEVICE.toLowerCase().contains("gt-i9000")) {
            Log("VoXIPMediaManager.setAudioInCallMode", "audio mode set to MODE_NORMAL", false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else if (DeviceSpecific.isSamsung()) {
            Log("VoXIPMediaManager.setAudioInCallMode",
                    "audio mode set to MODE_IN_CALL->MODE_NORMAL", false);
            // Switches to MODE_IN_CALL and straight back to MODE_NORMAL, leaving the device in
            // normal mode after passing through in-call.
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else if (DeviceSpecific.isHTC()) {
            Log("VoXIPMediaManager.setAudioInCallMode", "audio mode set to MODE_NORMAL", false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        } else if (DeviceSpecific.isMotorola()) {
        } else {
            // Default for older devices that matched no vendor branch above; the Motorola branch
            // leaves the current mode as it is.
            Log("VoXIPMediaManager.setAudioInCallMode", "audio mode set to MODE_IN_CALL", false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    /**
     * Writes the mode, speaker state and current and maximum volume of five streams, each line
     * tagged with the caller-supplied name so separate dumps can be told apart.
     */
    public void logAudioState(String functionName) {

        String logfn = "logAudioState[" + functionName + "]";

        Log(logfn, "Start", false);
        logAudioMode();
        Log(logfn, "Speaker state=[" + audioManager.isSpeakerphoneOn() + "]", false);
        Log(logfn, "Voice Call MaxVolume=[" +
                audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) + "]", false);
        Log(logfn, "Voice Call Volume=[" +
                audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) + "]", false);
        Log(logfn, "Ring MaxVolume=[" + audioManager.getStreamMaxVolume(AudioManager.STREAM_RING)
                + "]", false);
        Log(logfn, "Ring Volume=[" + audioManager.getStreamVolume(AudioManager.STREAM_RING) + "]",
                false);
        Log(logfn, "Alarm MaxVolume=[" + audioManager.getStreamMaxVolume(AudioManager.STREAM_ALARM)
                + "]", false);
        Log(logfn, "Alarm Volume=[" + audioManager.getStreamVolume(AudioManager.STREAM_ALARM) + "]",
                false);
        Log(logfn, "System MaxVolume=[" +
                audioManager.getStreamMaxVolume(AudioManager.STREAM_SYSTEM) + "]", false);
        Log(logfn, "System Volume=[" + audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)
                + "]", false);
        Log(logfn, "Music MaxVolume=[" + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
                + "]", false);
        Log(logfn, "Music Volume=[" + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "]",
                false);
        Log(logfn, "End", false);
    }

    /**
     * Logs the raw mode number first, then a named line only for the four modes tested; any other
     * mode value gets just the raw line.
     */
    public void logAudioMode() {
        Log("VoXIPMediaManager.logAudioMode",
                "audio mode is [" + audioManager.getMode() + "]", false
        );
        if (audioManager.getMode() == AudioManager.MODE_IN_CALL) {
            Log("VoXIPMediaManager.logAudioMode",
                    "audio mode is MODE_IN_CALL " + audioManager.getMode(), false);
        } else if (audioManager.getMode() == AudioManager.MODE_RINGTONE) {
            Log("VoXIPMediaManager.logAudioMode",
                    "audio mode is MODE_RINGTONE " + audioManager.getMode(), false);
        } else if (audioManager.getMode() == AudioManager.MODE_NORMAL) {
            Log("VoXIPMediaManager.logAudioMode",
                    "audio mode is MODE_NORMAL " + audioManager.getMode(), false);
        } else if (audioManager.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            Log("VoXIPMediaManager.logAudioMode",
                    "audio mode is MODE_IN_COMMUNICATION " + audioManager.getMode(), false);
        }
    }

    /**
     * Restore audio mode to normal
     */
    @Override
    public void setAudioInNormalMode() {
        // Leaves the mode unchanged only when both the WebRTC architecture check passes and the
        // API level is not above 10; every other device is set to MODE_NORMAL.
        Log("VoXIPMediaManager.setAudioInNormalMode", "Start", false);
        /* Conditions when we do not want to restore to NORMAL mode */
        if (DeviceSpecific.ArchitectureValidForWebrtc()
                && !DeviceSpecific.isAPILevelHigherThan10()) {
            Log("VoXIPMediaManager.setAudioInNormalMode", "Not Setting", false);
        } else {
            /* Condition when we set audio to normal mode */
            Log("VoXIPMediaManager.setAudioInNormalMode", "Setting", false);
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    public boolean isInRingtoneMode() {
        boolean isInRingtoneMode = false;

        // Reads the mode fresh from the system each call, so it reflects changes made outside this
        // class too.
        if (audioManager.getMode() == AudioManager.MODE_RINGTONE) {
            isInRingtoneMode = true;
        }

        return isInRingtoneMode;
    }

    @Override
    public void setAudioInRingtoneMode() {
        Log("VoXIPMediaManager.setAudioInRingtoneMode", "Start", false);
        audioManager.setMode(AudioManager.MODE_RINGTONE);
    }

    @Override
    public void setSpeakerphoneOn(boolean on) {
        // Passes straight to the AudioManager with logging on both sides; no route bookkeeping is
        // updated, so activeAudioRoute is not changed by this call.
        Log("setSpeakerphoneOn",
                "[" + on + "]", false
        );
        audioManager.setSpeakerphoneOn(on);

        Log("setSpeakerphoneOn",
                "End", false
        );
    }

    @Override
    public boolean isSpeakerphoneOn() {
        Log("VoXIPMediaManager.isSpeakerphoneOn",
                "called , AudioManager speaker is = " + audioManager.isSpeakerphoneOn(), false
        );
        // Queried a second time after the log line, and this second reading is the one returned.
        boolean res = audioManager.isSpeakerphoneOn();
        Log("VoXIPMediaManager.isSpeakerphoneOn",
                "result = " + res, false
        );
        return res;
    }

    // TODO should we care if we are calling Bluetooth Mode (can be
    // activated through an App and not only the audio route)
    public boolean isAudioThroughBluetooth() {
        return this.bluetooth.isAudioThroughBluetooth();
    }

    public boolean isWiredHeadsetOn() {
        return audioManager.isWiredHeadsetOn();
    }

    @Override
    public void stopBlueTooth() {
        this.bluetooth.setBluetoothOff();
    }

    public int GetRingVolume() {
        // Reads the voice-call stream volume, the same stream that playFile routes its tones to.
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        Log("VoXIPMediaManager.GetRingVolume",
                "called , GetRingVolume is = " + volume, false
        );

        return volume;
    }

    public boolean isBluetoothRouteAvailable() {
        // A route counts as usable only when bluetooth is both available and connected;
        // setAudioRoute refuses route 2 otherwise.
        return bluetooth.isBluetoothAvailable() && bluetooth.isBluetoothConnected();
    }

    @Override
    public int getAudioRoute() {
        return this.activeAudioRoute;
    }

    @Override
    public void setAudioRoute(int audioRoute) {
        Log("setAudioRoute",
                "Start. activeAudioRoute=[" + this.activeAudioRoute + "], New=[" + audioRoute + "]",
                false);

        // Bluetooth routing is not allowed when GSM call is in progress.
        if (audioRoute == 2) {

            // Both bluetooth checks return before activeAudioRoute is touched, so a refused
            // request leaves the previous route recorded.
            if (!this.isBluetoothRouteAvailable()) {
                Log("setAudioRoute",
                        "Can't set bluetooth route, BT not available.", false);
                return;
            }
            // Any call state other than idle on the cellular side, ringing included, blocks the
            // bluetooth route.
            if (this.telephonyManager
                    .getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                Log("setAudioRoute",
                        "Can't set bluetooth route while in a GSM call.", false
                );
                return;
            }

        }

        // The new route is stored before it is applied, so getAudioRoute reports it even when the
        // switch below does nothing; for example, setAudioRoute(1) twice in a row runs the switch
        // only the first time.
        int oldAudioRoute = this.activeAudioRoute;
        this.activeAudioRoute = audioRoute;

        // Re-apply the route when it changed, or when bluetooth is requested while the speaker is on.
        if (oldAudioRoute != this.activeAudioRoute
                || (audioRoute == 2 && isSpeakerphoneOn())) {

            // Speaker is forced off first so each case starts from a known state; any value
            // outside 0 to 2 is stored and ends here with the speaker off and no message sent.
            this.setSpeakerphoneOn(false); // turn off each route and turn only the on we are switching to

            switch (audioRoute) {

                case 0:
                    Log("setAudioRoute",
                            "AUDIO_ROUTE_EARPIECE", false);
                    this.bluetooth.setBluetoothScoOff();
                    // Tells the native side through the service's JNI callback which route is now
                    // active, using the enum's code.
                    VoXIPService.jniVoXIPCallBack.SendMessage(eVoipState.CallState_EarpieceOn
                            .getCode());
                    break;

                case 1:
                    Log("setAudioRoute",
                            "AUDIO_ROUTE_SPEAKER", false);

                    this.bluetooth.setBluetoothScoOff();
                    this.setSpeakerphoneOn(true);
                    VoXIPService.jniVoXIPCallBack
                            .SendMessage(eVoipState.CallState_SpeakerOn.getCode());
                    break;

                case 2:
                    Log("setAudioRoute",
                            "AUDIO_ROUTE_BLUETOOTH", false);

                    // Requests SCO audio; the bluetooth-on message below is sent only if audio is
                    // already flowing through bluetooth at this moment, otherwise no message is
                    // sent by this call.
                    this.bluetooth.setBluetoothOn();

                    if (this.isAudioThroughBluetooth()) {
                        VoXIPService.jniVoXIPCallBack
                                .SendMessage(eVoipState.CallState_BluetoothOn.getCode());
                    }
                    break;
            }
        }

    }

    /**
     * Plays a raw resource on the voice-call stream, replacing whatever the single player was
     * doing. The looping flag goes to the player, and resetSpeakerWhenFinished picks a completion
     * listener that also turns the speaker off. Errors from setup or start are logged and not
     * thrown.
     */
    private void playFile(final int resId, final boolean looping,
            final boolean resetSpeakerWhenFinished) {
        VoXIPLogger.LogScopeEnter();

        AssetFileDescriptor afd = null;
        try {
            VoXIPLogger.LogDebug("PlayFile: playing file: " + resId + ":" +
                    describeTone(resId));

            // Detaches the old listener before stopping, so stopPlayingInternal finds none to fire
            // and no looping tone is chained in between the old tone and this one.
            if (this.completionListener != null) {
                this.completionListener = null;

                if (mediaPlayer != null) {
                    this.mediaPlayer.setOnCompletionListener(null);
                }
            }

            // Releases the old player and resets currentPlayingRes to -1 before the new id is
            // recorded below.
            stopPlayingInternal();

            // Recorded before the player is built, so the duplicate checks in the start methods
            // see the new id as soon as this call begins.
            this.currentPlayingRes = resId;

            VoXIPLogger.LogDebug("PlayFile: Creating new MediaPlayer");
            mediaPlayer = new MediaPlayer();

            // The descriptor only supplies offset and length to setDataSource; it is closed in the
            // finally block once the player has its data.
            afd = this.service.getResources().openRawResourceFd(
                    resId);


            VoXIPLogger.LogDebug("PlayFile: setting source");
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                    afd.getLength());

            VoXIPLogger.LogDebug("PlayFile: After setting source");

            logAudioMode();
            // Stream type must be set before prepare for it to take effect on this player.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
            VoXIPLogger.LogDebug("PlayFile: before prepare");
            mediaPlayer.prepare(); // prepare

            // A looping player never reaches completion on its own, so the listener below acts for
            // it only when stopPlayingInternal invokes it by hand.
            mediaPlayer.setLooping(looping); // setting looping

            if (resetSpeakerWhenFinished) {
                this.completionListener = new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // Checks the field, not the parameter: when stopPlayingInternal fires this
                        // listener the field is already null, so it counts as not looping and the
                        // next wanted tone is chosen.
                        boolean isCurrentPlayingLooping =
                                VoXIPMediaManager.this.mediaPlayer != null
                                        && VoXIPMediaManager.this.mediaPlayer.isLooping();
                        VoXIPLogger.LogDebug("PlayFile.onCompletion 1: isLooping = " +
                                isCurrentPlayingLooping + ", current resource = " +
                                describeTone(VoXIPMediaManager.this.currentPlayingRes));
                        if (!isCurrentPlayingLooping) {
                            // Speaker goes off directly through the AudioManager, then
                            // currentPlayingRes is cleared so playLoopingTonesByPriority does not
                            // mistake the finished tone for a current one.
                            audioManager.setSpeakerphoneOn(false);
                            currentPlayingRes = -1;
                            playLoopingTonesByPriority();
                        }
                    }
                };
                // Attached before start so the listener is in place by the time a short tone can
                // end.
                this.mediaPlayer.setOnCompletionListener(this.completionListener);
            } else { // !resetSpeakerWhenFinished
                this.completionListener = new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        boolean isCurrentPlayingLooping =
                                VoXIPMediaManager.this.mediaPlayer != null
                                        && VoXIPMediaManager.this.mediaPlayer.isLooping();
                        VoXIPLogger.LogDebug("PlayFile.onCompletion 2: isLooping = " +
                                isCurrentPlayingLooping + ", current resource = " +
                                describeTone(VoXIPMediaManager.this.currentPlayingRes));
                        // Same as the other listener without touching the speaker; for example,
                        // when the end-hold tone ends while the in-call waiting flag is set,
                        // currentPlayingRes becomes -1 and the in-call waiting tone starts
                        // looping.
                        if (!isCurrentPlayingLooping) {
                            currentPlayingRes = -1;
                            playLoopingTonesByPriority();
                        }
                    }
                };

                this.mediaPlayer.setOnCompletionListener(this.completionListener);
            }

            VoXIPLogger.LogDebug("PlayFile: before start");
            // Playback runs asynchronously after start; currentPlayingRes stays set until the tone
            // completes or is stopped.
            mediaPlayer.start();
            VoXIPLogger.LogDebug("PlayFile: after start playing file");
        } catch (IllegalArgumentException e) {
            VoXIPLogger.LogError("PlayFile: IllegalArgumentException: " + e.getMessage());
        } catch (IllegalStateException e) {
            VoXIPLogger.LogError("PlayFile: IllegalStateException:[" + e.getMessage() + "]");
        } catch (IOException e) {
            VoXIPLogger.LogError("PlayFile: IOException: " + e.getMessage());
        } finally {
            // Closed whether setup succeeded or threw, so the descriptor does not outlive this
            // call.
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    VoXIPLogger.LogError("PlayFile: IOException: " + e.getMessage());
                }
            }
        }
        VoXIPLogger.LogScopeExit();
    }

    /* Incoming Alert */

    @Override
    public void StartIncomingAlertSound() {
        // Zero selects the system default ringtone in the overload below instead of a raw
        // resource.
        this.StartIncomingAlertSound(0);
    }

    @Override
    public void StartIncomingAlertSound(int resourceId) {
        VoXIPLogger.LogScopeEnter();

        AssetFileDescriptor afd = null;
        try {
            if (this.completionListener != null) {
                this.completionListener = null;

                if (mediaPlayer != null) {
                    this.mediaPlayer.setOnCompletionListener(null);
                }
            }

            // After this stop the player field is null, so the null check below creates a fresh
            // player on the ringing path.
            stopPlayingInternal();

            // Global flag read by isIncomingAlertSoundPlaying and cleared by
            // StopIncomingAlertSound; it is set even when the ringer mode means no sound plays.
            VoXIPDefaultsInternal.isIncomingAlert = true;
            Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);

            // Sound plays only in normal ringer mode, except on the HTC One X, which takes this
            // path in every ringer mode.
            if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL ||
                    DeviceSpecific.isHTCOneX()) { // HTC One X plays the alert regardless of ringer mode
                VoXIPLogger.LogDebug("StartIncomingAlertSound: start ringing");

                if (mediaPlayer == null) {
                    VoXIPLogger.LogDebug("StartIncomingAlertSound: Creating new MediaPlayer");
                    mediaPlayer = new MediaPlayer();
                }

                // Zero uses the default ringtone URI; any other value is opened as a raw resource
                // and closed in the finally block.
                if (resourceId == 0) {
                    mediaPlayer.setDataSource(service, defaultUri);
                } else {
                    afd = this.service.getResources().openRawResourceFd(
                            resourceId);
                    VoXIPLogger.LogDebug("StartIncomingAlertSound: setting source");
                    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                            afd.getLength());
                }
                VoXIPLogger.LogDebug("StartIncomingAlertSound: after setDataSource");

                // Unlike playFile tones, the alert uses the ring stream and loops until stopped,
                // and currentPlayingRes stays -1 for it.
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                VoXIPLogger.LogDebug("StartIncomingAlertSound: after setAudioStreamType");

                mediaPlayer.setLooping(true);

                VoXIPLogger.LogDebug(
                        "StartIncomingAlertSound: after setAudioStreamType");
                mediaPlayer.prepare();

                VoXIPLogger.LogDebug("StartIncomingAlertSound: after prepare");
                mediaPlayer.start();
                // Speaker is turned on after playback starts; StopIncomingAlertSound turns it back
                // off.
                this.setSpeakerphoneOn(true);

                VoXIPLogger.LogDebug("StartIncomingAlertSound: after start");
            } else if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                VoXIPLogger.LogDebug("StartIncomingAlertSound: silent mode");
            }

            // Checked separately from the sound, so normal mode both rings and vibrates while
            // vibrate mode only vibrates.
            if (this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE ||
                    this.audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                VoXIPLogger.LogDebug("StartIncomingAlertSound: start vibrate");
                // First value is the delay before vibrating, then alternating on and off times: 0
                // ms wait, 400 ms on, 600 ms off.
                long[] pattern = {
                        0, 400, 600
                };
                // Repeat index 0 loops the whole pattern until cancelled; stopPlayingInternal and
                // StopIncomingAlertSound cancel it.
                this.vibrator.vibrate(pattern, 0);
            }

        } catch (IOException e) {
            VoXIPLogger.LogError("StartIncomingAlertSound: IOException: " + e.getMessage());
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (IOException e) {
                    VoXIPLogger.LogError("StartIncomingAlertSound: IOException: "
                            + e.getMessage());
                }
            }
        }
        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void StopIncomingAlertSound() {
        VoXIPLogger.LogScopeEnter();

        // Does nothing unless the alert flag is set, so a second stop call leaves speaker and
        // vibration untouched.
        if (VoXIPDefaultsInternal.isIncomingAlert) {
            VoXIPLogger.LogDebug("StopIncomingAlertSound: execute");
            VoXIPDefaultsInternal.isIncomingAlert = false;

            // A listener left from an earlier playFile tone is fired here, so a wanted looping
            // tone may restart right after the alert stops.
            this.stopPlayingInternal();

            this.vibrator.cancel();
            this.setSpeakerphoneOn(false);

        }

        VoXIPLogger.LogScopeExit();
    }

    @Override
    public boolean isIncomingAlertSoundPlaying() {
        // Reports the global flag, which is also cleared by stopPlayingInternal whenever it stops
        // a player that is still playing.
        return VoXIPDefaultsInternal.isIncomingAlert;
    }

    /* Ringing */
    @Override
    public void StartRinging() {
        VoXIPLogger.LogScopeEnter();

        // Skips restarting when ringing is already current, so repeated calls keep the loop
        // running without a gap.
        if (this.currentPlayingRes != this.ringingToneRes) {
            this.playFile(this.ringingToneRes, true, false);
        }

        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void StartCallWaitingDialTone() {
        VoXIPLogger.LogScopeEnter();

        // Same duplicate guard as StartRinging, for the call-waiting ringback tone.
        if (this.currentPlayingRes != this.ringingCallWaitingToneRes) {
            this.playFile(this.ringingCallWaitingToneRes, true, false);
        }
        
        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void playBusyTone() {
        VoXIPLogger.LogScopeEnter();
        
        // Plays once with the speaker-reset listener, so the speaker goes off when the tone ends
        // and any wanted looping tone follows.
        this.playFile(this.busyToneRes, false, true);
        
        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void playInCallWaitingTone() {
        VoXIPLogger.LogScopeEnter();

        // Only sets the wish; playLoopingTonesByPriority plays it only if incoming waiting is not
        // also wanted.
        this.inCallWaitingPlaying = true;
        this.playLoopingTonesByPriority();
        
        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void stopInCallWaitingTone() {
        VoXIPLogger.LogScopeEnter("currentPlayingRes", this.describeTone(this.currentPlayingRes));

        // Flag cleared before stopping so the completion listener fired by stopPlayingInternal
        // picks the next wanted tone instead of this one.
        this.inCallWaitingPlaying = false;

        // Stops only if this tone is the one playing; for example, with hold also wanted and
        // in-call waiting playing, this stops it and the listener starts the hold tone.
        if (this.currentPlayingRes == this.alertCallWaitingToneRes) {
            this.stopPlayingInternal();
        }

        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void playIncomingCallWaitingTone() {
        VoXIPLogger.LogScopeEnter();

        // Highest priority of the three, so it replaces an in-call waiting or hold tone already
        // looping.
        this.incomingWaitingPlaying = true;
        this.playLoopingTonesByPriority();
        
        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void stopIncomingCallWaitingTone() {
        VoXIPLogger.LogScopeEnter("currentPlayingRes", this.describeTone(this.currentPlayingRes));

        this.incomingWaitingPlaying = false;

        // Same pattern as stopInCallWaitingTone: clear the wish, stop only if it is current, and
        // let the listener fall back to the next wanted tone.
        if (this.currentPlayingRes == this.alertNewCallWaitingToneRes) {
            this.stopPlayingInternal();
        }

        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void playEndCallTone(boolean isSpeakerOn) {
        VoXIPLogger.LogScopeEnter();

        // Skips if the end-call tone is already current; the speaker flag only chooses whether the
        // speaker is turned off when it ends.
        if (this.currentPlayingRes != this.endCallToneRes) {
            if (isSpeakerOn) {
                this.playFile(this.endCallToneRes, false, true);
            } else {
                this.playFile(this.endCallToneRes, false, false);
            }
        }

        VoXIPLogger.LogScopeExit();
    }

    public void playHoldTone() {
        VoXIPLogger.LogScopeEnter();

        // Sets the wish and lets priority decide, so a call-waiting tone already wanted keeps
        // playing instead.
        this.holdTonePlaying = true;
        this.playLoopingTonesByPriority();
        
        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void playBeginHoldTone() {
        VoXIPLogger.LogScopeEnter();

        // The wish is set before the one-shot begin-hold tone, so its completion listener moves on
        // to the looping hold tone.
        this.holdTonePlaying = true;
        
        // Does not restart while the begin tone or the hold loop itself is current, so repeated
        // calls do not cut off the hold sequence.
        if ((this.currentPlayingRes != this.beginHoldToneRes) &&
                (this.currentPlayingRes != this.holdToneRes)) {
            this.playFile(this.beginHoldToneRes, false, false);
        }
        
        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void playEndHoldTone() {
        VoXIPLogger.LogScopeEnter();

        // Cleared before playing so that, when the end-hold tone finishes, the listener does not
        // bring the hold loop back.
        this.holdTonePlaying = false;
        this.playFile(this.endHoldToneRes, false, false);
        
        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void stopHoldTone() {
        VoXIPLogger.LogScopeEnter("currentPlayingRes", this.describeTone(this.currentPlayingRes));

        // The loop is stopped only if it is current; if a higher-priority tone is playing it
        // continues, and the cleared flag keeps hold from returning later.
        this.holdTonePlaying = false;

        if (this.currentPlayingRes == this.holdToneRes) {
            this.stopPlayingInternal();
        }
        
        VoXIPLogger.LogScopeExit();
    }

    /**
     * Plays the highest-priority looping tone whose playing flag has been set before calling this.
     */
    final void playLoopingTonesByPriority() {
        // Whichever of the three flags is set first in the order incoming waiting, in-call
        // waiting, hold decides the tone; if none is set nothing changes. For example, with
        // in-call waiting and hold both wanted and nothing playing, the in-call waiting tone is
        // started and hold waits until that flag is cleared.
        VoXIPLogger.LogScopeEnter("isPlayingIncomingWaiting",
                Boolean.toString(this.incomingWaitingPlaying),
                "isPlayingInCallWaiting",
                Boolean.toString(this.inCallWaitingPlaying), "isPlayingHold",
                Boolean.toString(this.holdTonePlaying), "currentPlayingRes",
                this.describeTone(this.currentPlayingRes));

        // Once a higher flag is set the lower branches are skipped even if its tone is already
        // current, so a hold tone is never started over a wanted call-waiting tone.
        if (this.incomingWaitingPlaying) {
            if (this.currentPlayingRes != this.alertNewCallWaitingToneRes) {
                this.playFile(this.alertNewCallWaitingToneRes, true, false);
                VoXIPLogger.LogDebug("PlayLoopingTonesByPriority play incoming waiting: currentPlayingRes=" +
                        this.describeTone(this.currentPlayingRes));
            }
        } else if (this.inCallWaitingPlaying) {
            if (this.currentPlayingRes != this.alertCallWaitingToneRes) {
                this.playFile(this.alertCallWaitingToneRes, true, false);
                VoXIPLogger.LogDebug("PlayLoopingTonesByPriority play incall waiting: currentPlayingRes=" +
                        this.describeTone(this.currentPlayingRes));
            }
        } else if ((this.holdTonePlaying) &&
                (this.currentPlayingRes != this.holdToneRes)) {
            // Played looping through playFile, which stops whatever was current, such as a
            // finished one-shot tone's player.
            this.playFile(this.holdToneRes, true, false);
            VoXIPLogger.LogDebug("PlayLoopingTonesByPriority play hold: currentPlayingRes=" +
                    this.describeTone(this.currentPlayingRes));
        }

        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void playAlertTone() {
        VoXIPLogger.LogScopeEnter();
        
        // One-shot with no speaker reset; when it ends, any wanted looping tone takes over through
        // the completion listener.
        this.playFile(this.alertToneRes, false, false);
        
        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void stopPlaying() {
        VoXIPLogger.LogScopeEnter();

        // Listener cleared first so the stop below does not chain into another looping tone.
        if (this.mediaPlayer != null) {
            this.completionListener = null;
            this.mediaPlayer.setOnCompletionListener(null);
        }

        // Vibration is also cancelled inside this call.
        this.stopPlayingInternal();

        // All wishes are cleared after the stop, so later completions or priority calls start
        // nothing until a tone is requested again.
        this.holdTonePlaying = false;
        this.inCallWaitingPlaying = false;
        this.incomingWaitingPlaying = false;

        VoXIPLogger.LogScopeExit();
    }

    public void stopPlayingInternal() {
        VoXIPLogger.LogScopeEnter();

        // Cancelled on every call, even when no player exists, which also ends the incoming
        // alert's vibration.
        this.vibrator.cancel();

        if (this.mediaPlayer != null) {
            VoXIPLogger.LogDebug("stopPlayingInternal: stopping");

            // The alert flag is cleared only when something was still playing; a stopped player
            // leaves it as it was.
            if (this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.stop();
                VoXIPDefaultsInternal.isIncomingAlert = false;
            } else {
                VoXIPLogger.LogDebug("stopPlayingInternal: nothing playing, mPlayer.isPlaying() is false");
            }

            // Reset then release frees the native player; the field is nulled so no later call
            // touches the released object.
            this.mediaPlayer.reset();
            this.mediaPlayer.release();
            this.mediaPlayer = null;

            // Cleared before the listener runs so the priority logic it calls sees no tone as
            // current.
            this.currentPlayingRes = -1;

            // The listener is detached before it is invoked, so a new tone started from inside it
            // gets its own listener without this one firing again.
            if (this.completionListener != null) {
                final MediaPlayer.OnCompletionListener old = this.completionListener;
                this.completionListener = null;
                // Called with null because the player is already released; the listeners read the
                // manager's own field instead of this argument.
                old.onCompletion(null);
            }
        } else {
            VoXIPLogger.LogDebug("stopPlayingInternal: nothing playing, mPlayer is null");
        }

        VoXIPLogger.LogScopeExit();
    }

    /**
     * Ringing
     */
    @Override
    public void StopRinging() {
        VoXIPLogger.LogScopeEnter();

        // Acts only when a ringing tone is current, so calling it during another tone leaves that
        // tone playing.
        if ((this.currentPlayingRes == this.ringingToneRes) ||
                (this.currentPlayingRes == this.ringingCallWaitingToneRes)) {
            if (this.mediaPlayer != null) {
                // Looping is turned off before the player is released.
                this.mediaPlayer.setLooping(false);
            }
            this.stopPlayingInternal();
        }

        VoXIPLogger.LogScopeExit();
    }

    @Override
    public void PauseMediaPlayer() {
        try {
            VoXIPLogger.LogScopeEnter();

            // Requests focus only once per pause; further calls just log until RestartMediaPlayer
            // has abandoned it.
            if (!this.audioFocusRequested) {

                // Requested on the voice-call stream with the listener above, which only logs
                // focus changes.
                int focusRes = audioManager.requestAudioFocus(
                        audioFocusListener, AudioManager.STREAM_VOICE_CALL,
                        4);

                if (focusRes == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    VoXIPLogger.LogDebug("audio focus request greanted");
                } else {
                    VoXIPLogger.LogWarn("audio focus request failed");
                }

                // Set even when the request was refused, so the next RestartMediaPlayer still
                // calls abandonAudioFocus.
                this.audioFocusRequested = true;
            } else {
                VoXIPLogger.LogWarn("trying to request audio focus more then once");
            }

        } finally {
            VoXIPLogger.LogScopeExit();
        }
    }

    @Override
    public void RestartMediaPlayer() {
        try {
            VoXIPLogger.LogScopeEnter();

            // Abandons only after a matching PauseMediaPlayer; otherwise it logs and does nothing.
            if (this.audioFocusRequested) {

                this.audioManager.abandonAudioFocus(audioFocusListener);
                this.audioFocusRequested = false;

            } else {
                VoXIPLogger.LogWarn("trying to abandon audio focus more then once");
            }

        } finally {
            VoXIPLogger.LogScopeExit();
        }

    }

    /**
     * Static pass-through to the service's native setter; it uses no manager state and can be
     * called without an instance.
     */
    public static void SetDeviceTypeOpenSles(boolean set) {
        VoXIPService.SetDeviceTypeOpenSlesNative(set);

    }

}
