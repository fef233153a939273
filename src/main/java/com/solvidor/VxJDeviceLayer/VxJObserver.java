package com.solvidor.VxJDeviceLayer;

public class VxJObserver
{				
  /**
   * -1 means no state yet and no active observer id.
   */
  private int   state    = -1;
  private int   observerId = -1;

  public VxJObserver()
  {
  	this.state    = -1;
  	this.observerId = -1;
  }

  public void UpdateObserver(int newState)
  {
      // The state is always cached. The native side is notified only while an id is set.
      state = newState;
      if (observerId != -1)
  	    UpdateStateValue(observerId, newState);
  }

  // remembers the observer id used for state updates
  public int StartObserving(int id)
  {
      observerId = id;
      // The base returns 0. Subclasses return their current state instead.
      return 0;
  }
      
  // resets state and observer id so no further updates are sent
  public void StopObserving()
  {
      this.state = -1;
      this.observerId = -1;
   }

  public int getState()
  {
      return state;
  }
  
  // native callback used to update the observer
  public static native void UpdateStateValue(int observerId, int state);
}
