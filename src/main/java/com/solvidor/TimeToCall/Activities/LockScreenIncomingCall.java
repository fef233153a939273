/*
 * Extends the lock screen so that, while an incoming-call alert sound is playing, pressing volume
 * up, volume down or home silences it through the VoIP service's audio player.
 */
package com.solvidor.TimeToCall.Activities;

import android.view.KeyEvent;

import com.solvidor.VOIPManagerAndroid.VoXIPService;

public class LockScreenIncomingCall extends LockScreen
{
    // ==============================================================================================
    // ==============================================================================================

    //  Key Events
    //  ----------

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event)
    {
        boolean handled = false;
        // Only key-down actions are examined; any other action leaves handled false.
        switch (event.getAction())
        {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode)
                {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                    case KeyEvent.KEYCODE_HOME:
                        // The key counts as consumed only when there was a sound to stop; with no
                        // alert playing, false is returned and the key is not treated as handled
                        // here.
                        if (VoXIPService.getVoxipAudioPlaying().isIncomingAlertSoundPlaying())
                        {
                            VoXIPService.getVoxipAudioPlaying().StopIncomingAlertSound();
                            handled = true;
                        }
                        break;
                    default:
                        break; //  do nothing intentionally
                }
                break;
            default:
                break; //  do nothing intentionally
        }
        return handled;
    }

}
