/*
 * Runs in three steps. onPreExecute shows the loading dialog, doInBackground builds the zip off
 * the main thread and returns one of three codes, and onPostExecute removes the dialog. It then
 * either sends the zip through a chooser and closes the screen, or shows the dialog for that code.
 * The zip's File object is kept in zipFile between those two steps.
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.amazonaws.util.IOUtils;
import com.solvidor.infrastructure.logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Dumps the device log (logcat with the activity's options), keeps its last maxLogBytes bytes
 * behind the activity's logInfo header as log.txt in LOG_DIR/zipName, and hands that zip to the
 * activity's send intent through a chooser. The loading dialog (1) shows meanwhile; no
 * external storage shows dialog 3, a failure dialog 2.
 */
class SendLogTask extends AsyncTask<ArrayList<String>, Void, Integer> {
	/**
	 * These result codes pass from doInBackground to onPostExecute. Only SENT sends the log.
	 * NO_SD_CARD maps to dialog 3, and FAILED to dialog 2.
	 */
	private static final int SENT = 0;
	private static final int FAILED = 1;
	private static final int NO_SD_CARD = 2;

	private final SendLogActivity activity;
	private File zipFile;

	SendLogTask(SendLogActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.showDialog(1);
	}

	@Override
	protected Integer doInBackground(ArrayList<String>... params) {
		// Without mounted external storage there is nowhere to write the zip, so this returns
		// before logcat runs.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return NO_SD_CARD;
		}
		try {
			ArrayList<String> command = new ArrayList<String>();
			command.add("logcat");
			command.add("-d");
			// The activity's extra options (params[0]) are added after "logcat -d", so the command
			// dumps the current log and exits.
			command.addAll(params[0]);
			Process process = Runtime.getRuntime().exec(command.toArray(new String[0]));
			InputStream in = process.getInputStream();
			byte[] bytes = IOUtils.toByteArray(in);
			in.close();
			// The number of leading bytes to drop so that at most maxLogBytes are kept. For
			// example, 150000 bytes with maxLogBytes 100000 gives a skip of 50000, and the last
			// 100000 are written. A shorter log gives 0, and all of it is written.
			int skip = Math.max(0, bytes.length - activity.maxLogBytes);

			File dir = new File(SendLogActivity.LOG_DIR);
			dir.mkdirs();
			zipFile = new File(dir, activity.zipName);
			ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile));
			try {
				zip.putNextEntry(new ZipEntry("log.txt"));
				zip.write((activity.logInfo + SendLogActivity.lineSeparator + SendLogActivity.lineSeparator).getBytes("UTF-8"));
				zip.write(bytes, skip, bytes.length - skip);
				zip.closeEntry();
			} finally {
				// The zip is closed in the finally block even when a write fails. The IOException
				// still reaches the catch below and becomes FAILED.
				zip.close();
			}
			return SENT;
		} catch (IOException e) {
			Logger.getInstance().error("SendLogTask: collecting the log failed: " + e);
			return FAILED;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		activity.removeDialog(1);
		if (result == SENT) {
			ArrayList<Uri> attachments = new ArrayList<Uri>();
			attachments.add(Uri.fromFile(zipFile));
			activity.sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
			activity.startActivity(Intent.createChooser(activity.sendIntent, "Send log"));
			activity.finish();
		} else {
			activity.showDialog(result == NO_SD_CARD ? 3 : 2);
		}
	}
}
