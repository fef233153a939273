package com.solvidor.TimeToCall.Messages2;

/**
 * What a ThreadFragment asks of its host screen.
 */
interface ThreadListener {
	void showThreadDialog(int id);

	void closeThread();
}
