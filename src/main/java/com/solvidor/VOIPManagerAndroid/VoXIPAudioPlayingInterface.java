/*
 * Audio playback and routing operations an implementation supplies for call tones, ringing, alert
 * sounds and the media player. The route constants are the values setAudioRoute takes and
 * getAudioRoute returns, with -1 meaning unknown.
 */
package com.solvidor.VOIPManagerAndroid;

public interface VoXIPAudioPlayingInterface {
	/**
	 * Interface fields are implicitly public static final, so implementers and callers share these
	 * route values.
	 */
	final int AUDIO_ROUTE_UNKNOWN = -1;
	final int AUDIO_ROUTE_EARPIECE = 0;
	final int AUDIO_ROUTE_SPEAKER = 1;
	final int AUDIO_ROUTE_BLUETOOTH = 2;
	
	public void playEndCallTone(boolean isPlayFullTone);
	public void playAlertTone();
    public void playInCallWaitingTone();
    public void playIncomingCallWaitingTone();
    public void stopInCallWaitingTone();
    public void stopIncomingCallWaitingTone();
    public void playBusyTone();           
    public void playBeginHoldTone();
    public void playEndHoldTone();
    public void stopHoldTone();
    public void StartIncomingAlertSound();
    public void StartIncomingAlertSound(int friendlyIndex);
    public void StopIncomingAlertSound();
    public boolean isIncomingAlertSoundPlaying();
    public void StartCallWaitingDialTone();
    public void stopBlueTooth();
    public void StartRinging();
    public void StopRinging();
    public void setAudioInCallMode();
	public void setAudioInRingtoneMode();
	public void setAudioInNormalMode();
	public void RestartMediaPlayer();
	public void PauseMediaPlayer();
	public void stopPlaying();
	public void setSpeakerphoneOn(boolean on);
	public void setAudioRoute(int route);
	public int getAudioRoute();
	public boolean isSpeakerphoneOn();
}
