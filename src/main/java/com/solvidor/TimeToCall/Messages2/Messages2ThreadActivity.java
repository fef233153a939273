/*
 * Hosts one message thread in a single fragment container. On first creation it builds a
 * ThreadFragment from the intent's extras plus an attachment type and a data URI. It shows that
 * fragment directly when the intent names a contact, or shows a NewThreadFragment picker first;
 * onContactsSelected then writes the chosen contact into the fragment's arguments and swaps the
 * thread in. Activity results for attachment requests are passed to the fragment, and
 * onCreateDialog builds numbered dialogs for errors, progress and video prompts. The static
 * ThreadFragment.createOutgoingVideoAttachment flag, set by showThread, is state shared across
 * instances.
 */
package com.solvidor.TimeToCall.Messages2;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import java.util.List;

import com.solvidor.TimeToCall.Activities.SolvidorBaseActivity;
import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNetwork;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.contactpicker.ContactPickerListener;
import com.solvidor.TimeToCall.contactpicker.NewThreadFragment;
import com.solvidor.messaging.AppSession;
import com.solvidor.TimeToCall.helpers.DialogHelper;
import com.solvidor.TimeToCall.helpers.UploadLimits;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.common.util.NullSafeStrings;
import com.solvidor.components.AlertDialogBuilder;
import com.solvidor.messaging.MessageType;
import com.solvidor.TimeToCall.messaging_ui.video.RecorderActivity;

public class Messages2ThreadActivity extends SolvidorBaseActivity  implements ContactPickerListener {
	
	/**
	 * Never null after onCreate, because prepareFragmentArguments runs on every path except the
	 * one that recovers an existing ThreadFragment.
	 */
	ThreadFragment threadFragment;
	
	protected boolean sendingAttachment = false;
	
	protected boolean waitingForContacts = false;
	
	// Both listeners are handed to the thread fragment in onCreate
	private ThreadListener threadListener = new ActivityThreadListener(this);
	
	private AttachmentListener attachmentListener = new ActivityAttachmentListener(this);
    
    /**
     * The intent is redirected to this class and keeps its extras and data; a null intent becomes
     * one with ATTACHMENT_TYPE -1, meaning no attachment.
     */
    public static void launch(Activity activity, Intent intent) {
    	if (intent == null) {
    		intent = new Intent();
    		intent.putExtra("ATTACHMENT_TYPE", -1);
    	}
    	
    	intent.setClass(activity, Messages2ThreadActivity.class);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }
    
    public static void showThreadBasic(Activity activity, String phoneNumber, String displayName, String solvidorId, String lookup, boolean showToast, boolean camera) {
        // Same as showThread with isAccept and offNet both false.
        showThread(activity, phoneNumber, displayName, solvidorId, lookup, showToast, false, false, camera);
    }
    
    public static void showThread(Activity activity, String phoneNumber, String displayName, String solvidorId, String lookup, boolean showToast,
            boolean isAccept, boolean offNet, boolean camera) {
        Logger.getInstance().debug("MessagesThreadActivity.showThread() createOutgoingVideoAttachment=" + camera);
        
        Intent msgActivity = new Intent(activity, Messages2ThreadActivity.class);
        msgActivity.putExtra("EXTRA_PHONE_NUMBER", phoneNumber);
        msgActivity.putExtra("EXTRA_SOLVIDOR_ID", solvidorId);
        msgActivity.putExtra("EXTRA_DISPLAY_NAME", displayName);
        msgActivity.putExtra("EXTRA_LOOKUP_ID", lookup);
        msgActivity.putExtra("EXTRA_PREPOPULATE", showToast);
        msgActivity.putExtra("EXTRA_OFFNET", offNet);
        // With CLEAR_TOP, if an instance is already in the task, the activities above it are
        // cleared.
        msgActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	// Static, so it must be set before startActivity for the new ThreadFragment to see it, and
    	// it affects every later instance until it is changed.
    	ThreadFragment.createOutgoingVideoAttachment = camera;
        activity.startActivity(msgActivity);
        activity.overridePendingTransition(0, 0);
    }
    
