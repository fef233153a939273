/*
 * Collects the device log and prepares an email intent to send it. initContent builds a
 * multi-attachment send intent whose subject holds the username and a timestamp-based zip name. It
 * also builds a text block of account, app and device details and sets the log format to "time",
 * then either asks for confirmation with dialog 0 or calls collectLog directly. collectLog empties
 * the log directory and runs SendLogTask with logcat arguments built from the format, buffer and
 * extra-argument fields. cancelTask stops that task while it is running, and onDestroy calls it
 * before the activity goes away.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;

import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.account.AccountManager;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DebugUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class SendLogActivity extends SolvidorActivity
{
	public static final String lineSeparator = System.getProperty("line.separator");
	/**
	 * Computed once at class load from the external storage root plus a fixed subfolder. It ends
	 * in a slash so file names can be appended directly.
	 */
	@SuppressWarnings("deprecation")
	public static final String LOG_DIR = Environment.getExternalStorageDirectory() + "/Callco/logs/";

	private LocalizedStrings resources;
	
	private String[] extraArgs;
	private String timeFormat;
	private String bufferSize;
	private boolean needsConfirm;
	
	final int maxLogBytes = 500000;
	
	String zipName;
	Intent sendIntent;
	
	String logInfo;
	
	private SendLogTask logTask;
	
	final Context self = this;

	@Override
	public void initContent(Bundle savedInstanceState)
	{
		AccountManager accountMgr = AccountManager.getInstance();
		resources = AppStrings.getInstance();
		
		sendIntent = null;
		
		if (sendIntent == null)
		{
			needsConfirm = false;
	        
			// Current time in milliseconds plus ".zip", so a clock reading of 12345 ms gives
			// "12345.zip". The same name appears in the subject.
			zipName = Long.toString(new Date().getTime()) + ".zip";
			
			String username = accountMgr.getUser().getUsername(); 
	        String zip = zipName;
			
			sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Android " + username + " " + zip);
			sendIntent.setType("plain/text");
			// Each address is its own array entry.
			sendIntent.putExtra(Intent.EXTRA_EMAIL,
				new String[]{"androidlogs@logs.example", "mobilereviews@logs.example", "droidx@mail.example"});
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			
			// Newline-separated details: user, app version, internal version, phone number in two
			// forms, device model, OS release and build display.
			logInfo = "Callco user = " + accountMgr.getUser().getUsername() + "\n"
				+ "App Version = " + Pref.getInstance().getAppVersionName() + "\n"
				+ "App Internal Version = " + DebugUtils.getInternalVersion(this) + "\n"
				+ "Phone Number = " + accountMgr.getPhoneNumber() + "\n"
				+ "Phone Number E164 = " + accountMgr.getPhoneNumberE164() + "\n"
				+ "Model = " + android.os.Build.MODEL + "\n"
				+ "Version " + android.os.Build.VERSION.RELEASE + "\n"
				+ "Build Display " + android.os.Build.DISPLAY;
			
			timeFormat = "time";
		}

		// ConfirmSendListener answers dialog 0 when confirmation is needed; otherwise collection
		// starts at once.
		if (needsConfirm)
			showDialog(0);
		else
			collectLog();
	}

	@Override
	protected void onDestroy()
	{
		// Cancelling before super.onDestroy stops a running collection while the activity is still
		// intact.
		cancelTask();
		
		super.onDestroy();
	}

	void collectLog()
	{
		// Only the direct entries of the directory are deleted, and failed deletes are ignored.
		clearDirectory(LOG_DIR);
		
		ArrayList<String> logArgs = new ArrayList<String>();
		
		// Arguments are added in pairs in this order. With timeFormat "time", no buffer and no
		// extras, the list is ["-v", "time"].
		if (timeFormat != null)
		{
			logArgs.add("-v");
			logArgs.add(timeFormat);
		}
		
		if (bufferSize != null)
		{
			logArgs.add("-b");
			logArgs.add(bufferSize);
		}
		
		if (extraArgs != null)
		{
			for (String arg : extraArgs)
				logArgs.add(arg);
		}

		// The whole list is the task's single execute parameter, and the reference is kept so
		// cancelTask can stop it.
		logTask = (SendLogTask)
			new SendLogTask(this).execute(logArgs);
	}
	
	/**
	 * Starts "logcat -c" as a separate process without waiting for it to finish. An IOException
	 * while starting it is logged and shows error dialog 2.
	 */
	void clearLogcat()
	{
		ArrayList<String> clearArgs = new ArrayList<String>();
		clearArgs.add("logcat");
		clearArgs.add("-c");

		try
		{
			Runtime.getRuntime().exec(clearArgs.toArray(new String[0]));
		}
		catch (IOException ex)
		{
			Logger.getInstance().error(ex.getMessage());
			showDialog(2);
		}
	}
	
	void cancelTask()
	{
		// Only a RUNNING task is cancelled and forgotten; a pending or finished task keeps its
		// reference. cancel(true) allows the worker thread to be interrupted.
		if (logTask != null && logTask.getStatus() == AsyncTask.Status.RUNNING)
		{
			logTask.cancel(true);
			logTask = null;
		}
	}

	@Override
    protected Dialog onCreateDialog(int id)
    {
	    ProgressDialogBuilder dialog = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
    	
	    switch (id)
		{
		case 0:
			// Dialogs 0 and 2 use fixed English text, while 1 and 3 read localized strings from
			// resources.
			dialog
				.setMessage("Confirm Send Message")
				.setPositiveButton("OK", new ConfirmSendListener(this))
				.setNegativeButton("Cancel", new ConfirmCancelListener(this))
				.setCancelable(false);
			break;
			
		case 1:
			dialog
				.setIndeterminate(true)
				.setSpinnerFrames(R.drawable.spinner_1, R.drawable.spinner_2)
				.setMessage(resources.get("LOADING_MESSAGE"));
			
			// Cancelling the loading dialog is routed to LogCancelListener, which receives this
			// activity.
			dialog.setOnCancelListener(new LogCancelListener(this));
			
			break;
			
		case 2:
			dialog
				.setMessage("Error Collecting Log")
				.setPositiveButton("OK", new ErrorOkListener(this))
				.setCancelable(false);
			break;
			
		case 3:
			dialog
				.setMessage(resources.get("SEND_LOG_NO_SD_CARD_DIALOG_MSG"))
				.setPositiveButton("OK", new NoSdCardOkListener(this))
				.setCancelable(false);
			break;
		}
	    
	    return dialog;
    }
	
	/**
	 * Deletes each entry listed directly in dirName. When the path is missing or cannot be listed,
	 * listFiles returns null and nothing is deleted.
	 */
	private static void clearDirectory(String dirName)
	{
	    File dir = new File(dirName);
	    
		if (dir == null)
			return;
	    
	    File[] files = dir.listFiles();
	    
	    if (files == null)
	    	return;
	    
	    for (File file : files)
	    {
	    	if (file == null)
	    		continue;
	    	
	    	file.delete();
	    }
	}

	/**
	 * Copies src to dst in 10000-byte chunks, overwriting dst. Both streams are closed in finally
	 * blocks, the output first and then the input, and any IOException reaches the caller.
	 */
	public void copyFile(File src, File dst) throws IOException
	{
		InputStream in = new FileInputStream(src);
		try
		{
			OutputStream out = new FileOutputStream(dst);
			try
			{
				// Transfer bytes from in to out
				byte[] buf = new byte[10000];
				int len;
				// read returns -1 at the end of the stream, so the loop stops on any count that is
				// not positive.
				while ((len = in.read(buf)) > 0)
					out.write(buf, 0, len);
			}
			finally
			{
				out.close();
			}
		}
		finally
		{
			in.close();
		}
	}
}
