/*
 * Streams a file into a multipart request in 4096-byte chunks and reports upload progress to an
 * optional listener after each chunk. A single progress state object is updated with the running
 * byte count. Any thread can stop one upload by setting the shared static flag to that upload's
 * row id, which makes the next loop pass throw.
 */
package com.solvidor.messaging.proxies;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.mime.content.FileBody;

public class AdFileBody extends FileBody {

    /**
     * Shared by every instance; -1 means no stop is pending. Each constructor resets it, so
     * creating any new body clears a stop requested for another row.
     */
    public static volatile long Interrupt = -1;
    private long mRowID = -1;
    private IMessageTransferListener mMtl;

    public AdFileBody(File file, String mimeType, long rowID, IMessageTransferListener mtl) {
        super(file, mimeType);
        mRowID = rowID;
        mMtl = mtl;
        Interrupt = -1;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        if (out == null) {
            throw new IllegalArgumentException("Output stream may not be null");
        }
        InputStream in = new FileInputStream(getFile());

        // start: add file progrss
        MessagesTransferState mts = new MessagesTransferState(mRowID, 0, -1, MessagesTransferState.TransferDirection.Upload, 0, in.available());
        int total = 0;
        // end: add file progrss

        try {
            byte[] tmp = new byte[4096];
            int l;
            while ((l = in.read(tmp)) != -1) {
                // Checked after each read but before the write, so the chunk just read is not
                // sent. The flag is cleared first so later uploads are not stopped, and the
                // IOException ends the write.
                if (Interrupt == mRowID) {
                    Interrupt = -1;
                    throw new IOException("AdFileBody " + mRowID + " Stopped by user");
                }
                out.write(tmp, 0, l);
                // start: add file progrss
                total += l;
                mts.mCurrent = total;
                if (mMtl != null) {
                    mMtl.onTransferProgress(mts);
                }
                // end: add file progress
            }
            out.flush();
        } finally {
            in.close();
        }
    }

}
