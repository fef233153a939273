/*
 * Connects a ThreadFragment to Messages2ThreadActivity. The fragment's dialog requests become the
 * activity's managed dialogs, and closing the thread finishes the activity.
 */
package com.solvidor.TimeToCall.Messages2;

class ActivityThreadListener implements ThreadListener {
	private final Messages2ThreadActivity activity;

	ActivityThreadListener(Messages2ThreadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void showThreadDialog(int id) {
		activity.showDialog(id);
	}

	@Override
	public void closeThread() {
		activity.finish();
	}
}
