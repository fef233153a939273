/*
 * Runs the app's launch sequence and routes the user onward. onCreate stops at an error dialog
 * when CallHandler reports an invalid library. Otherwise, on a fresh launch, it calls startUp at
 * once, or registers for onApplicationReady when SolvidorMobile is not yet initialized, which
 * calls startUp later. startUp sends logged-in users to server selection, lets handleRedirect turn
 * a call, view, share or notification intent into a Main launch, and otherwise hands control to
 * StartupChecker. Separately, onStart follows MigrationManager until migration is Completed and
 * shows a dialog for each failed state, while boolean fields track listener registrations and
 * whether Main has started.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.solvidor.TimeToCall.Activities.InCall;
import com.solvidor.TimeToCall.Activities.Main;
import com.solvidor.TimeToCall.Activities.SolvidorBaseActivity;
import com.solvidor.TimeToCall.ApplicationReadyListener;
import com.solvidor.TimeToCall.BootReceiverService;
import com.solvidor.TimeToCall.MigrationListener;
import com.solvidor.TimeToCall.MigrationManager;
import com.solvidor.TimeToCall.MigrationState;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.StartupChecker;
import com.solvidor.TimeToCall.SyncService;
import com.solvidor.TimeToCall.TTCNotificationService;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.VoXIP.VoXIPReceiverService;
import com.solvidor.TimeToCall.SolvidorMobile;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.credentials.CredentialsManager;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.tracking.Tracker;
import com.solvidor.infrastructure.util.DebugUtils;

public class SplashActivity extends SolvidorBaseActivity implements ApplicationReadyListener, MigrationListener {

    /**
     * The caller's intent is reused with only its component replaced, so its action, data and
     * extras reach handleRedirect through getIntent().
     */
    public static void start(Context context, Intent intent)
    {
        // setClass changes the caller's Intent object itself, so the caller's instance now also
        // points at SplashActivity.
        intent.setClass(context, SplashActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Disable the activity transition animation
        overridePendingTransition(0, 0);
        
        Logger.getInstance().info("SplashActivity:onCreate ");
        // The Handler is created before any branch, so onResume and onStop can post to it even
        // when the library check fails.
        mHandler = new Handler();
        setContentView(R.layout.splash_activity);

        // Initialize version info
        TextView versionTextView = (TextView) findViewById(R.id.version_info_text);
        versionTextView.setText(Pref.getInstance().getAppVersionName());

        // When this check fails, no startup, redirect or application-ready registration happens on
        // this launch.
        if(!CallHandler.isValid())
        {
        	Logger.getInstance().info("SplashActivity:onCreate - Voxip library is corrupted, displaying error dialog");
        	Tracker.getInstance().trackScreen("Splashactivity");
        	// Dialog 1 is built with no buttons and as not cancelable, so the splash screen stays
        	// behind it.
        	showDialog(1);
        }
        else if(savedInstanceState == null)
        {
            // Wait for application to be ready
            if(!SolvidorMobile.getInstance().isInitialized())
            {
                Logger.getInstance().info("SplashActivity:onCreate - app is not ready adding listener to application");
                // mListeningForApp lets onDestroy remove this listener. onApplicationReady later
                // calls startUp.
                SolvidorMobile.getInstance().addListener((ApplicationReadyListener) this);
                mListeningForApp = true;
            }
            else
            {
                // Both branches run only when savedInstanceState is null, so a recreated activity
                // does not rerun startUp or the redirects.
                startUp();
            }
        }
    }

    @Override
    protected void onStart() {

        super.onStart();
        
        // Setup migration listener
        MigrationManager migrationManager = MigrationManager.getInstance();
        // Without a MigrationManager instance, migration tracking is skipped for this start and no
        // migration dialog can appear.
        if(migrationManager == null)
        {
            Logger.getInstance().warn("SplashActivity:onStart - migration manager is null, returning");
            return;
        }
        MigrationState migrationState = migrationManager.getState();
        Logger.getInstance().info("SplashActivity:onStart MigrationState=" + migrationState);

        if(migrationState != MigrationState.Completed)
        {
            // The flag pairs each addListener with the removeListener in onStop, so the listener
            // is registered at most once per start/stop cycle.
            if(!mListeningForMigration)
            {
                MigrationManager.getInstance().addListener(this);
                mListeningForMigration = true;
            }

            // The current state is handled right away as well as through later onMigrationDone
            // calls, so a failure already reached shows its dialog on this start.
            processMigrationState(migrationState);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // startUp sets mResumeRedirectPending when Pref says the splash screen should not be
        // shown. Each onResume while it is set posts one ResumeRunnable with a 500 ms delay.
        if(mResumeRedirectPending) {
            ResumeRunnable resumeRunnable = new ResumeRunnable(this);
            mHandler.postDelayed(resumeRunnable, 500);
        }
    }
    
    /**
     * Logged-in users always go to server selection (request 1). Otherwise a redirect may handle
     * the launch. Only when handleRedirect returns false does StartupChecker run.
     */
    private void startUp()
    {    	
        Logger.getInstance().info("SplashActivity:startUp ");

        // A logged-in user skips both redirects and StartupChecker here. Request code 1 brings the
        // result back to onActivityResult, which runs StartupChecker with ServerSelectionCallback
        // on RESULT_OK.
        if(CredentialsManager.getInstance().isLoggedIn())
        {
            ServerSelectionActivity.start(this, 1);
        }
        else if(!handleRedirect())
        {
        	// No redirection is taking place - perform regular startup check
            StartupChecker.getInstance().check(this, new StartupCallback(this));

            // When startUp runs from onCreate, the onResume that follows sees this flag. When it
            // runs later from onApplicationReady, only a later onResume does.
            if(!Pref.getInstance().getShouldShowSplashScreen()){
                mResumeRedirectPending = true;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes other than 1, 2 and 3 fall through without any action.
        switch(requestCode)
        {
            // Server selection
            case 1:
                switch(resultCode)
                {
                    // A confirmed server selection repeats the startup check, this time with
                    // ServerSelectionCallback instead of StartupCallback.
                    case Activity.RESULT_OK:
                        StartupChecker.getInstance().check(this, new ServerSelectionCallback(this));
                        break;
                    // Any non-OK result, including the cancel produced by pressing back, closes
                    // the splash activity.
                    default:
                        Logger.getInstance().info("SplashActivity:onActivityResult: REQUEST_CODE_SERVER_SELECTION - result code " + resultCode);
                        finish();
                        break;
                }
                break;
            // openUpgradeOverview uses request 3, and UpgradeOverviewActivity returns RESULT_OK
            // both on back press and when it finishes its own flows, so the usual outcome is
            // startMain. Request 2 is handled the same way.
            case 2:
            case 3:
                switch(resultCode)
                {
                    case Activity.RESULT_OK:
                        // A null Intent is passed on, so Main receives no redirect data from this
                        // path.
                        startMain(null);
                        break;
                    default:
                        Logger.getInstance().info("SplashActivity:onActivityResult REQUEST_CODE_UPGRADE - result code " + resultCode);
                        finish();
                        break;
                }
                break;
        }
    }

    final void openUpgradeOverview()
    {
        // Request code 3 routes the result into the second branch of onActivityResult, which
        // starts Main on RESULT_OK.
        UpgradeOverviewActivity.start(this, 3);
    }

	/**
	 * Static bridge that lets other classes in this package run the private startMain on a given
	 * SplashActivity.
	 */
	static void startMain(SplashActivity activity, Intent intent) {
		activity.startMain(intent);
	}

	private void startMain(Intent intent)
    {
        Logger.getInstance().info("SplashActivity:startMain ");

        // Start the main screen processes. Prevent this from happening twice
        if(!mMainStarted)
        {
            // Move flag to true to ensure main is not started again
            mMainStarted = true;
            // mMainStarted is only ever set to true in this class. Every later call on the same
            // instance therefore finishes the splash screen instead of launching Main a second
            // time.
            Main.start(this, intent);
        }
        else
        {
            Logger.getInstance().info("SplashActivity:startMain already starting, ignoring");
            finish();
        }
    }

    @Override
    protected void onStop() {

        super.onStop();
        
        if(mListeningForMigration)
        {
            mListeningForMigration = false;
            MigrationManager.getInstance().removeListener(this);
        }

        if(mMainStarted)
        {
            // Once Main has been started, stopping the splash screen posts a StopRunnable 200 ms
            // later on the same Handler.
            StopRunnable stopRunnable = new StopRunnable(this);
            mHandler.postDelayed(stopRunnable, 200);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // The flag is never reset after onApplicationReady, so removal is also attempted when the
        // app became ready during this activity's life.
        if(mListeningForApp)
        {
            SolvidorMobile.getInstance().removeListener(this);
        }
    }

    private boolean handleRedirect() {
    	boolean bResult = false;
    	Logger.getInstance().debug(LogCategory.ACTIVITIES, "Splashactivity handleRedirect() start" );
    	// Returns true when it has taken over the launch, by starting Main or InCall or by
    	// finishing; false makes startUp run StartupChecker. Redirects apply only to a user who is
    	// not logged in and only after migration is Completed. Otherwise the method returns false
    	// at once.
    	if (!CredentialsManager.getInstance().isLoggedIn() && 
    			MigrationManager.getInstance().getState() == MigrationState.Completed){
	    	// An ongoing call takes priority over every intent: InCall opens on the existing task
	    	// and the splash screen closes.
	    	if (AppTracker.getInstance().isInCallMode()) {
	    		Logger.getInstance().debug(LogCategory.ACTIVITIES, "Splashactivity onCreate, in call mode - starting inCall on the same task");
	    		InCall.startOnSameTask(this);
	    		finish();
	    		bResult = true;
            } else if (AppTracker.getInstance().incomingCallMode) {
                Logger.getInstance().info(LogCategory.ACTIVITIES, "Splashactivity onCreate, in incoming call mode - " + AppTracker.getInstance().incomingCallMode);

                finish();
                bResult = true;
            } else {
                Intent intent = getIntent();
                // A privileged call intent opens Main on tab 2 with the dialled number taken from
                // the intent's data.
                if (!CredentialsManager.getInstance().isLoggedIn() &&
                        "android.intent.action.CALL_PRIVILEGED".equals(intent.getAction())) {
                    Logger.getInstance().info(LogCategory.ACTIVITIES, "Splashactivity onCreate, redirection mode CALL_PRIVILEGED");
                    intent.putExtra("tab", 2);
                    // getEncodedSchemeSpecificPart keeps percent escapes and Uri.decode removes
                    // them. For data "tel:%2B15551234" the extra becomes "+15551234".
                    intent.putExtra("number_to_call", Uri.decode(intent.getData().getEncodedSchemeSpecificPart()));
                    startMain(intent);
                    bResult = true;
                } else if (intent.getBooleanExtra("mainNotification", false)) {
                    Logger.getInstance().info(LogCategory.ACTIVITIES, "Splashactivity onCreate, redirection mode");
                    startMain(intent);
                    bResult = true;
                }
                else { // try to redirect - view contact/share to chat/call
                    String action = intent.getAction();
                    String type = intent.resolveType(this);
                    // A view intent with data is rebuilt as a fresh Main intent. It carries only
                    // the data URI and a GOTO_KEY chosen by comparing the resolved MIME type with
                    // four app-specific type strings. An unmatched type still starts Main, just
                    // without GOTO_KEY.
                    if (Intent.ACTION_VIEW.equals(action) && intent.getData() != null) {
                        Intent newIntent = new Intent(this, Main.class);

                        Logger.getInstance().info(LogCategory.ACTIVITIES, "Splashactivity onCreate, redirection mode, view contact");
                        if (type.equals(getString(R.string.solvidor_mimetype_call))) {
                            newIntent.putExtra("GOTO_KEY", 22);
                        } else if (type.equals(getString(R.string.solvidor_mimetype_chat))) {
                            newIntent.putExtra("GOTO_KEY", 23);
                        } else if (type.equals(getString(R.string.solvidor_mimetype_vdv))) {
                            newIntent.putExtra("GOTO_KEY", 24);
                        } else if (type.equals(getString(R.string.solvidor_mimetype_video))) {
                            newIntent.putExtra("GOTO_KEY", 21);
                        }
                        newIntent.setData(intent.getData());
                        startMain(newIntent);
                        bResult = true;
                    } else if (Intent.ACTION_SEND.equals(action)) {
                        Intent newIntent = new Intent(this, Main.class);
                        Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);

                        // The shared stream URI becomes Main's data for image, video, audio and
                        // other types. Text shares may replace it below.
                        newIntent.setData(uri);

                        // Only the major type prefix is checked, so "text/plain" and "text/html"
                        // both take the text branch. A type matching none of the four prefixes
                        // still starts Main with the stream URI and no GOTO_KEY.
                        if (type.startsWith("text/")) {
                            newIntent.putExtra("GOTO_KEY", 32);

                            // When extras exist, a text share always replaces the data: EXTRA_TEXT
                            // is parsed as a URI, or an empty URI is used when no text was sent.
                            // Without any extras bundle the stream URI is kept.
                            Bundle bundle = intent.getExtras();
                            if (bundle != null) {
                                String contact = bundle.getString(Intent.EXTRA_TEXT);
                                if (contact != null) {
                                    newIntent.setData(Uri.parse(contact));
                                } else {
                                    newIntent.setData(Uri.parse(""));
                                }
                            }
                        } else if (type.startsWith("image/")) {
                            newIntent.putExtra("GOTO_KEY", 33);
                        } else if (type.startsWith("video/")) {
                            newIntent.putExtra("GOTO_KEY", 30);
                        } else if (type.startsWith("audio/")) {
                            newIntent.putExtra("GOTO_KEY", 31);
                        }
                        startMain(newIntent);
                        bResult = true;
                    } else {
                        // bResult stays false here, so startUp falls back to StartupChecker.
                        Logger.getInstance().debug(LogCategory.ACTIVITIES, "Splashactivity handleRedirect() returns false");
                    }
                }
            }
        }
		return bResult;
	}

	// ///////////////////////////////////////////////////////////////////////////
    // ApplicationReadyListener

    @Override
    public void onApplicationReady(SolvidorMobile app)
    {
        Logger.getInstance().info("SplashActivity:onApplicationReady ");
        
        // SolvidorMobile calls this once it is initialized, after onCreate registered the activity
        // while the app was still starting.
        startUp();
    }

    @Override
    protected void onConfirmCancel() {
        // Cancelling the confirmation ends the whole process, not only this activity.
        System.exit(0);
    }

    @Override
    protected void onConfirmOk() {
        // OK asks MigrationManager to run the migration again. The outcome comes back through
        // onMigrationDone.
        MigrationManager.getInstance().restart();
    }

    // ///////////////////////////////////////////////////////////////////////////
    // MigrationListener

    @Override
    public void onMigrationDone(MigrationState state)
    {
        Logger.getInstance().info("SplashActivity:onMigrationDone state=" + state);
        processMigrationState(state);
    }

    private void processMigrationState(MigrationState state)
    {
        Logger.getInstance().info("SplashActivity:processMigrationState state=" + state);
        // Completed and Migrating show nothing, because migration has either finished or is still
        // running. The dialog ids match the cases in onCreateDialog.
        switch(state)
        {
            case InvalidHashedEndPointID:
            case InvalidUser:
                showDialog(2);
                break;
            case NetworkError:
                showDialog(3);
                break;
            case Completed:
            case Migrating:
                break;
            // Every other MigrationState value shows the general migration dialog with its retry
            // button.
            default:
                showDialog(4);
                break;
        }
    }
    // ///////////////////////////////////////////////////////////////////////////
    // Force update

    /**
     * Checks if upgrade is needed, and shows a pop-up if the answer is yes.
     * @return true if upgrade is needed, false otherwise
     */
    final boolean isForceUpdateRequired()
    {
        String currentVersion = Pref.getInstance().getAppVersionName();
        // When remote config has no FORCE_UPDATE_VERSION, the fallback "0.0" is compared instead.
        String upgradeVersion = RemoteConfig.getInstance().getConfig().getString("FORCE_UPDATE_VERSION", "0.0");

        // Only a positive result, remote version against installed version, shows dialog 0 and
        // reports true. Zero or a negative result lets startup continue.
        if(DebugUtils.compareVersions(upgradeVersion, currentVersion) > 0)
        {
            Logger.getInstance().info("Force upgrade - current version is " + currentVersion + " upgrade version is " + upgradeVersion);
            showDialog(0);
            return true;
        }
        
        return false;

    }

    // ///////////////////////////////////////////////////////////////////////////
    // Dialogs

    @Override
    protected Dialog onCreateDialog(int id) {

        // Activity's managed-dialog mechanism calls this only the first time an id is shown, so
        // each dialog's text and buttons are fixed then. An id not listed below returns a builder
        // with nothing configured.
        ProgressDialogBuilder builder = new ProgressDialogBuilder(this, R.style.solvidor_dialog);
        final LocalizedStrings strings = AppStrings.getInstance();
        switch(id)
        {
            // Dialog 0 can be dismissed by touching outside but not by back. Its two buttons route
            // through ForceUpdateAcceptListener and ForceUpdateDenyListener.
            case 0:
                builder.setMessage(strings.get("SPLASH_SCREEN_FORCE_UPDATE_MESSAGE"))
                        .setPositiveButton(strings.get("SPLASH_SCREEN_FORCE_UPDATE_ACCEPT"), new ForceUpdateAcceptListener(this, strings))
                        .setNegativeButton(strings.get("SPLASH_SCREEN_FORCE_UPDATE_DENY"), new ForceUpdateDenyListener(this), R.drawable.solvidor_button_grey)
                        .setDismissOnTouchOutside(true)
                        .setCancelable(false);
                break;
            // Dialog 1 gets a title and message but no buttons, so the dialog itself offers no way
            // out.
            case 1:
                builder.setMessage(strings.get("SPLASH_SCREEN_INVALID_VOXIP_MESSAGE"));
                builder.setTitle(strings.get("SPLASH_SCREEN_INVALID_VOXIP_TITLE"));
                builder.setCancelable(false);
                break;
            // Dialogs 2 to 4 take their text from Android string resources, while 0 and 1 use
            // AppStrings keys. Each of 2 to 4 has one neutral button with its own listener.
            case 2:
	            builder.setMessage(getString(R.string.error_user_migration_force_signup));
	            builder.setCancelable(false);
	            builder.setNeutralButton(R.string.user_migration_ok_button, new MigrationSignupListener(this));
	            break;
            case 3:
	            builder.setMessage(getString(R.string.error_network_problem));
	            builder.setCancelable(false);
	            builder.setNeutralButton(R.string.user_migration_retry_button, new MigrationRetryListener(this));
	            break;
            case 4:
	            builder.setMessage(getString(R.string.error_user_migration_general));
	            builder.setCancelable(false);
	            builder.setNeutralButton(R.string.user_migration_retry_button, new MigrationGeneralRetryListener(this));
	            break;
        }
        return builder;
    }

    final void stopAllServicesOnForceUpdate()
    {
        Logger.getInstance().info("SplashActivity:stopAllOnForceUpdate ");

        // Close app and cancel all notifications
        finish();
        // finish comes first; then notifications, the call handler and the receiver's state are
        // torn down before the three background services are stopped.
        TTCNotificationService.cancelAllNotifications(this);
        CallHandler.shutdown(this);
        VoXIPReceiverService.resetState();
        stopService(new Intent(this,VoXIPReceiverService.class));
        stopService(new Intent(this,SyncService.class));
        stopService(new Intent(this,BootReceiverService.class));
    }

    @Override
    public void finish() {

        // Logging follows super.finish, so every finish path in this class, including those in
        // handleRedirect and startMain, is recorded.
        super.finish();
        Logger.getInstance().info("SplashActivity:finish()");
    }

    // ///////////////////////////////////////////////////////////////////////////
    // Members

	private boolean mListeningForApp = false;
    /**
     * True between onStart registering with MigrationManager and onStop removing that
     * registration.
     */
    private boolean mListeningForMigration = false;
    /**
     * Set by startUp when Pref disables the splash screen; read by onResume.
     */
    private boolean mResumeRedirectPending = false;

    /**
     * Lets startMain launch Main at most once per instance. It also makes onStop post the
     * StopRunnable.
     */
    private boolean mMainStarted = false;
    
    /**
     * Created in onCreate; used for the delayed ResumeRunnable and StopRunnable posts.
     */
    private Handler mHandler;
    
}
