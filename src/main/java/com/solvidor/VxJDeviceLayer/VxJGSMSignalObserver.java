package com.solvidor.VxJDeviceLayer;

public class VxJGSMSignalObserver extends VxJObserver
{
			VxJConnectivity connectivity;
	
			VxJGSMSignalObserver(VxJConnectivity connectivity)
			{
					this.connectivity = connectivity;
			}

			// starts observing under the given observer id and returns the current state
			public int StartObserving(int id)
			{
					super.StartObserving(id);

					connectivity.startGSMSignalObserver();
					
					return getState();
			}
			
			public void StopObserving()
			{
					super.StopObserving();
					
					connectivity.stopGSMSignalObserver();
			}

			public int getState()
			{
				// Always -1, so StartObserving never returns a current strength.
				return -1;
			}
}
