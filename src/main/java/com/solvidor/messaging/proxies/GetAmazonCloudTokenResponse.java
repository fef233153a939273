/*
 * Parses temporary S3 session credentials, bucket and key from the server's JSON reply, then
 * downloads that object into an attachment's file. parseOKResponseBody must fill the fields before
 * getAmazonClient or download use them. A download resumes any partial ".tmp" file with a ranged
 * request and appends to it, reporting progress through the listener. It then renames the temp
 * file into place and recurses while the retry count allows.
 */
package com.solvidor.messaging.proxies;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseResponse;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.util.MethodTrace;
import com.solvidor.infrastructure.util.StringUtils;
import com.solvidor.messaging.Attachment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAmazonCloudTokenResponse extends BaseResponse {

    /**
     * Filled by parseOKResponseBody; they stay null if parsing never ran or failed before reaching
     * them.
     */
    public String AccessKeyID;
    public String SecretAccessKey;
    public String SessionToken;
    public String Bucket;
    public String Key;

    public GetAmazonCloudTokenResponse() {
        super("GetAmazonCloudTokenResponse");
    }

    @Override
    public boolean parseOKResponseBody() {
        boolean result = false;

        try {
            JSONObject json = getJSON();

            // Any missing key throws JSONException, so the method returns false and fields read
            // before the missing key keep their new values.
            AccessKeyID = json.getString("accessKeyId");
            SecretAccessKey = json.getString("secretAccessKey");
            SessionToken = json.getString("sessionToken");
            Bucket = json.getString("bucket");
            Key = json.getString("key");
            result = true;
        } catch (JSONException e) {
            Logger.getInstance().log(LogCategory.NETWORK, "GetAmazonCloudTokenResponse.parseOKResponseBody()", e);
        }

        return result;
    }

    public AmazonS3Client getAmazonClient() {
        MethodTrace mt = new MethodTrace(this, "GetAmazonCloudTokenResponse.getAmazonClient()");
        // The AMAZON_S3_ENDPOINT setting, when set, points the client at another object store,
        // reached over plain http, path style, with each payload signed whole. Its plain socket
        // factory keeps the SDK off its TLS one, whose set-up clashes with the platform's own
        // org.apache.http classes.
        String endpoint = RemoteConfig.getInstance().getSettings().getString("AMAZON_S3_ENDPOINT", "");
        ClientConfiguration config = new ClientConfiguration();
        if (!StringUtils.isEmpty(endpoint)) {
            config.getApacheHttpClientConfig().setSslSocketFactory(PlainConnectionSocketFactory.getSocketFactory());
        }
        // Session credentials built from the parsed fields; the config carries the plain socket
        // factory only when an endpoint is set.
        AmazonS3Client s3 = new AmazonS3Client(new BasicSessionCredentials(
                AccessKeyID, SecretAccessKey, SessionToken), config);
        if (!StringUtils.isEmpty(endpoint)) {
            s3.setEndpoint(endpoint);
            s3.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).disableChunkedEncoding().build());
        }
        mt.end();
        return s3;
    }

    /**
     * retry is the number of attempts and each attempt decrements it once in finally. With 3,
     * failures run attempts with 3, 2 and 1, then stop. Success sets it to 0, so no further
     * attempt follows.
     */
    public void download(Attachment att, MessagesTransferState mts, IMessageTransferListener mtl, int retry) {
        MethodTrace mt = new MethodTrace(this, "GetAmazonCloudTokenResponse.download()");
        AmazonS3Client s3client = null;
        BufferedInputStream reader = null;

        FileOutputStream writer = null;
        boolean isDownloadCompleted = false;
        File file = att.getFile();
        // The partial download lives beside the target under the same name plus ".tmp", so an
        // interrupted download can resume from it.
        File file_tmp = new File(file.getParent(), file.getName() + ".tmp");

        try {
            if (getResponseCode() == HttpResponseCode.OK_200) {
                s3client = getAmazonClient();

                // The transfer is skipped when either the temp or the final file already holds
                // mTotal bytes; the rename check below then completes it.
                if ((file_tmp.exists() && file_tmp.length() == mts.mTotal) ||
                        (file.exists() && file.length() == mts.mTotal)) {
                    Logger.getInstance().log(LogCategory.NETWORK, "File already exists skipping download:  " + file_tmp.toString());
                } else {
                    new File(file_tmp.getParent()).mkdirs();
                    GetObjectRequest rangeObjectRequest = new GetObjectRequest(
                            Bucket, Key);

                    // The range starts at the bytes already on disk and ends inclusively at
                    // mTotal-1. With mTotal 1000 and 400 bytes in the temp file, bytes 400 to 999
                    // are requested; a missing temp file has length 0, so the whole object is
                    // fetched.
                    long startRange = file_tmp.length();

                    rangeObjectRequest = rangeObjectRequest.withRange(
                            startRange, mts.mTotal - 1);

                    Logger.getInstance().log(LogCategory.NETWORK, "Before s3Client.getObject()");

                    S3Object s3obj = null;
                    if ((s3obj = s3client.getObject(rangeObjectRequest)) != null) {
                        byte[] buffer = new byte[1024 * 10];
                        reader = new BufferedInputStream(s3obj.getObjectContent(), buffer.length);
                        // Append mode keeps the bytes from earlier attempts in front of the ranged
                        // data.
                        writer = new FileOutputStream(file_tmp, true);

                        // Progress starts from the existing temp length, so resumed downloads
                        // report overall, not per-attempt, bytes.
                        int total = (int) file_tmp.length();
                        mts.mCurrent = total;
                        int read;
                        while ((read = reader.read(buffer, 0, buffer.length)) != -1) {
                            writer.write(buffer, 0, read);
                            total += read;
                            mts.mCurrent = total;
                            if (mtl != null) {
                                mtl.onTransferProgress(mts);
                            }
                        }

                        reader.close();
                        writer.close();

                    } else {
                        throw new Exception("Error in s3Client.getObject()");
                    }
                }

                // Complete when the final file already has full size or the temp file is renamed
                // onto it; otherwise the listener gets Failed.
                if (file.length() == mts.mTotal || file_tmp.renameTo(file)) {
                    isDownloadCompleted = true;
                }

                // Zeroing retry means finally does not recurse; after its decrement retry is -1,
                // so an incomplete result deletes the target file.
                retry = 0;
                if (mtl != null) {
                    mtl.onTransferFinish(isDownloadCompleted ? IMessageTransferListener.eTransferStatus.Success : IMessageTransferListener.eTransferStatus.Failed, mts, file);
                }
                Logger.getInstance().log(LogCategory.NETWORK, "After s3Client.getObject()");
            } else {
                // The response does not change between attempts, so retrying cannot help.
                retry = 0;
                if (mtl != null) {
                    mtl.onTransferFinish(IMessageTransferListener.eTransferStatus.Failed, mts, null);
                }
            }
        } catch (Exception e) {
            Logger.getInstance().log(LogCategory.NETWORK, "GetAmazonCloudTokenResponse.download()", e);
            // Only the last attempt (retry 1 or less) reports Failed, so earlier failures retry
            // without the listener hearing of them.
            if (retry <= 1 && mtl != null) {
                mtl.onTransferFinish(IMessageTransferListener.eTransferStatus.Failed, mts, null);
            }
        } finally {
            try {
                // Streams are closed and the client shut down on every path, including after an
                // exception, before any retry starts.
                if (reader != null) {
                    reader.close();
                }
                if (writer != null) {
                    writer.close();
                }
                if (s3client != null) {
                    s3client.shutdown();
                }
            } catch (IOException e) {
                Logger.getInstance().log(LogCategory.NETWORK, "GetAmazonCloudTokenResponse.download()", e);
            }
            // Each retry runs only after this attempt's streams and client are released. On final
            // failure only the target file is deleted; the ".tmp" file stays for a later resume.
            if (--retry > 0) {
                download(att, mts, mtl, retry);
            } else if (!isDownloadCompleted) {
                file.delete();
            }
        }
        mt.end();
    }

}
