package com.solvidor.TimeToCall.Activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface.OnDismissListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * Base for app activities. It logs lifecycle calls, handles the action-bar home button, and runs
 * managed dialogs keyed by DialogID.
 */
public abstract class SolvidorBaseActivity extends AppCompatActivity {
	// Constants
	/**
	 * Message key for the alert dialogs
	 */
	private final String messageKey = "message";

	/**
	 * finish on dismiss key for the alert dialog
	 */
	private final String finishOnDismissKey = "finish_on_dismiss";

	/**
	 * restartOnDismissKey for the alert dialog
	 */
	private final String restartOnDismissKey = "restart_on_dismiss";

	/**
	 * Indicates whether finish of the activity should be called on pressing back button of the action bar.
	 */
	private boolean finishOnBack = false;

	/**
	 * For logging activity lifecycle
	 */
	private String activityName;

	/**
	 * Action bar
	 */
	protected ActionBar actionBar;

	private void logLifecycle(String methodName) {
		Logger.getInstance().log(LogCategory.ACTIVITIES, "%s :%s", new Object[] { activityName, methodName });
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must be set before the first logLifecycle call, or the log line shows null.
		activityName = this.getClass().getSimpleName();
		logLifecycle("onCreate() savedInstanceState=" + savedInstanceState);
		// Set before super.onCreate so the window has the flag before any content is created. The
		// flag exists only on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}

		super.onCreate(savedInstanceState);

		// Null when the theme has no action bar. hideIcon and setActionBarTitle assume it is
		// non-null.
		actionBar = getSupportActionBar();

		if (actionBar != null) {
			actionBar.setDisplayShowHomeEnabled(false);
		}
	}

	protected void hideIcon() {
		actionBar.setIcon(R.color.transparent);
	}

	protected void setActionBarTitle(String title) {
		actionBar.setTitle(title);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean superResult = false;
		switch (item.getItemId()) {

		// With finishOnBack, home behaves like the back key and is reported as handled. Otherwise
		// the result comes from super.
		case android.R.id.home:
			if (finishOnBack) {
				onBackPressed();
				superResult = true;
			} else {
				super.onOptionsItemSelected(item);
			}
			break;
		default:
			break;
		}
		return superResult || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		logLifecycle("onStart()");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		logLifecycle("onRestart()");
		super.onRestart();
	}

	@Override
	protected void onStop() {
		logLifecycle("onStop()");
		super.onStop();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		logLifecycle("onSaveInstanceState()");
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		logLifecycle("onPause()");
		super.onPause();
	}

	@Override
	protected void onResume() {
		logLifecycle("onResume()");
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		logLifecycle("onDestroy()");
		super.onDestroy();
	}

	public void showMessageDialog(String message) {
		showAlertDialog(message, false);
	}

	/**
	 * Shows alert dialog with given message, if user presses ok it closes current activity
	 * 
	 * @param message
	 *            message to show
	 * @param finishOnDismiss
	 *            true if should finish current activity, false otherwise
	 */
	public void showAlertDialog(String message, boolean finishOnDismiss) {
		showAlertDialogWithOptions(message, finishOnDismiss, false);
	}

	/**
	 * Shows alert dialog with given message, if user presses ok it closes current activity
	 * 
	 * @param message
	 *            message to show
	 * @param finishOnDismiss
	 *            true if should finish current activity, false otherwise
	 * @param restartOnDismiss
	 *            true if should restart on dismiss, false otherwise
	 */
	public void showAlertDialogWithOptions(String message, boolean finishOnDismiss, boolean restartOnDismiss) {
		logLifecycle("showAlertDialog() message=" + message);
		Bundle bundle = new Bundle();
		bundle.putString(messageKey, message);
		bundle.putBoolean(finishOnDismissKey, finishOnDismiss);
		bundle.putBoolean(restartOnDismissKey, restartOnDismiss);
		// Arguments travel in a Bundle because managed dialogs are built once per id and reused.
		// onPrepareDialog applies the message on every show.
		showDialog(DialogID.alertDialog, bundle);
	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id, final Bundle args) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		OnDismissListener dis = null;

		switch (id) {
		case DialogID.alertDialog:
			// An empty message is set at creation so the AlertDialog has a message view that
			// onPrepareDialog can fill later.
			builder.setMessage("").setPositiveButton(R.string.signup_dialog_ok, null);
			// The listener gets the args from the call that first created this dialog. Later calls
			// reuse the same dialog instance, and onPrepareDialog sets a listener with their args.
			dis = new AlertDismissListener(this, args);
			break;
		case DialogID.errorDialog:
			builder.setMessage("");
			builder.setPositiveButton(R.string.signup_dialog_ok, new ErrorDialogOkListener(this));
			break;
		case DialogID.okCancelDialog:
			builder.setMessage("");
			builder.setPositiveButton(R.string.signup_dialog_ok, new OkCancelDialogOkListener(this));
			builder.setNegativeButton(R.string.signup_dialog_cancel, new OkCancelDialogCancelListener(this));
			builder.setCancelable(false);
			break;
		// Not cancelable, so the back key cannot close it. Only dismissLoadingDialog does.
		case DialogID.loadingDialog:
			// The content view is set in onPrepareDialog
			builder.setCancelable(false);
			break;
		default:
			// Ids not listed here, such as a subclass's own dialogs, go to super.
			return super.onCreateDialog(id, args);
		}

