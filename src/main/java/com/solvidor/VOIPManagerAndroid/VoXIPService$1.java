package com.solvidor.VOIPManagerAndroid;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

// Handle headset plug state changes
class VoXIPService$1
extends BroadcastReceiver
{
	final VoXIPService service;

	VoXIPService$1(VoXIPService service) {
		this.service = service;
	}

	public void onReceive(Context context, Intent receivedIntent) {
		if(receivedIntent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			// A missing "state" extra reads as 0, which ACTION_HEADSET_PLUG uses for unplugged.
			int state = receivedIntent.getIntExtra("state", 0);
			VoXIPDefaultsInternal.Logi("Headset connected: ", "state:" +
					    state + " name:" +
					    receivedIntent.getStringExtra("name") +
					    " HasMic:" +
					    receivedIntent.getIntExtra("microphone", 0) + 
					    " At time:" + SystemClock.uptimeMillis());
			
			// The shared state is stored first, so it matches the value just pushed to
			// SetHeadsetState.
			VoXIPDefaultsInternal.HeadsetState = state;
			VoXIPService.SetHeadsetState(context, VoXIPDefaultsInternal.HeadsetState);
		}
	}
}
