/*
 * Callback for attachment transfers: progress during the transfer, then a final status and file.
 */
package com.solvidor.messaging.proxies;

import java.io.File;

public interface IMessageTransferListener {
	
	int getGroupID();
	
	long getRowID();
	void onTransferProgress(MessagesTransferState progress);
	void onTransferFinish(eTransferStatus status, MessagesTransferState progress, File downloadedFile);
	
	public enum eTransferStatus{
		Success,
		Failed,
		PermanentFailed
	}
	
}