		Dialog dialog = builder.create();
		if (dis != null) {
			dialog.setOnDismissListener(dis);
		}

		return dialog;
	}

	@Override
	@Deprecated
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		super.onPrepareDialog(id, dialog, args);

		// Every show method here passes a Bundle. Without one, the dialog keeps whatever it showed
		// last.
		if (args != null) {
			String msg = args.getString("message");
			String negativeText = args.getString("negativeBtnText");
			String positiveText = args.getString("positiveBtnText");

			switch (id) {
			// Setting the content view again re-inflates the loading layout on each show. A null
			// or empty message leaves the layout's default text.
			case DialogID.loadingDialog:
				((AlertDialog) dialog).setContentView(R.layout.loading_dialog_layout);

				if (!StringUtils.isEmpty(msg)) {
					((TextView) dialog.findViewById(R.id.loading_text)).setText(msg);
				}
				break;

			// Both captions are reset on every show, so custom text from an earlier call does not
			// carry over. A null or empty caption falls back to the standard OK or Cancel string.
			case DialogID.okCancelDialog:
				Button negativeButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE);
				if (!StringUtils.isEmpty(negativeText)) {
					negativeButton.setText(negativeText);
				} else {
					negativeButton.setText(getString(R.string.signup_dialog_cancel));
				}
				Button positiveButton = ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE);
				if (!StringUtils.isEmpty(positiveText)) {
					positiveButton.setText(positiveText);
				} else {
					positiveButton.setText(getString(R.string.signup_dialog_ok));
				}
				((AlertDialog) dialog).setMessage(msg);
				break;
			case DialogID.alertDialog:
			case DialogID.errorDialog:
				((AlertDialog) dialog).setMessage(msg);
				if (id == DialogID.alertDialog) {
					dialog.setOnDismissListener(new AlertDismissListener(this, args));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows up an error dialog with a given error message
	 * 
	 * @param errMessage
	 *            message to show
	 */
	public void showErrorDialog(String errMessage) {
		Bundle data = new Bundle();
		data.putString(messageKey, errMessage);
		showDialog(DialogID.errorDialog, data);
	}

	public void showOkCancelDialog(String message) {
		showConfirmDialogWithButtons(message, null, null);
	}

	/**
	 * Show dialog with okay and cancel button.
	 */
	protected void showConfirmDialog(String message, String negativeBtnText) {
		showConfirmDialogWithButtons(message, negativeBtnText, null);
	}

	/**
	 * Show dialog with okay and cancel button with custom button text.
	 */
	protected void showConfirmDialogWithButtons(String message, String negativeBtnText, String positiveBtnText) {
		Bundle data = new Bundle();
		data.putString("message", message);
		// Null captions are left out so onPrepareDialog uses the defaults.
		if (negativeBtnText != null) {
			data.putString("negativeBtnText", negativeBtnText);
		}

		if (positiveBtnText != null) {
			data.putString("positiveBtnText", positiveBtnText);
		}

		showDialog(DialogID.okCancelDialog, data);
	}

	public void showLoadingDialog() {
		showLoadingDialog(null);
	}

	/**
	 * Shows a loading dialog with a given message, must call dismissLoadingDialog to dismiss it
	 * 
	 * @param message
	 *            message to show
	 */
	public void showLoadingDialog(String message) {
		Bundle data = new Bundle();
		// A null message is allowed; the loading layout then keeps its default text.
		data.putString("message", message);
		showDialog(DialogID.loadingDialog, data);
	}

	/**
	 * Dismiss loading dialog
	 */
	public void dismissLoadingDialog() {
		// dismissDialog throws this when the loading dialog was never shown. Repeated or unmatched
		// calls therefore only log.
		try {
			dismissDialog(DialogID.loadingDialog);
		} catch (IllegalArgumentException e) {
			Logger.getInstance().error("dismissLoadingDialog() loading dialog already dismissed");
		}
	}

	/**
	 * DialogIDs for showDialog method
	 */
	protected interface DialogID {

		/**
		 * These ids share one showDialog id space with any subclass dialogs, so they must stay
		 * distinct from each other and from those ids.
		 */
		int loadingDialog = 92735629;

		int alertDialog = 92735628;

		int errorDialog = 92735620;

		int okCancelDialog = 92735621;
	}

	/*
	 * ------------------------------------------------------------------------ Hooks that subclasses may override ------------------------------------------------------------------------
	 */

	/**
	 * Hook for subclasses; does nothing by default
	 */
	protected void onConfirmCancel() {

	}

	/**
	 * Hook for subclasses; does nothing by default
	 */
	protected void onConfirmOk() {

	}

	/**
	 * Hook for subclasses; does nothing by default
	 */
	protected void onErrorDialogOk() {

	}

	/**
	 * Sets the flag to indicate whether finish of the activity should be called on pressing back button of the action bar.
	 * 
	 * @param finishOnBack
	 *            true if activity should be finished on pressing back button, false otherwise.
	 */
	protected void setFinishOnBack(boolean finishOnBack) {
		this.finishOnBack = finishOnBack;
	}
}
