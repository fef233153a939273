package com.solvidor.TimeToCall.views;

/**
 * A key of the Dialer's keypad; toString() is the character it enters.
 */
enum DialerKey {
	zero("0"),
	one("1"),
	two("2"),
	three("3"),
	four("4"),
	five("5"),
	six("6"),
	seven("7"),
	eight("8"),
	nine("9"),
	star("*"),
	hash("#");

	private final String character;

	DialerKey(String character) {
		this.character = character;
	}

	@Override
	public String toString() {
		return character;
	}
}
