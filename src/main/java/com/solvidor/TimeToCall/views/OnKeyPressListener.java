package com.solvidor.TimeToCall.views;

/**
 * Told of the Dialer's key presses.
 */
public interface OnKeyPressListener {
	/** A key was pressed; digit is "0"-"9", "*", "#" or "+". */
	void onKeyPressed(String digit);

	/** Key 0 was held, entering "+". */
	void onPlusEntered();

	void onBackspace();

	void onContactsPressed();

	void onCallPressed();

	void onEndPressed();
}