    /**
     * Shown straight away rather than through a dialog id; for a type of Foo the buttons read
     * Native Foo SMS and Dial Foo, and %1$s puts the type into the message twice.
     */
    final void showUnsupportedTextDialog(final String type, final String number) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(String.format("%1$s texting is not supported on Solvidor Mobile. You can make a %1$s call or try to text using your native messaging app.", type))
		  .setPositiveButton(String.format("Native %s SMS", type), new NativeSmsClickListener(this, type, number))
		  .setNegativeButton(String.format("Dial %s", type), new DialClickListener(this, type));
		builder.show();
	}
    
    private void prepareFragmentArguments() {
        Intent intent = getIntent();
        Uri uri = intent.getData();
        
        // Each call makes a new fragment and replaces the field, so any fragment held before is
        // dropped.
        threadFragment = new ThreadFragment();
        // Copies every intent extra so the fragment sees the contact keys that showThread put in.
        Bundle args = new Bundle(intent.getExtras());
        
        int attachmentType = getAttachmentType();
        args.putInt("EXTRA_ATTACHMENT_TYPE", attachmentType);
        // The data URI may be null when the intent carries none.
        args.putParcelable("EXTRA_ATTACHMENT_DATA", uri);
        
        threadFragment.setArguments(args);
    }
    
    private int getAttachmentType() {
    	Intent intent = getIntent();
    	Bundle extras = intent.getExtras();
    	
		// Expects the intent to carry extras; the default of -1 means no attachment type was
		// given.
		return extras.getInt("ATTACHMENT_TYPE", -1);
	}

    /**
     * The picker is used only when display name, phone number and Solvidor id are all absent; the
     * lookup id is not checked.
     */
    private boolean hasNoContactExtras() {
    	Intent intent = getIntent();
    	return (null == intent.getStringExtra("EXTRA_DISPLAY_NAME")
    			&& null == intent.getStringExtra("EXTRA_PHONE_NUMBER") 
    			&& null == intent.getStringExtra("EXTRA_SOLVIDOR_ID"));
    }
    
    private void showThreadFragment() {
		// replace removes whatever fragment is in the root, such as the picker, and the commit
		// runs asynchronously.
		getSupportFragmentManager()
			.beginTransaction()
				.replace(R.id.messages_thread_activity_root, threadFragment, "Messages2ThreadFragment_TAG")
				.setTransition(FragmentTransaction.TRANSIT_NONE)
				.commit();
	}
    
    @Override
	public void onContactsSelected(ContactEntry[] selections) {
    	// Only the first selection is used, so the array must hold at least one entry.
    	ContactEntry selection = selections[0];
    	
    	Bundle bundle = threadFragment.getArguments();
    	if (bundle == null) {
    		bundle = new Bundle();
    	}
    	// The intent extras are laid in first, and then the four contact keys override them with
    	// the selection's values.
    	bundle.putAll(getIntent().getExtras());
        bundle.putString("EXTRA_DISPLAY_NAME", selection.displayName);
        bundle.putString("EXTRA_SOLVIDOR_ID", selection.solvidorId);
        bundle.putString("EXTRA_PHONE_NUMBER", selection.phoneNumber);
        bundle.putString("EXTRA_LOOKUP_ID", selection.lookupId);
        // A contact with a null or empty Solvidor id is marked off-net.
        bundle.putBoolean("EXTRA_OFFNET", NullSafeStrings.isNullOrEmpty(selection.solvidorId));
    	threadFragment.setArguments(bundle);
    	
    	showThreadFragment();
	}
    
    @Override
  	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Codes listed here go to the fragment, which then says whether the whole activity should
		// close.
		switch (requestCode) {
			case ThreadFragment.REQUEST_IMAGE:
			case ThreadFragment.REQUEST_VIDEO:
			case ThreadFragment.REQUEST_AUDIO:
			case 74:
			case 75:
			case 76:
			case 77:
				if (threadFragment != null) {
					threadFragment.onActivityResult(requestCode, resultCode, data);
					
					if (threadFragment.shouldFinish()) {
						finish();
					}
				}
				break;
			case 101:
				// For request 101 only result code 3 closes the activity; other result codes are
				// ignored.
				switch (resultCode) {
					case 3: finish(); break;
				}
				break;
		}
  	}
    
    @Override
    public void onBackPressed() {
        // The fragment gets the first chance to handle back; returning true keeps the activity
        // open.
        if (threadFragment == null || !threadFragment.handleBackPressed()) {
        	super.onBackPressed();	
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.solvidor_simple_fragment_activity);
      
      // A null state means a fresh launch; otherwise the fragment manager has already restored the
      // fragments.
      if (savedInstanceState == null) {
          // Runs even when the picker is shown, so threadFragment exists for setListeners below
          // and for onContactsSelected.
          prepareFragmentArguments();
          
          FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
          if (hasNoContactExtras()) {
              NewThreadFragment fragNewThread = new NewThreadFragment();
              
              int attachmentType = getAttachmentType();
              // init runs only for a non-text attachment or for a user without text support. For
              // example, ATTACHMENT_TYPE -1 with text supported leaves the picker uninitialized
              // here, while any non-negative type other than Text's ordinal calls init with Onnet.
              if ((attachmentType >= 0 && attachmentType != MessageType.Text.ordinal()) || !AppSession.getCurrentUser().isTextSupported()) {
            	  fragNewThread.init(ContactNetwork.Onnet, false, null, 1);
              }
              
            ft.add(R.id.messages_thread_activity_root, fragNewThread).commit();
          } else {
        	  showThreadFragment();
          }
      } else {
    	  List<Fragment> fragments = getSupportFragmentManager().getFragments();
    	  // Assumes at least one fragment was restored, and the first one decides whether the
    	  // thread fragment is reused.
    	  Fragment frag = fragments.get(0);
    	  
    	  if (frag instanceof ThreadFragment) {
        	  threadFragment = (ThreadFragment)frag;
    	  } else {
    		  // The restored fragment is the picker, so a fresh ThreadFragment is built to receive
    		  // the later selection.
    		  prepareFragmentArguments();
    	  }
      }
      // The listener objects belong to this activity instance, so a recovered fragment is given
      // the current ones every time.
      threadFragment.setListeners(attachmentListener, threadListener);
      
    }

    @Override
	protected Dialog onCreateDialog(int id) {
		LocalizedStrings strings = AppStrings.getInstance();
		AlertDialogBuilder builder = new AlertDialogBuilder(this, R.style.solvidor_dialog);

		switch (id) {
		case 0:
			builder.setMessage(strings.get("MESSAGES_SUSPENDED_ACCOUNT_MESSAGE"))
			 .setPositiveButton(strings.get("MESSAGES_SUSPENDED_ACCOUNT_ACCEPT"), null).setCancelable(false);
			builder.setTitle(strings.get("MESSAGES_SUSPENDED_ACCOUNT_TITLE"));
			break;
		case 1:
			builder.setMessage(strings.get("UTILS_NO_INTERNET_CONNECTION_MESSAGE"))
			 .setPositiveButton(strings.get("UTILS_NO_INTERNET_CONNECTION_ACCEPT"), null).setCancelable(false);
			builder.setTitle(strings.get("UTILS_NO_INTERNET_CONNECTION_TITLE"));
			break;
		case 515:
			builder.setMessage(strings.get("MESSAGES_THREAD_FRAGMENT_NO_BALANCE_MESSAGE"))
				.setNeutralButton(strings.get("MESSAGES_THREAD_FRAGMENT_NO_BALANCE_POSITIVE"), new NoBalanceTopUpListener(this))
				.setNegativeButton(strings.get("MESSAGES_THREAD_FRAGMENT_NO_BALANCE_NEGATIVE"), new NoBalanceCancelListener(this), R.drawable.solvidor_button_grey);

			// The checkbox starts checked and the dialog cannot be cancelled, so one of its two
			// buttons must be pressed.
			builder.setCheckboxChecked(true).setCancelable(false);
			
			break;
		case 512:
			builder.setMessage(strings.get("LOCATION_NO_PROVIDER_ERROR"))
				.setNegativeButton(strings.get("LOCATION_CANCEL_BTN"),null)
				.setPositiveButton(strings.get("LOCATION_SETTINGS_BTN"), new LocationSettingsListener(this));
			
			break;
		case 514:
			builder.setMessage(strings.get("MESSAGES_THREAD_FRAGMENT_CONTACT_ALREADY_ADDED"))
				.setPositiveButton(strings.get("MESSAGES_THREAD_FRAGMENT_CONTACT_ALREADY_ADDED_YES_BTN"), new AlreadyAddedYesListener(this))
				.setNegativeButton(strings.get("MESSAGES_THREAD_FRAGMENT_CONTACT_ALREADY_ADDED_NO_BTN"), null)
				.setOnDismissListener(new AlreadyAddedDismissListener(this));
			
			break;
		case 2561:
			builder.setMessage(strings.get("LOADING_MESSAGE"));
			DialogHelper.setupDialog(this, builder);
			// Only the loading dialog reacts to cancellation; the locating dialog below has no
			// cancel listener.
			builder.setOnCancelListener(new LoadingCancelListener(this));
			break;
		
		case 516:
			builder.setMessage(strings.get("MESSAGES_THREAD_FRAGMENT_DIALOG_ACTIVITY_NOT_FOUND_MESSAGE"))
			.setPositiveButton(strings.get("MESSAGES_THREAD_FRAGMENT_DIALOG_ACTIVITY_NOT_FOUND_MESSAGE_YES_BTN"),null);
			break;
		case 2560:
			builder.setMessage(strings.get("LOCATION_LOCATING"));
			DialogHelper.setupDialog(this, builder);
			break;
		case 513:
			builder.setMessage(strings.get("LOCATION_TIMEOUT"))
			.setPositiveButton(strings.get("LOCATION_TIMEOUT_BTN"), null);
			break;
		case 517:
			builder.setMessage(strings.get("MESSAGES_THREAD_FRAGMENT_DIALOG_ATTACHMENT_WENT_HORRIBLY_WRONG_MESSAGE"))
			.setPositiveButton(strings.get("MESSAGES_THREAD_FRAGMENT_DIALOG_ATTACHMENT_WENT_HORRIBLY_WRONG_YES_BTN"), null);
			break;
		case 510:
			builder = new AlertDialogBuilder(this, R.style.solvidor_dialog);
			builder.setMessage(strings.get("MESSAGES_THREAD_FRAGMENT_NO_SD_CARD_DIALOG_MSG"))
			.setPositiveButton("OK", null);
			break;
		case 509:
			builder = new AlertDialogBuilder(this, R.style.solvidor_dialog);
			builder.setMessage("Video has been deleted or removed").setPositiveButton("OK", null);
			break;
		case 511:
			builder = new AlertDialogBuilder(this, R.style.solvidor_dialog);
			builder.setMessage("File has been deleted or removed").setPositiveButton("OK", null);
			break;
			
		case 520:
			builder
		        .setNegativeButton("OK", null)
		        .setMessage(RecorderActivity.getExceedsMaxSizeErrorMessage(UploadLimits.getMaxFileSize()))
		        .setCancelable(true);
			builder.setTitle("File size is too big");
			builder.setOnDismissListener(new FileSizeDismissListener(this));
			break;
			
		case 521:
			builder.setMessage(strings.get("UTILS_NO_INTERNET_CONNECTION_MESSAGE"))
			 .setPositiveButton(strings.get("UTILS_NO_INTERNET_CONNECTION_ACCEPT"), null).setCancelable(false);
			// Reuses the no-connection message and button with a fixed English title.
			builder.setTitle("Failed to download resource");
			break;

		case 518:
			// The two video dialogs take their text from Android string resources rather than
			// LocalizedStrings, and each has a skip checkbox with its own listener.
			builder.setTitle(this.getString(R.string.video_hd_title));
			builder.setMessage(this.getString(R.string.video_hd_message))
				.setCheckboxText(this.getString(R.string.video_skip_checkbox_text))
				.setCheckboxListener(new VideoSkipListener(this))
				.setPositiveButton("OK", new VideoHdOkListener(this));
			break;
			
		case 519:
			builder.setTitle(this.getString(R.string.video_3gp_title));
			builder.setMessage(this.getString(R.string.video_3gp_message))
				.setCheckboxText(this.getString(R.string.video_skip_checkbox_text))
				.setCheckboxListener(new Video3gpSkipListener(this))
				.setPositiveButton("OK", new Video3gpOkListener(this));
			break;
		}

		return builder;
	}
}
