package com.solvidor.VxJDeviceLayer;

public class VxJNativeCallObserver extends VxJObserver
{
			VxJConnectivity connectivity;
	
			VxJNativeCallObserver(VxJConnectivity connectivity)
			{
					this.connectivity = connectivity;
			}

			// starts observing under the given observer id and returns the current state
			public int StartObserving(int id)
			{
					super.StartObserving(id);

					// Adds call-state events to the shared listener.
					connectivity.startNativeCallObserver();
					
					return getState();
			}
			
			public void StopObserving()
			{
					super.StopObserving();
					
					connectivity.stopNativeCallObserver();
			}
			
			// 1 = native call active, 0 = no native call
			public int getState()
			{
				return connectivity.isNativeCallActive()?1:0;
			}
}
