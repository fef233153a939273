/*
 * Compares two notifications by creationTime alone, ascending.
 */
package com.solvidor.TimeToCall;

import java.util.Comparator;

/**
 * Orders pending messages oldest first.
 */
class PendingMessageComparator implements Comparator<PendingMessageNotification> {
	@Override
	public int compare(PendingMessageNotification a, PendingMessageNotification b) {
		// Branches instead of subtracting, so long timestamps cannot overflow an int; 1000 vs 2000
		// gives -1.
		return a.creationTime < b.creationTime ? -1 : (a.creationTime == b.creationTime ? 0 : 1);
	}
}
