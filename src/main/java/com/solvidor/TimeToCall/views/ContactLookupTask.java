package com.solvidor.TimeToCall.views;

import com.solvidor.TimeToCall.telephony.TelephonyUtils;

/**
 * Looks up the contact of the number typed on a Dialer, off the main thread, and shows its name
 * and number type (nothing when there is no such contact).
 */
class ContactLookupTask extends Thread {
	private final Dialer dialer;
	private final String number;

	ContactLookupTask(Dialer dialer) {
		this.dialer = dialer;
		this.number = dialer.getNumberUnformatted();
	}

	@Override
	public void run() {
		final String[] contact = TelephonyUtils.findContact(dialer.getContext(), number);
		dialer.handler.post(new Runnable() {
			@Override
			public void run() {
				// A newer number has been typed meanwhile: its own lookup shows the result.
				if (number.equals(dialer.getNumberUnformatted())) {
					dialer.setContactText(contact != null ? contact[0] : "", contact != null ? contact[2] : "");
				}
			}
		});
	}
}
