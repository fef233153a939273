/*
 * Receives an attachment as raw bytes and saves it to the attachment's file. Bytes go to a ".tmp"
 * sibling first, with progress reported after each chunk, and the temporary file is then renamed
 * to the target name. The outcome passed to the listener depends only on whether the target file
 * exists at the end, so a file already present counts as Success.
 */
package com.solvidor.messaging.proxies;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BinaryResponse;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.messaging.Attachment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GetSolvidorAttachmentResponse extends BinaryResponse{

	public GetSolvidorAttachmentResponse() {
		super("GetSolvidorAttachmentResponse");
	}

	@Override
	protected void logResponse(int responseCode) {
		Logger.getInstance().logResponse(getName(), responseCode, "binary response");
	}

	public void saveToFile(Attachment attachment, MessagesTransferState params, IMessageTransferListener callback) {
		File file = attachment.getFile();
		File path = new File(file.getParent());
		// Ensures the target directory exists before the temporary file is opened in it.
		path.mkdirs();

		if (getResponseCode() == HttpResponseCode.OK_200){
			FileOutputStream fef = null;
			try {
				// Writing under a separate name keeps a partial download from appearing as the
				// finished file.
				File tmpFile = new File(file.getParent(), file.getName() + ".tmp");
				fef = new FileOutputStream(tmpFile);

				byte[] buf = new byte[1024];
				int len = -1;
				InputStream rawStream = getRawResponseBody();
				// The loop ends when read returns 0 or -1.
				while ((len = rawStream.read(buf)) > 0){
					fef.write(buf, 0, len);

					// Progress is the temporary file's current length in bytes, cast to int, as
					// seen after each write of up to 1024 bytes.
					params.mCurrent = (int) tmpFile.length();
					if (callback != null){
						callback.onTransferProgress(params);
					}					
				}

				// Closed before the rename. The second close in finally is then a no-op for
				// FileOutputStream.
				fef.close();
				// The rename result is not checked here; the exists test below decides the
				// reported status.
				tmpFile.renameTo(file);
			}
			catch (FileNotFoundException e) {
				Logger.getInstance().log(LogCategory.NETWORK, "", e);
			}
			catch (IOException e) {
				Logger.getInstance().log(LogCategory.NETWORK, "", e);
			}
			finally {
				if (fef != null){
					try {
						fef.close();
					}
					catch (IOException e) {
						Logger.getInstance().log(LogCategory.NETWORK, "", e);
					}
				}
			}
		}

		if (file.exists()){
			Logger.getInstance().log(LogCategory.NETWORK, "GetSolvidorAttachmentResponse " + DebugUtils.formatSize(file.length()));
		}

		// Only Success or Failed come from here, never PermanentFailed.
		IMessageTransferListener.eTransferStatus result = file.exists() ? IMessageTransferListener.eTransferStatus.Success : IMessageTransferListener.eTransferStatus.Failed;

		if (callback != null){
			callback.onTransferFinish(result, params, file);
		}		
	}

}
