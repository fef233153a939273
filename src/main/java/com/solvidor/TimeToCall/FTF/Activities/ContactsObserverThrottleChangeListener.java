/*
 * Writes the switch's state into the contacts preferences each time it is toggled: checked turns
 * the throttle on, unchecked turns it off.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.widget.CompoundButton;

import com.solvidor.TimeToCall.Contacts.implementation.ContactsPreferences;

/** QA switch: throttle the contacts observer's uploads. */
class ContactsObserverThrottleChangeListener implements CompoundButton.OnCheckedChangeListener {

	/**
	 * The activity argument is not stored.
	 */
	ContactsObserverThrottleChangeListener(QABuildInfoActivity activity) {
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ContactsPreferences.get().setAllowContactsUpdateThrottle(isChecked);
	}
}
