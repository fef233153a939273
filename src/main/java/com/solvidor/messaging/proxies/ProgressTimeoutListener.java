/*
 * Passes S3 upload progress on to the message transfer listener and keeps a stall timeout armed.
 * Each event cancels the pending timeout command on the Handler, and events with code 0 post it
 * again. The command therefore runs only after three minutes with no such event. With a null
 * transfer listener, no timeout is ever scheduled.
 */
package com.solvidor.messaging.proxies;

import android.os.Handler;

import com.amazonaws.services.s3.model.ProgressEvent;
import com.amazonaws.services.s3.model.ProgressListener;
import com.solvidor.infrastructure.logging.Logger;

final class ProgressTimeoutListener implements ProgressListener{

	final IMessageTransferListener	mMessageHandler;
	final MessagesTransferState		mTransferState;
	final Handler					mHandler;
	final Runnable					mTimeoutCommand;

	ProgressTimeoutListener(IMessageTransferListener messageHandler, MessagesTransferState transferState, Handler handler, Runnable timeoutCommand){
		mMessageHandler = messageHandler;
		mTransferState = transferState;
		mHandler = handler;
		mTimeoutCommand = timeoutCommand;
	}

	@Override
	public void progressChanged(ProgressEvent pe){
		if(mMessageHandler != null){
			Logger.getInstance().debug("pe.getEventCode()=" + pe.getEventCode());
			// Adds each event's byte count to a running total, which is what the listener
			// receives.
			mTransferState.mCurrent += pe.getBytesTransferred();
			mMessageHandler.onTransferProgress(mTransferState);
			// reset the timeout
			mHandler.removeCallbacks(mTimeoutCommand);
			// run the timeout command if no further progress arrives within three minutes
			if(pe.getEventCode() == 0){
				mHandler.postDelayed(mTimeoutCommand, 180000);
			}
		}
	}
}
