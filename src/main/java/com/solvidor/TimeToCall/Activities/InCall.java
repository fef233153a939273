/*
 * Shows and drives the screen for an ongoing call, reading and changing the shared call state in
 * AppTracker (activeCall, waitingCall, lastCall) and passing user actions to CallHandler.
 * initContent builds the views once per instance. After that, two refresh passes keep the screen
 * in line with that state: refreshRemoteHeaders handles the caller headers, background and video
 * surface, and refreshDialpadButtons handles the button bars, hold overlays, camera switch and
 * voicemail banner. Both passes run on creation, on resume, on connect, on quality changes and
 * from handler timers. While scheduleRefresh has a refresh pending, both passes do nothing until
 * onRefreshUITimer clears the flag. Ending paths (hangup, invite, video mail, activity results)
 * all go through finishCall, which clears the video surfaces and closes the activity.
 */
package com.solvidor.TimeToCall.Activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.StateListDrawable;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvidor.Shared.UI.CheckableImageView;
import com.solvidor.Shared.UI.PressedStateDrawable;
import com.solvidor.TimeToCall.Analytics;
import com.solvidor.TimeToCall.CallQuality;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.TTCNotificationService;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallInfo;
import com.solvidor.TimeToCall.calls.VideoMode;
import com.solvidor.TimeToCall.Messages2.Messages2ThreadActivity;
import com.solvidor.TimeToCall.metrics.quality.QualityEvaluator;
import com.solvidor.TimeToCall.views.Dialer;
import com.solvidor.VOIPManagerAndroid.AndroidCameraSurface;
import com.solvidor.VOIPManagerAndroid.VideoSurface;
import com.solvidor.TimeToCall.routing.ContactsRouter;
import com.solvidor.account.AccountManager2;
import com.solvidor.components.ProgressDialogBuilder;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.localization.LocalizedStrings;
import com.solvidor.infrastructure.localization.PhoneNumbers;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.infrastructure.util.DimensionUtils;
import com.solvidor.infrastructure.util.ImageLoader;
import com.solvidor.infrastructure.util.MethodTrace;
import com.solvidor.infrastructure.util.StringUtils;
import com.solvidor.messaging.AppSession;
import com.solvidor.messaging.AudioNote;
import com.solvidor.messaging.Conversation;
import com.solvidor.messaging.MissedCallType;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The InCall Activity which enables the user to control an ongoing call: Mute, Hold,
 * send DTMF, etc.
 */
public class InCall extends SolvidorActivity {
    /**
     * Milliseconds a video call stays idle before autoFullScreenRunnable runs.
     * scheduleAutoFullScreen restarts this count on every call.
     */
    private static final int AUTO_FULL_SCREEN_DELAY = 5000;

    /**
     * Intent action that onNewIntent treats as a second incoming call: it refreshes both bars and
     * shows DIALOG_INCOMING_CALL_2. The action is also added to the call receiver's filter in
     * initContent.
     */
    private static final String ACTION_INCOMING_CALL_WAITING = "ACTION_INCOMING_CALL_WAITING";
    /**
     * Ids passed to showDialog and matched in onCreateDialog. Each value must stay distinct, or
     * two dialogs would share one cached instance.
     */
    private static final int DIALOG_GSM_HOLD = 0;
    private static final int DIALOG_NO_BALANCE = 2;
    private static final int DIALOG_REMOTE_HOLD = 3;
    private static final int DIALOG_INVALID_NUMBER = 4;
    private static final int DIALOG_CALL_DEST = 5;
    private static final int DIALOG_CALL_DEST_VDV = 6;
    private static final int DIALOG_ENABLE_BLUETOOTH = 7;
    private static final int DIALOG_CONNECT_BLUETOOTH = 8;
    private static final int DIALOG_VIDEOMAIL = 9;
    private static final int DIALOG_INVITE = 10;
    private static final int DIALOG_INCURE_CHARGES_SMS = 11;
    private static final int DIALOG_INCOMING_CALL = 13;
    private static final int DIALOG_INCOMING_CALL_2 = 14;
    private static final int DIALOG_CALL_DEST_NO_RESPONSE = 15;

    /**
     * Request codes matched in onActivityResult. Both paths end by finishing the screen; only an
     * OK audio result also sends an audio note.
     */
    private static final int REQUEST_AUDIO = 0;
    private static final int REQUEST_VIDEO = 1;

    TextView creditHeaderText;
    TextView rateValueText;
    TextView rateHeaderText;
    private Dialer keypad;
    LinearLayout centerButtons;
    private RelativeLayout endButton;
    private CheckableImageView muteButton;
    ImageView mediaButton;
    private CheckableImageView keypadButton;
    private CheckableImageView holdButton;
    LocalizedStrings localizer;
    LinearLayout mediaLayout;
    ImageView bluetoothButton;
    ImageView speakerButton;
    ImageView earpieceButton;
    AudioManager audioManager;
    BluetoothAdapter bluetoothAdapter;
    ViewGroup mediaButtonsContainer;
    RelativeLayout voicemailButton;
    private RelativeLayout voicemailMessage;
    private ImageView backgroundLogo;
    private ImageView backgroundImage;
    OrientationEventListener orientationListener;
    Runnable pendingRunnable;
    CallHeaderView remoteHeader1;
    private CallHeaderView remoteHeader2;
    RectF dialpadSourceRect;
    RectF dialpadTargetRect;
    RectF mediaSourceRect;
    RectF mediaTargetRect;
    RectF cameraSwitchRect;
    private View keypadEndShadow;
    private Button localHoldButton;
    private ImageView remoteHoldImage;
    /**
     * Boxed so that null means not yet checked. hasMultipleCameras fills it on first use and
     * returns the cached value afterwards.
     */
    private Boolean hasMultipleCameras;
    public ImageView mediaFocusView;
    public ImageView cameraSwitchButton;
    protected ProgressBar progressBar;
    /**
     * Holds at most one task. The old task is cancelled before a new one is stored, and
     * onBackPressed cancels it when no overlay is open.
     */
    private AsyncTask<Void, Void, Void> videoMailTask;
    Handler handler;
    ImageView rateFlagImage;
    LinearLayout rateHeader;
    TextView creditValueText;
    /**
     * Three localized quick-reply texts, added in initContent in a fixed order.
     */
    private List<String> pendingReplies = new ArrayList<String>();
    /**
     * Shared animation instances. Their durations and offsets are set once in initContent, so any
     * change there affects every view that plays them.
     */
    AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
    AlphaAnimation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
    private AlphaAnimation fadeOutQuick = new AlphaAnimation(1.0f, 0.0f);
    private TranslateAnimation slideUpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
    private TranslateAnimation slideDownAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f);
    /**
     * Registered at the end of initContent and removed in onDestroy through
     * unregisterCallReceiver.
     */
    private CallReceiver callReceiver = new CallReceiver(this);
    CallQualityReporter remoteQualityReporter = null;
    /**
     * Makes sure onConnectEvent posts connectRunnable only the first time per activity instance;
     * initContent resets it to false.
     */
    protected boolean connected = false;
    boolean onPauseFlag = false;
    boolean holdPending = false;
    boolean keypadShown = false;
    boolean mediaShown = false;
    VideoMode videoMode = VideoMode.unknown;
    boolean remoteHeaderHidden = false;
    boolean cameraSwitching = false;
    /**
     * While true, refreshRemoteHeaders and refreshDialpadButtons return at once. scheduleRefresh
     * sets it and onRefreshUITimer clears it.
     */
    private boolean refreshPending = false;
    /**
     * Chooses how hangupCall ends the call: true hangs up at once through CallHandler, false posts
     * hangupRunnable with a one-second delay.
     */
    boolean syncPending = false;
    PendingCallAction pendingAction = null;
    /**
     * Reset to 0 on pause and whenever refreshDialpadButtons sees an audio call.
     */
    int autoFullScreenCount = 0;
    /**
     * Header that showed the active call at the end of the last refreshRemoteHeaders. It is null
     * when no header shows it, for example during full-screen video.
     */
    CallHeaderView activeRemoteHeader = null;
    protected boolean videoStarted = false;
    VideoSurface videoSurface = null;
    AndroidCameraSurface fakeCameraSurface = null;
    private RelativeLayout videoSurfaceContainer = null;
    long callStartTime = 0L;
    /**
     * Set when DIALOG_VIDEOMAIL is created; onStop then finishes the screen instead of only
     * stopping the call.
     */
    private boolean showVideoMailDialog = false;
    IncomingCallDialogHelper incomingDialogHelper = null;
    /**
     * Returned as the screen name. finishCall sets it, and onDestroy sends the ACTIVITY_FINISHING
     * broadcast only when it is non-null.
     */
    private String callId = null;
    protected Toast toast = null;
    private QualityEvaluator qualityEvaluator = new QualityEvaluator();
    /**
     * Supplies the region and dialing code used to label the keypad and format numbers in the
     * headers.
     */
    AccountManager2 callStrings = AccountManager2.getInstance();
    /**
     * Each runnable and listener below holds this activity. onDestroy removes refresh, connect,
     * hide-keypad and auto-full-screen runnables from the handler.
     */
    Runnable hideKeypadRunnable = new HideKeypadTask(this);
    Runnable refreshRunnable = new RefreshUITask(this);
    private Runnable endCallRunnable = new EndCallRunnable(this);
    protected Animation.AnimationListener screenAnimationListener = new ScreenAnimationListener(this);
    private View.OnClickListener voicemailClickListener = new VoiceMailClickListener(this);
    private View.OnClickListener controlClickListener = new ControlClickListener(this);
    private DialogInterface.OnDismissListener dialogDismissListener = new DialogDismissListener(this);
    private View.OnClickListener inviteClickListener = new InviteClickListener(this);
    private Runnable fullScreenRunnable = new FullScreenRunnable(this);
    Runnable autoFullScreenRunnable = new AutoFullScreenRunnable(this);
    Runnable connectRunnable = new ConnectRunnable(this);
    private ViewTreeObserver.OnGlobalLayoutListener mediaLayoutListener = new MediaLayoutListener(this);
    private ViewTreeObserver.OnGlobalLayoutListener dialpadLayoutListener = new DialpadLayoutListener(this);
    protected boolean voicemailPressed = false;
    protected boolean videoMailReady = false;
    protected boolean videoMailSent = false;
    private View.OnClickListener btnEndListener = new EndCallListener(this);
    private View.OnClickListener btnAnswerHoldListener = new AnswerHoldListener(this);
    private View.OnClickListener btnDeclineMsgListener = new DeclineMsgListener(this);
    private View.OnClickListener btnDeclineListener = new DeclineListener(this);
    CallEventListener callEventListener = new CallEventHandler(this);
    Runnable delayedFinishRunnable = new DelayedFinishRunnable(this);
    private Runnable hangupRunnable = new HangupRunnable(this);

    /**
     * Opens the screen in normal mode, the same as startWithWaiting with showWaiting false.
     */
    public static void start(Context context) {
        startWithWaiting(context, false);
    }

    /**
     * REORDER_TO_FRONT brings an existing instance forward in the caller's task instead of
     * stacking a new one.
     */
    public static void startOnSameTask(Context context) {
        Logger.getInstance().info("InCall.startInCallOnTheSameTask");
        Intent intent = new Intent(context, InCall.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    /**
     * Starts from the application context, which is why NEW_TASK is required. With SINGLE_TOP, a
     * running instance receives the waiting-call action through onNewIntent instead of being
     * recreated.
     */
    public static void startWithWaiting(Context context, boolean showWaiting) {
        Logger.getInstance().info("InCall.startInCall");
        Intent intent = new Intent(context.getApplicationContext(), InCall.class);
        if (showWaiting) {
            intent.setAction(ACTION_INCOMING_CALL_WAITING);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        } else {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        context.getApplicationContext().startActivity(intent);
    }

    /**
     * && binds tighter than ||, so this reads video && ((no hold on either side) || sending
     * video). Example: a video call on remote hold with videoMode both still shows video; in
     * receiving mode it does not.
     */
    private boolean hasVideoCallVisible() {
        return AppTracker.getInstance().activeCall.video
                && (!AppTracker.getInstance().activeCall.remoteHold && !AppTracker.getInstance().activeCall.localHold || canSendVideo());
    }

    /**
     * Reinstalls the layout with a background chosen by call type, then toggles background, logo
     * and video container against the current call state. refreshRemoteHeaders calls it on every
     * pass, so views found here must be looked up again each time. Call types not listed in the
     * switch leave the content view unchanged.
     */
    private void setBackgroundImage() {
        if (AppTracker.getInstance().activeCall == null) {
            Logger.getInstance().error("InCall.setBackgroundImage - Active call is NULL - should never happen.");
            return;
        }

        final boolean isVideoVisible = hasVideoCallVisible();
        final boolean isBackgroundVisible = !isVideoVisible;
        switch (AppTracker.getInstance().activeCall.callType) {
            case Incoming_Offnet:
            case Incoming_Roaming:
            case Outgoing_Offnet:
                Logger.getInstance().info("setBackgroundImage: loading background:2130837602");
                setContentWithBackground(R.id.in_call_layout, R.layout.incall, R.id.in_call_layout_background, R.drawable.bg_offnet);
                break;
            case Incoming_Onnet:
            case Incoming_Onnet_Video:
            case Outgoing_Onnet:
            case Outgoing_Onnet_Video:
            case Incoming_Onnet_VDV:
            case Outgoing_Onnet_VDV:
                Logger.getInstance().info("setBackgroundImage: loading background:2130837604");
                setContentWithBackground(R.id.in_call_layout, R.layout.incall, R.id.in_call_layout_background, R.drawable.bg_onnet);
                break;
            default:
                break;
        }
        // Visibility is written only when it differs from the current value, which avoids needless
        // relayouts on frequent refreshes.
        backgroundImage = (ImageView) findViewById(R.id.in_call_layout_background);
        if (isBackgroundVisible != (backgroundImage.getVisibility() == View.VISIBLE)) {
            Logger.getInstance().info("setBackgroundImage: set background visible:" + isBackgroundVisible);
            backgroundImage.setVisibility(isBackgroundVisible ? View.VISIBLE : View.INVISIBLE);
        }
        // The logo sits on the background, so it is hidden when video covers the screen or when
        // the keypad is open.
        final boolean isLogoVisible = isBackgroundVisible && !keypadShown;

        backgroundLogo = (ImageView) findViewById(R.id.in_call_layout_background_logo);
        if (isLogoVisible) {
            // Only a one-sided remote hold shows the hold icon. If this side also holds, the usual
            // network logo is shown.
            if (AppTracker.getInstance().activeCall.remoteHold && !AppTracker.getInstance().activeCall.localHold) {
                backgroundLogo.setImageResource(R.drawable.ic_audio_hold);
            } else {
                switch (AppTracker.getInstance().activeCall.callType) {
                    case Incoming_Offnet:
                    case Outgoing_Offnet:
                        backgroundLogo.setImageResource(R.drawable.bg_offnet_logo);
                        break;
                    case Incoming_Roaming:
                        backgroundLogo.setImageResource(R.drawable.bg_roaming_logo);
                        break;
                    case Incoming_Onnet:
                    case Incoming_Onnet_Video:
                    case Outgoing_Onnet:
                    case Outgoing_Onnet_Video:
                    case Incoming_Onnet_VDV:
                    case Outgoing_Onnet_VDV:
                        backgroundLogo.setImageResource(R.drawable.bg_onnet_logo);
                        break;
                    default:
                        break;
                }
            }
        }
        if (isLogoVisible != (backgroundLogo.getVisibility() == View.VISIBLE)) {
            backgroundLogo.setVisibility(isLogoVisible ? View.VISIBLE : View.INVISIBLE);
        }

        videoSurfaceContainer = (RelativeLayout) findViewById(R.id.in_call_video_surface_container);
        videoSurface = (VideoSurface) findViewById(R.id.in_call_video_surface);
        boolean videoSurfaceExists = !(videoSurfaceContainer == null || videoSurface == null);
        Logger.getInstance().info("setBackgroundImage: VideoSurfaceExist=" + videoSurfaceExists + ", isVisible=" + isVideoVisible);
        // A detached surface is added back at index 0, so it is drawn beneath the container's
        // other children.
        if (videoSurface.getParent() == null) {
            Logger.getInstance().info("setBackgroundImage: Adding Renderer View");
            videoSurfaceContainer.addView(videoSurface, 0);
        }
        Logger.getInstance().info("setBackgroundImage: set VideoSurfaceContainer visible:" + isVideoVisible);
        videoSurfaceContainer.setVisibility(isVideoVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Runs in one of three ways. With no active call, it finishes and opens the splash screen.
     * With the call service running, it builds the full screen. Otherwise it only finishes.
     */
    @Override
    protected void initContent(Bundle savedInstanceState) {
        if (AppTracker.getInstance().activeCall == null) {
            Logger.getInstance().debug("Finishing Activity InCall due to no longer having an active call. Calling SplashScreen");
            finishCall(null);
            Intent intent = new Intent(this.getApplicationContext(), SplashScreen.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (CallHandler.isServiceRunning(this)) {
            audioManager = (AudioManager) this.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            handler = new Handler();
            syncPending = false;
            // Posts a network state check to run one second after setup.
            handler.postDelayed(new NetworkStateRunnable(this), 1000);
            // Lets the call screen wake the device and appear over the lock screen.
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                    | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

            audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            // Marks the call as good quality by default; setQuality sets this to false on the
            // first average or poor sample.
            Pref.getInstance().setRateLastCallGoodQuality(true);

            // Created here but enabled only for video calls, in onResume and
            // refreshDialpadButtons.
            orientationListener = new OrientationListener(this, this, SensorManager.SENSOR_DELAY_UI);

            // Must run before the findViewById calls below, because it installs the layout those
            // ids belong to.
            setBackgroundImage();

            // Records an analytics event only for calls that are neither on-net nor roaming.
            if (!AppTracker.getInstance().activeCall.onNet && !AppTracker.getInstance().activeCall.roaming) {
                Logger.getInstance().info("send event to Google Analytics: Contacts - off_net_call_from_contact_details");
                Analytics.getInstance().trackEvent("contacts", "off_net_call_from_contact_details", "", 0L);
            }

            localizer = AppStrings.getInstance();

            // Fade-in begins 50 ms after start, the same time the quick fade-out takes, so the two
            // run one after the other rather than at once.
            fadeOutQuick.setDuration(50);
            slideDownAnimation.setDuration(100);
            slideUpAnimation.setDuration(100);
            fadeOutAnimation.setDuration(100);
            fadeInAnimation.setDuration(100);
            fadeInAnimation.setStartOffset(50);

            fadeOutQuick.setAnimationListener(new FadeOutListener(this));

            centerButtons = (LinearLayout) findViewById(R.id.in_call_tl_buttons);

            // Both headers share the control click listener. The second header starts in a fixed
            // state and the first one shows the active call until refreshRemoteHeaders changes
            // that.
            remoteHeader1 = new CallHeaderView(this, R.id.in_call_remote_1, controlClickListener);
            remoteHeader2 = new CallHeaderView(this, R.id.in_call_remote_2, controlClickListener);
            remoteHeader2.setState(true, false, false);
            activeRemoteHeader = remoteHeader1;

            // Shares this activity's handler, so its posts run on the same thread as the UI
            // refreshes.
            remoteQualityReporter = new CallQualityReporter(this, handler);

            rateFlagImage = (ImageView) findViewById(R.id.rate_header_iv_flag);
            rateHeader = (LinearLayout) findViewById(R.id.rate_header);
            rateHeaderText = (TextView) findViewById(R.id.rate_header_tv_rate_header);
            rateValueText = (TextView) findViewById(R.id.rate_header_tv_rate_value);
            creditHeaderText = (TextView) findViewById(R.id.rate_header_tv_credit_header);
            creditValueText = (TextView) findViewById(R.id.rate_header_tv_credit_value);

            voicemailMessage = (RelativeLayout) findViewById(R.id.voicemail_video_message);
            voicemailButton = (RelativeLayout) findViewById(R.id.voicemail_video_message_button);
            progressBar = (ProgressBar) findViewById(R.id.voicemail_video_message_progressbar);

            mediaLayout = (LinearLayout) findViewById(R.id.in_call_media);
            remoteHoldImage = (ImageView) findViewById(R.id.in_call_remote_hold);
            localHoldButton = (Button) findViewById(R.id.in_call_local_hold);
            remoteHoldImage.setEnabled(false);
            keypad = (Dialer) findViewById(R.id.in_call_keypad);
            // Keypad keys start disabled; only the hide and end-call buttons are shown at first.
            keypad.setKeysEnabled(false);
            keypad.setButtonsVisible(true, false, false, true);
            keypad.setOnKeyPress(new KeyPressListener(this));

            mediaButtonsContainer = (ViewGroup) findViewById(R.id.in_call_media_buttons_container);
            muteButton = (CheckableImageView) findViewById(R.id.in_call_tv_mute);
            mediaButton = (ImageView) findViewById(R.id.in_call_tv_media);
            keypadButton = (CheckableImageView) findViewById(R.id.in_call_tv_keypad);
            holdButton = (CheckableImageView) findViewById(R.id.in_call_tv_hold);
            keypadEndShadow = findViewById(R.id.in_call_btn_end_shadow);
            endButton = (RelativeLayout) findViewById(R.id.in_call_btn_end);
            cameraSwitchButton = (ImageView) findViewById(R.id.in_call_video_cam_switch);
            videoSurface = (VideoSurface) findViewById(R.id.in_call_video_surface);
            fakeCameraSurface = (AndroidCameraSurface) findViewById(R.id.video_surface_fake);
            videoSurfaceContainer = (RelativeLayout) findViewById(R.id.in_call_video_surface_container);

            // Gives the call engine the render and camera surfaces. finishCall and onDestroy pass
            // nulls to detach them again.
            CallHandler.setVideoSurfaces(this, videoSurface, fakeCameraSurface);
            bluetoothButton = (ImageView) findViewById(R.id.in_call_media_bluetooth);
            speakerButton = (ImageView) findViewById(R.id.in_call_media_speaker);
            earpieceButton = (ImageView) findViewById(R.id.in_call_media_earpiece);

            // Bluetooth routing is turned off on platforms older than Froyo.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                bluetoothButton.setEnabled(false);
            }

            // Each cast assumes the layout gave the button a StateListDrawable background. Any
            // other drawable type throws ClassCastException here.
            muteButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) muteButton.getBackground(), false));
            mediaButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) mediaButton.getBackground(), false));
            keypadButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) keypadButton.getBackground(), false));
            holdButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) holdButton.getBackground(), false));
            bluetoothButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) bluetoothButton.getBackground(), true));
            speakerButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) speakerButton.getBackground(), true));
            earpieceButton.setBackgroundDrawable(new PressedStateDrawable((StateListDrawable) earpieceButton.getBackground(), true));

            endButton.setBackgroundColor(AppTracker.getInstance().activeCall.video ? -R.attr.cropImageStyle : 0xFFFF0000);

            // Every call control routes to one listener, which must tell the views apart by the
            // view it receives.
            cameraSwitchButton.setOnClickListener(controlClickListener);
            bluetoothButton.setOnClickListener(controlClickListener);
            speakerButton.setOnClickListener(controlClickListener);
            earpieceButton.setOnClickListener(controlClickListener);
            keypadButton.setOnClickListener(controlClickListener);
            holdButton.setOnClickListener(controlClickListener);
            muteButton.setOnClickListener(controlClickListener);
            mediaButton.setOnClickListener(controlClickListener);
            endButton.setOnClickListener(controlClickListener);
            videoSurfaceContainer.setOnClickListener(controlClickListener);
            localHoldButton.setOnClickListener(controlClickListener);
            voicemailButton.setOnClickListener(voicemailClickListener);

            endButton.setNextFocusUpId(R.id.in_call_tv_media);
            mediaButton.setEnabled(false);

            keypad.setVisibility(View.GONE);

            connected = false;
            keypad.clearNumber();

            // Video mail details are fetched only for incoming roaming and outgoing off-net calls.
            // Any earlier task is cancelled first so that only one runs.
            if (AppTracker.getInstance().activeCall.callType == MissedCallType.Incoming_Roaming || AppTracker.getInstance().activeCall.callType == MissedCallType.Outgoing_Offnet) {
                if (videoMailTask != null) {
                    videoMailTask.cancel(false);
                }
                videoMailTask = new VideoMailInfoTask(this, false, AppTracker.getInstance().activeCall.name);
                videoMailTask.execute();
            }

            pendingReplies.add(localizer.get("INCOMING_CALL_REPLY_MESSAGE_I_AM_BUSY"));
            pendingReplies.add(localizer.get("INCOMING_CALL_REPLY_MESSAGE_CALL_LATER"));
            pendingReplies.add(localizer.get("INCOMING_CALL_REPLY_MESSAGE_IN_MEETING"));

            // A zero delay still defers the first refresh until after initContent returns and the
            // layout is in place.
            handler.postDelayed(refreshRunnable, 0);

            keypad.setLabels(this.callStrings.getRegion(),
                    this.callStrings.getDialingCode(),
                    this.localizer.get("CALL_BUTTON"),
                    this.localizer.get("INCALL_KEYPAD_HIDE"),
                    this.localizer.get("INCALL_KEYPAD_BUTTON_END_CALL"));

            // Volume keys control the ring stream until onConnectEvent moves them to the
            // voice-call stream.
            setVolumeControlStream(AudioManager.STREAM_RING);

            // Extends CallHandler's filter with the waiting-call action and the call-ended action
            // before registering the receiver.
            IntentFilter intentFilter = CallHandler.intentFilter;
            intentFilter.addAction(ACTION_INCOMING_CALL_WAITING);
            intentFilter.addAction("VoXIP_Call_Ended");
            registerReceiver(this.callReceiver, intentFilter);
            refreshDialpadButtons(true);
            refreshRemoteHeaders("onCreate");
        } else {
            Logger.getInstance().debug("Finishing Activity InCall due to VoXIP service being down");
            finishCall(null);
        }
    }

    /**
     * Handles only key-down events. Headset hook and play/pause hang up; next and previous step
     * the volume. Other keys return false so the default handling applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getAction()) {
            case KeyEvent.ACTION_DOWN:
                switch (keyCode) {
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                        hangupCall();
                        break;
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                        audioManager.adjustVolume(AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        audioManager.adjustVolume(AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND);
                        break;
                    default:
                        return false;
                }
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * Clears onPauseFlag before the base resume. For video calls it also re-enables orientation
     * tracking, shows the header again and restarts the full-screen timer.
     */
    @Override
    protected void onResume() {
        Logger.getInstance().info("Incall.onResume");
        this.onPauseFlag = false;
        super.onResume();
        CallHandler.resumeCall(this);
        if (AppTracker.getInstance().activeCall != null && AppTracker.getInstance().activeCall.video) {
            orientationListener.enable();
            remoteHeaderHidden = false;
            refreshRemoteHeaders("onResume");
            refreshDialpadButtons(false);
            scheduleAutoFullScreen();
        }
        videoSurface.onResume();
    }

    /**
     * Sets onPauseFlag and turns off orientation tracking and video rendering while the screen is
     * hidden.
     */
    @Override
    protected void onPause() {
        Logger.getInstance().info("Incall.onPause");
        this.onPauseFlag = true;
        orientationListener.disable();
        autoFullScreenCount = 0;
        videoSurface.onPause();
        super.onPause();
    }

    /**
     * If the video mail dialog was shown, leaving the screen closes it for good. Otherwise, when
     * the activity is not finishing, the call is stopped through CallHandler and volume goes back
     * to the ring stream.
     */
    @Override
    protected void onStop() {
        Logger.getInstance().info("Incall.onStop");
        if (this.showVideoMailDialog) {
            finishCall(null);
        }
        if (!this.isFinishing()) {
            setVolumeControlStream(AudioManager.STREAM_RING);
            CallHandler.stopCall(this);
        }
        super.onStop();
    }

    /**
     * Tells CallHandler the call UI is starting before the base onStart runs.
     */
    @Override
    protected void onStart() {
        Logger.getInstance().info("Incall.onStart");
        CallHandler.startCall(this);
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.getInstance().info("Incall.onNewIntent");
        String action = intent.getAction();
        if (action != null && action.equals(ACTION_INCOMING_CALL_WAITING)) {
            refreshDialpadButtons(false);
            refreshRemoteHeaders("onReceive.ACTION_INCOMING_CALL_WAITING");
            showDialog(DIALOG_INCOMING_CALL_2);
        }
    }

    /**
     * The receiver is removed first, then pending UI runnables, so no callback touches views after
     * they are destroyed. The surface is released, and the ACTIVITY_FINISHING broadcast is sent
     * only if finishCall stored an id.
     */
    @Override
    protected void onDestroy() {
        unregisterCallReceiver();
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacks(connectRunnable);
            handler.removeCallbacks(hideKeypadRunnable);
            handler.removeCallbacks(autoFullScreenRunnable);
        }
        if (videoSurface != null) {
            videoSurface.Release();
            CallHandler.setVideoSurfaces(this, null, null);
        }
        String activityId = getScreenName();
        if (activityId != null) {
            Intent intent = new Intent("ACTIVITY_FINISHING");
            intent.putExtra("name", this.getClass().getName());
            intent.putExtra("id", activityId);
            this.sendBroadcast(intent);
        }
    }

    /**
     * The base method is not called, so Back never closes this screen. It closes the keypad first,
     * then the media bar; with neither open it only cancels the video mail task.
     */
    @Override
    public void onBackPressed() {
        if (!keypadShown && !mediaShown) {
            if (videoMailTask != null) {
                videoMailTask.cancel(false);
            }
        } else if (keypadShown) {
            toggleKeypad(false);
        } else {
            toggleMedia(false);
        }
    }

    /**
     * On an OK audio result, the note comes from a file path plus a length extra (default 0) or,
     * without a path, from the returned URI. It is sent to the call's thread, and the screen
     * finishes whether sending works or not. Any other result for either request just finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_AUDIO:
                if (resultCode == RESULT_OK) {
                    try {
                        AudioNote audioMessage;
                        String path = data.getStringExtra("file_path");
                        if (path == null) {
                            audioMessage = new AudioNote(this, data.getData());
                        } else {
                            audioMessage = new AudioNote(this, path, data.getIntExtra("audio_length", 0));
                        }
                        AppSession.getInstance().sendAudioNote(-1L, new Conversation(screenCall().threadId,
                                screenCall().name), "", audioMessage);
                    } catch (Exception e) {
                        Logger.getInstance().info("Exception creating audio note, Exception[%1$s]", DebugUtils.getStackTrace(e));
                        Toast.makeText(getApplicationContext(), AppStrings.get("MESSAGES_THREAD_FRAGMENT_DIALOG_ATTACHMENT_WENT_HORRIBLY_WRONG_MESSAGE"), Toast.LENGTH_LONG).show();
                    } finally {
                        this.finishCall(null);
                    }
                    break;
                }
                this.finishCall(null);
                break;
            case REQUEST_VIDEO:
                this.finishCall(null);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the dialog for an id. The two incoming-call dialogs use the in-call theme.
     * DIALOG_VIDEOMAIL only sets a flag and returns the empty builder. DIALOG_INCOMING_CALL_2 also
     * returns it empty if either call is missing.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        int theme = R.style.solvidor_dialog;
        if (id == DIALOG_INCOMING_CALL_2) {
            theme = R.style.solvidor_dialog_in_call;
        }
        if (id == DIALOG_INCOMING_CALL) {
            theme = R.style.solvidor_dialog_in_call;
        }
        ProgressDialogBuilder builder = new ProgressDialogBuilder(this, theme);
        switch (id) {
            case DIALOG_GSM_HOLD:
                builder.setMessage(localizer.get("INCALL_DIALOG_GSM_HOLD_MESSAGE"))
                        .setPositiveButton(localizer.get("INCALL_DIALOG_GSM_HOLD_ACCEPT"), null);
                break;

            case DIALOG_NO_BALANCE:
                builder.setMessage(localizer.get("CALLING_INTERMEDIATE_DIALOG_NO_BALANCE_MESSAGE"))
                        .setStackedButtons(true)
                        .setNegativeButton(localizer.get("CALLING_INTERMEDIATE_DIALOG_NO_BALANCE_ACCEPT"), new NoBalanceAcceptListener(this))
                        .setPositiveButtonStyled(localizer.get("CALLING_INTERMEDIATE_DIALOG_NO_BALANCE_CANCEL"),
                                new NoBalanceCancelListener(this), R.drawable.solvidor_button_grey)
                        .setCancelable(false);
                break;

            case DIALOG_REMOTE_HOLD:
                builder.setMessage(localizer.get("INCALL_DIALOG_REMOTE_HOLD_MESSAGE"))
                        .setNeutralButton(android.R.string.ok, null);
                break;

            case DIALOG_INVALID_NUMBER:
                builder.setMessage(localizer.get("INCALL_INVALID_NUMBER_MESSAGE"))
                        .setPositiveButtonResource(android.R.string.ok, null)
                        .setOnDismissListener(dialogDismissListener);
                break;

            case DIALOG_CALL_DEST:
                builder.setMessage(localizer.get("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_MESSAGE"))
                        .setPositiveButton(localizer.get("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_ACCEPT"), null)
                        .setOnDismissListener(dialogDismissListener);
                break;

            case DIALOG_CALL_DEST_VDV:
                builder.setMessage(localizer.get("CALLING_INTERMEDIATE_DIALOG_DESTINATION_VDV_ERROR_MESSAGE"))
                        .setPositiveButton(localizer.get("CALLING_INTERMEDIATE_DIALOG_DESTINATION_ERROR_ACCEPT"), null)
                        .setOnDismissListener(dialogDismissListener);
                break;

            case DIALOG_ENABLE_BLUETOOTH:
                builder.setMessage(localizer.get("INCALL_DIALOG_ENABLE_BLUETOOTH_MESSAGE"))
                        .setPositiveButton(localizer.get("INCALL_DIALOG_ENABLE_BLUETOOTH_ACCEPT"), new EnableBluetoothListener(this))
                        .setNegativeButton(localizer.get("INCALL_DIALOG_ENABLE_BLUETOOTH_DENY"), null);
                break;

            case DIALOG_CONNECT_BLUETOOTH:
                builder.setMessage(localizer.get("INCALL_DIALOG_CONNECT_BLUETOOTH_MESSAGE"))
                        .setPositiveButton(localizer.get("INCALL_DIALOG_CONNECT_BLUETOOTH_ACCEPT"), new ConnectBluetoothListener(this))
                        .setNegativeButton(localizer.get("INCALL_DIALOG_CONNECT_BLUETOOTH_DENY"), null);
                break;

            case DIALOG_VIDEOMAIL:
                showVideoMailDialog = true;
                break;

            case DIALOG_INVITE:
                builder.setMessage(this.localizer.get("INCALL_DIALOG_INVITE"))
                        .setPositiveButton(this.localizer.get("INCALL_DIALOG_INVITE_ACCEPT"), this.inviteClickListener)
                        .setOnCancelListener(new InviteCancelListener(this));
                break;

            case DIALOG_INCURE_CHARGES_SMS:
                builder.setMessage(this.localizer.get("MAIN_DIALOG_INCURE_CHARGES_SMS_MESSAGE"))
                        .setPositiveButtonStyled(this.localizer.get("MAIN_DIALOG_INCURE_CHARGES_SMS_BUTTON_POSITIVE"), this.inviteClickListener, R.drawable.solvidor_button_blue)
                        .setOnCancelListener(new SmsCancelListener(this));
                break;

            case DIALOG_INCOMING_CALL:
                // incomingDialogHelper must be set before this dialog is requested, because it is
                // dereferenced without a check.
                incomingDialogHelper.populate(builder, 0);
                break;

            case DIALOG_INCOMING_CALL_2: {
                if (AppTracker.getInstance().activeCall == null || AppTracker.getInstance().waitingCall == null) {
                    Logger.getInstance().error("InCall.: ActiveCall or WaitingCall is NULL. Ignoring.");
                    break;
                }
                int bottomMargin;
                int topMargin;

                final View view = getLayoutInflater().inflate(R.layout.incall_dialog_incoming_call, null);
                Button answerHoldButton = (Button) view.findViewById(R.id.incall_dialog_incoming_call_answer_hold_button);
                Button answerEndButton = (Button) view.findViewById(R.id.incall_dialog_incoming_call_answer_end_button);
                Button declineButton = (Button) view.findViewById(R.id.incall_dialog_incoming_call_decline_button);
                Button declineMsgButton = (Button) view.findViewById(R.id.incall_dialog_incoming_call_decline_msg_button);
                LinearLayout dialog_layout = (LinearLayout) view.findViewById(R.id.incall_dialog_incoming_call_bottom_layout);
                LinearLayout.LayoutParams dialog_layout_params = new LinearLayout.LayoutParams(dialog_layout.getLayoutParams());

                answerHoldButton.setOnClickListener(btnAnswerHoldListener);
                answerEndButton.setOnClickListener(btnEndListener);
                declineButton.setOnClickListener(btnDeclineListener);
                declineMsgButton.setOnClickListener(btnDeclineMsgListener);

                // Button layout depends on two flags. Sync messages with an off-net caller: end
                // and decline only, 128 dp bottom margin. Sync messages only: no answer-and-hold.
                // Off-net caller only: no decline-with-message; both of these cases use 10 dp top
                // and 64 dp bottom margins. Neither flag: all four buttons, 10 dp top and 0
                // bottom.
                if (AppTracker.getInstance().activeCall.syncMessages && !AppTracker.getInstance().waitingCall.onNet) {
                    answerHoldButton.setVisibility(View.GONE);
                    declineMsgButton.setVisibility(View.GONE);
                    answerEndButton.setBackgroundResource(R.drawable.btn_background_top_clickable);
                    declineButton.setBackgroundResource(R.drawable.btn_background_bottom_clickable);
                    bottomMargin = 128;
                    topMargin = 0;
                } else if (AppTracker.getInstance().activeCall.syncMessages) {
                    answerHoldButton.setVisibility(View.GONE);
                    answerEndButton.setBackgroundResource(R.drawable.btn_background_clickable);
                    topMargin = 10;
                    bottomMargin = 64;
                } else if (!AppTracker.getInstance().waitingCall.onNet) {
                    declineMsgButton.setVisibility(View.GONE);
                    declineButton.setBackgroundResource(R.drawable.btn_background_clickable);
                    topMargin = 10;
                    bottomMargin = 64;
                } else {
                    topMargin = 10;
                    bottomMargin = 0;
                }

                // A top margin of 0 is used as is, without conversion; the bottom margin is always
                // converted from dp to pixels.
                dialog_layout_params.setMargins(0, topMargin > 0 ? DimensionUtils.dpToPx(this, topMargin) : 0, 0,
                        DimensionUtils.dpToPx(this, bottomMargin));
                dialog_layout.setLayoutParams(dialog_layout_params);

                builder.setCustomView(view, true);
                // Touching outside or pressing Back cannot dismiss it, so the user must choose one
                // of the four buttons.
                builder.setCanceledOnTouchOutside(false);
                builder.setCancelable(false);
                break;
            }

            // Uses the no-balance message and accept texts with a plain positive button that has
            // no action.
            case DIALOG_CALL_DEST_NO_RESPONSE:
                builder.setMessage(localizer.get("CALLING_INTERMEDIATE_DIALOG_NO_BALANCE_MESSAGE"))
                        .setPositiveButton(localizer.get("CALLING_INTERMEDIATE_DIALOG_NO_BALANCE_ACCEPT"), null);
                break;

            default:
                break;
        }
        return builder;
    }

    /**
     * Acts only when the voicemail button was pressed or force is true. It clears the three video
     * mail flags, opens the message thread for the current or last call, and finishes the screen.
     * If both calls are null, it still finishes. Synchronized on the activity so concurrent
     * callers cannot both pass the check.
     */
    final void startVideoMail(boolean force) {
        synchronized (this) {
            Logger.getInstance().info("startVideoMail:mIsVideoMsgButtonPressed:" + voicemailPressed);
            if (voicemailPressed || force) {
                voicemailPressed = false;
                videoMailReady = false;
                videoMailSent = false;
                if (screenCall() != null) {
                    Messages2ThreadActivity.showThread(this, screenCall().number,
                            screenCall().name, screenCall().threadId,
                            screenCall().contactUri,
                            false, false, false, true);
                } else {
                    Logger.getInstance().error("InCall.startVideoMail: ActiveCall is NULL. Ignoring.");
                }
                this.finishCall(null);
            }
        }
    }

    /**
     * Compares jitter with two remotely configured thresholds (defaults 20 and 30). With the
     * defaults, 15 is Good, 25 is Average and 30 or more is Poor.
     */
    public CallQuality getQuality(float jitter) {
        if (jitter < RemoteConfig.getInstance().getConfig().getFloat("QUALITY_THRESHOLD_GOOD", 20.0f)) {
            return CallQuality.Good;
        } else if (jitter < RemoteConfig.getInstance().getConfig().getFloat("QUALITY_THRESHOLD_AVERAGE", 30.0f)) {
            return CallQuality.Average;
        } else {
            return CallQuality.Poor;
        }
    }

    /**
     * Ignores samples with jitter of zero or below. The evaluator gives the quality that is used;
     * the jitter-only rating is just logged next to it. Headers refresh only when the quality
     * changes, and a video call dropping to Poor also shows a network alert.
     */
    @SuppressLint("DefaultLocale")
    public void setQuality(String codec, int latency, int bandwidth, int packetLoss, int jitter) {
        MethodTrace trace = new MethodTrace(InCall.class, "setQuality");

        CallQuality jitterQuality;
        CallQuality newQuality;

        if (jitter > 0) {
            jitterQuality = getQuality((float) jitter);
            newQuality = qualityEvaluator.evaluate(codec, latency, bandwidth, packetLoss, jitter);

            Logger.getInstance().info(String.format("InCall.setQuality codec = %s, rtt = %d, bw = %d, pl = %d, jitter = %d, quality = %s, old quality would have been = %s", codec, latency, bandwidth, packetLoss, jitter, newQuality.toString(), jitterQuality.toString()));

            // On the first sample the sum starts at zero; later samples add their jitter, and the
            // counter goes up each time.
            if (AppTracker.getInstance().activeCall.qualityCount == 0) {
                AppTracker.getInstance().activeCall.qualitySum = 0;
            } else {
                AppTracker.getInstance().activeCall.qualitySum = AppTracker.getInstance().activeCall.qualitySum + jitter;
            }

            AppTracker.getInstance().activeCall.qualityCount++;
            if (newQuality == CallQuality.Average || newQuality == CallQuality.Poor) {
                Pref.getInstance().setRateLastCallGoodQuality(false);
            }
            if (AppTracker.getInstance().activeCall.quality != newQuality) {
                if (AppTracker.getInstance().activeCall.video && newQuality == CallQuality.Poor) {
                    remoteQualityReporter.showAlert("Limited Network Availablity", "Video call quality may be affected.");
                }
                AppTracker.getInstance().activeCall.quality = newQuality;
                refreshRemoteHeaders("setQuality");
            }
        }
        trace.end();
    }

    /**
     * Does nothing while finishing or with no active call. Otherwise it marks the call as hanging
     * up, schedules a message sync five seconds later for sync-messages calls, and ends the call
     * either at once or after one second depending on syncPending.
     */
    final void hangupCall() {
        Logger.getInstance().info("InCall.hangupCall()");
        if (isFinishing() || AppTracker.getInstance().activeCall == null) {
            Logger.getInstance().error("InCall.hangupCall  ignoring: ActiveCall is null=" + (AppTracker.getInstance().activeCall == null));
            return;
        }
        AppTracker.getInstance().activeCall.hangingUp = true;
        if (AppTracker.getInstance().activeCall.syncMessages) {
            Logger.getInstance().info("InCall.hangupCall() post SyncMessages");
            SyncMessagesRunnable syncMessagesRunnable = new SyncMessagesRunnable(this);
            handler.postDelayed(syncMessagesRunnable, 5000);
        }
        if (syncPending) {
            CallHandler.hangup(this, AppTracker.getInstance().activeCall.id);
        } else {
            handler.postDelayed(hangupRunnable, 1000);
        }
    }

    /**
     * Chooses the icon in order: video, then incoming roaming, then voice. The label becomes a
     * generic call type only when the contact name matches the number formatted for the account
     * region, so a real name is shown whenever one exists.
     */
    private void setRemoteHeaderIcon(CallHeaderView header, CallInfo call) {
        if (call.video) {
            header.setIcon(R.drawable.ic_incoming_video_call);
        } else if (call.callType == MissedCallType.Incoming_Roaming) {
            header.setIcon(R.drawable.ic_incoming_roam_call);
        } else {
            header.setIcon(R.drawable.ic_incoming_voice_call);
        }
        String s = PhoneNumbers.formatNumber(call.number, callStrings.getRegion());
        if (StringUtils.isSameText(call.name, s)) {
            if (call.video) {
                header.setCallLabel("Video Call");
            } else if (!call.onNet && call.roaming) {
                header.setCallLabel("Roaming Call");
            } else {
                header.setCallLabel("Audio Call");
            }
        } else {
            header.setCallLabel(call.name);
        }
    }

    /**
     * Scales the dialpad icons from dialpadSourceRect into dialpadTargetRect, keeping aspect ratio
     * and centering them. Both rects must be set before this call, or setRectToRect receives null.
     */
    final void updateDialpadMatrix() {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(dialpadSourceRect, dialpadTargetRect, Matrix.ScaleToFit.CENTER);
        matrix.postRotate(0, dialpadTargetRect.centerX(), dialpadTargetRect.centerY());
        muteButton.setImageMatrix(matrix);
        mediaButton.setImageMatrix(matrix);
        keypadButton.setImageMatrix(matrix);
        holdButton.setImageMatrix(matrix);
    }

    /**
     * Same fit for the three audio-route icons using the media rects. cameraSwitchRect must also
     * be set, because its center is read here.
     */
    final void updateMediaMatrix() {
        Matrix matrix = new Matrix();
        matrix.setRectToRect(mediaSourceRect, mediaTargetRect, Matrix.ScaleToFit.CENTER);
        matrix.postRotate(0, mediaTargetRect.centerX(), mediaTargetRect.centerY());
        bluetoothButton.setImageMatrix(matrix);
        speakerButton.setImageMatrix(matrix);
        earpieceButton.setImageMatrix(matrix);
        Matrix matrix2 = new Matrix();
        matrix2.postRotate(0, cameraSwitchRect.centerX(), cameraSwitchRect.centerY());
        cameraSwitchButton.setImageMatrix(matrix2);
        cameraSwitchButton.invalidate();
    }

    /**
     * Removing before posting keeps at most one timer pending, so each call restarts the full five
     * seconds.
     */
    void scheduleAutoFullScreen() {
        handler.removeCallbacks(autoFullScreenRunnable);
        handler.postDelayed(autoFullScreenRunnable, AUTO_FULL_SCREEN_DELAY);
    }

    final boolean isRefreshPending() {
        return refreshPending;
    }

    /**
     * Clears the pending flag before refreshing; otherwise both refresh methods would return at
     * once. It restarts the full-screen timer only for a video call that is still open.
     */
    final void onRefreshUITimer() {
        remoteHeaderHidden = false;
        refreshPending = false;
        refreshDialpadButtons(false);
        refreshRemoteHeaders("mRefreshUITimer");
        if (!this.isFinishing() && AppTracker.getInstance().activeCall != null && AppTracker.getInstance().activeCall.video) {
            scheduleAutoFullScreen();
        }
    }

    /**
     * Stops the auto full-screen timer, posts fullScreenRunnable after the delay, and blocks both
     * refresh passes until onRefreshUITimer runs.
     */
    private void scheduleRefresh(long delay) {
        handler.removeCallbacks(autoFullScreenRunnable);
        handler.postDelayed(fullScreenRunnable, delay);
        refreshPending = true;
    }

    /**
     * Decides which header shows the active call and which shows the waiting or held call. There
     * are three cases: a connected second call, an unanswered waiting call, or a single call. The
     * result is then narrowed by keypad and hidden-header state before the views are updated.
     */
    private void refreshRemoteHeaders(String caption) {
        if (isRefreshPending()) {
            return;
        }
        if (AppTracker.getInstance().activeCall == null) {
            Logger.getInstance().error("InCall.refreshRemoteHeaders: No active calls, Doing nothing.");
            return;
        }
        boolean hasVideo = AppTracker.getInstance().activeCall.video;
        boolean hasHold = AppTracker.getInstance().activeCall.localHold || AppTracker.getInstance().activeCall.remoteHold;
        boolean hasWaiting = AppTracker.getInstance().waitingCall != null;
        boolean hasConnectedWaiting = hasWaiting && AppTracker.getInstance().waitingCall.isConnected();
        Logger.getInstance().info("refreshRemoteHeaders:" + caption + ", active:" + AppTracker.getInstance().activeCall.id);
        setBackgroundImage();
        // active shows the active call, inactive shows the waiting/held call
        CallHeaderView active;
        CallHeaderView inactive;
        // Two connected calls: for video only the first header shows, as the held call; for audio
        // the header whose number matches the active call stays active and the other is marked on
        // hold.
        if (hasConnectedWaiting) {
            mediaButtonsContainer.setVisibility(View.VISIBLE);
            if (!keypadShown && !remoteHeaderHidden) {
                endButton.setVisibility(View.VISIBLE);
                keypadEndShadow.setVisibility(View.VISIBLE);
            }
            if (hasVideo) {
                inactive = remoteHeader1;
                active = null;
            } else if (AppTracker.getInstance().activeCall.number.equalsIgnoreCase(remoteHeader1.getNumber())) {
                active = remoteHeader1;
                inactive = remoteHeader2;
            } else {
                active = remoteHeader2;
                inactive = remoteHeader1;
            }
            inactive.setStatus("ON HOLD");
        } else if (hasWaiting) {
            mediaButtonsContainer.setVisibility(View.INVISIBLE);
            endButton.setVisibility(View.INVISIBLE);
            keypadEndShadow.setVisibility(View.INVISIBLE);
            localHoldButton.setVisibility(View.INVISIBLE);
            inactive = remoteHeader1;
            if (keypadShown) {
                toggleKeypad(false);
            }
            if (AppTracker.getInstance().waitingCall.video) {
                inactive.setStatus(getString(R.string.incoming_video));
                active = null;
            } else if (!AppTracker.getInstance().waitingCall.onNet && AppTracker.getInstance().waitingCall.roaming) {
                inactive.setStatus(getString(R.string.incoming_roaming));
                active = null;
            } else {
                inactive.setStatus(getString(R.string.incoming_call));
                active = null;
            }
        } else {
            mediaButtonsContainer.setVisibility(View.VISIBLE);
            if (!keypadShown && !remoteHeaderHidden) {
                endButton.setVisibility(View.VISIBLE);
                keypadEndShadow.setVisibility(View.VISIBLE);
            }
            // Before connecting, the status text shows on-net or off-net calling; roaming calls
            // show a zeroed timer.
            if (!AppTracker.getInstance().activeCall.isConnected()) {
                if (AppTracker.getInstance().activeCall.onNet) {
                    remoteHeader1.setStatus(localizer.get("INCALL_STATUS_CALLING_ONNET"));
                } else if (AppTracker.getInstance().activeCall.roaming) {
                    remoteHeader1.setStatus(String.format("%02d:%02d", 0, 0, 0));
                } else {
                    remoteHeader1.setStatus(localizer.get("INCALL_STATUS_CALLING_OFFNET"));
                }
            }
            // A connected video call with visible video shows no header, so the picture is not
            // covered.
            if (AppTracker.getInstance().activeCall.isConnected() && hasVideo && hasVideoCallVisible()) {
                inactive = null;
                active = null;
            } else {
                active = remoteHeader1;
                inactive = null;
            }
        }
        // The keypad is closed when it cannot be used or either side holds the call. toggleKeypad
        // then runs refreshDialpadButtons itself.
        if (keypadShown && (!canUseKeypad() || hasHold)) {
            toggleKeypad(false);
        }
        // A hidden header stays hidden except while a waiting call is still unanswered, so the
        // incoming call is always shown.
        if (remoteHeaderHidden && (!hasWaiting || hasConnectedWaiting)) {
            inactive = null;
            active = null;
        }
        // With the keypad open, the second header is dropped from whichever role it held.
        if (keypadShown) {
            if (active == remoteHeader2) {
                active = null;
            } else if (inactive == remoteHeader2) {
                inactive = null;
            }
        }
        // A header is clickable only while visible and while the active call is not locked.
        boolean show = active == remoteHeader1 || inactive == remoteHeader1;
        boolean clickable = show && !AppTracker.getInstance().activeCall.locked;
        remoteHeader1.setVisible(show);
        remoteHeader1.setClickable(clickable);
        Logger.getInstance().info("refreshRemoteHeaders:mRemoteHeader1.Show-Clickable=" + show);
        show = active == remoteHeader2 || inactive == remoteHeader2;
        clickable = show && !AppTracker.getInstance().activeCall.locked;
        remoteHeader2.setVisible(show);
        remoteHeader2.setClickable(clickable);
        Logger.getInstance().info("refreshRemoteHeaders:mRemoteHeader2.Show-Clickable=" + show);
        activeRemoteHeader = active;
        if (active != null) {
            active.setState(true, false, hasVideo);
            active.setNumber(AppTracker.getInstance().activeCall.number);
            setRemoteHeaderIcon(active, AppTracker.getInstance().activeCall);
            ImageLoader.getInstance().load(getContentResolver(), AppTracker.getInstance().activeCall.contactUri, active.getPhotoView(), R.drawable.profile_picture_big_inner);
        }
        if (inactive != null) {
            // The second argument is true only for a waiting call that is not yet connected.
            inactive.setState(false, hasWaiting && !hasConnectedWaiting, AppTracker.getInstance().waitingCall.video);
            inactive.setNumber(AppTracker.getInstance().waitingCall.number);
            setRemoteHeaderIcon(inactive, AppTracker.getInstance().waitingCall);
            ImageLoader.getInstance().load(getContentResolver(), AppTracker.getInstance().waitingCall.contactUri, inactive.getPhotoView(), R.drawable.profile_picture_big_inner);
        }
        // The quality indicator appears only on the first header, and only for a connected audio
        // call.
        remoteHeader2.setQualityVisible(false);
        if (!AppTracker.getInstance().activeCall.isConnected()) {
            remoteHeader1.setQualityVisible(false);
            remoteQualityReporter.refresh();
        } else if (hasVideo) {
            remoteHeader1.setQualityVisible(false);
        } else {
            remoteQualityReporter.refresh();
            remoteHeader1.setQuality(AppTracker.getInstance().activeCall.quality);
            remoteHeader1.setQualityVisible(true);
        }
    }

    /**
     * Sets both bars to a 70 dp height and gives them a half-transparent black over video or solid
     * black for audio. It then adds the layout listeners that measure the rects used by the icon
     * matrices.
     */
    private void setDialPadButtonsProperties(boolean isVideo) {
        Logger.getInstance().info("Incall: setDialPadButtonsProperties-isVideo=" + isVideo);
        FrameLayout.LayoutParams tableParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        FrameLayout.LayoutParams mediaParams = (FrameLayout.LayoutParams) mediaLayout.getLayoutParams();
        tableParams.height = DimensionUtils.dpToPx(this, 70.0f);
        mediaParams.height = tableParams.height;

        centerButtons.setLayoutParams(tableParams);
        centerButtons.setBackgroundColor(isVideo ? 0x80000000 : 0xFF000000);
        mediaLayout.setBackgroundColor(isVideo ? 0x80000000 : 0xFF000000);
        endButton.setBackgroundColor(isVideo ? -R.attr.cropImageStyle : 0xFFFF0000);
        keypadEndShadow.setBackgroundColor(isVideo ? -R.attr.cropImageStyle : 0xFFFF0000);
        mediaLayout.setLayoutParams(mediaParams);
        centerButtons.getViewTreeObserver().addOnGlobalLayoutListener(dialpadLayoutListener);
        mediaLayout.getViewTreeObserver().addOnGlobalLayoutListener(mediaLayoutListener);
    }

    private int visibilityOf(boolean isVisible) {
        return isVisible ? View.VISIBLE : View.INVISIBLE;
    }

    AlphaAnimation getFadeAnimation(boolean fadeIn) {
        return fadeIn ? fadeInAnimation : fadeOutAnimation;
    }

    /**
     * Updates button visibility, icons and enabled states from the active call. The end button
     * follows showDialPad. The center buttons and the media bar take turns in the same slot, so at
     * most one is visible. Returns early while a refresh is pending or no call is active.
     */
    final void refreshDialpadButtons(boolean animate) {
        if (isRefreshPending()) {
            return;
        }
        if (AppTracker.getInstance().activeCall == null) {
            Logger.getInstance().info("InCall.setDialpadButtons: ActiveCall is null, doing nothing.");
            return;
        }
        boolean video = AppTracker.getInstance().activeCall.video;
        setDialPadButtonsProperties(video);
        Logger.getInstance().info("Incall: setDialpadButtons:" + remoteHeaderHidden + "," + keypadShown + "," + mediaShown);
        boolean showDialPad = !remoteHeaderHidden && !keypadShown;
        getFadeAnimation(showDialPad);
        int vis = visibilityOf(showDialPad);
        Logger.getInstance().info("Incall: setDialpadButtons mEndButton-V: current:" + endButton.getVisibility() + ", new:" + vis);
        if (endButton.getVisibility() != vis) {
            endButton.setVisibility(vis);
            keypadEndShadow.setVisibility(vis);
        }
        getFadeAnimation(showDialPad && !mediaShown);
        vis = visibilityOf(showDialPad && !mediaShown);
        if (centerButtons.getVisibility() != vis) {
            Logger.getInstance().info("Incall: setDialpadButtons mCenterButtons-V:" + vis);
            centerButtons.setVisibility(vis);
        }
        getFadeAnimation(showDialPad && mediaShown);
        vis = visibilityOf(showDialPad && mediaShown);
        Logger.getInstance().info("Incall: setDialpadButtons mMedia-V:" + vis);
        mediaLayout.setVisibility(vis);
        updateKeypadButton();
        // The keypad button shows the dialpad when DTMF can be used. Otherwise it acts as a video
        // toggle, showing video-off while this side sends video.
        if (canUseKeypad()) {
            Logger.getInstance().info("Incall: mKeypadButton: dialpad");
            keypadButton.setImageResource(R.drawable.call_dialpad_icon_dialpad);
        } else if (canSendVideo()) {
            Logger.getInstance().info("Incall: mKeypadButton: video off");
            keypadButton.setImageResource(R.drawable.call_dialpad_icon_video_off);
        } else {
            Logger.getInstance().info("Incall: mKeypadButton: video on");
            keypadButton.setImageResource(R.drawable.call_dialpad_icon_video);
        }
        Logger.getInstance().info("Incall: setDialpadButton: MuteState:" + AppTracker.getInstance().activeCall.muted + ", ActiveCall:" + AppTracker.getInstance().activeCall.id);
        // Mute is enabled only once connected, but its checked state always mirrors the call's
        // muted flag.
        muteButton.setEnabled(AppTracker.getInstance().activeCall.isConnected());
        muteButton.setChecked(AppTracker.getInstance().activeCall.muted);
        muteButton.refreshDrawableState();
        boolean hasWaiting = AppTracker.getInstance().waitingCall != null;
        boolean hasConnectedWaiting = hasWaiting && AppTracker.getInstance().waitingCall.isConnected();
        // When the camera switch is visible, it sits at the video container's left edge. It goes
        // above the end-button shadow when a waiting call's header is on screen, and at the
        // container top otherwise.
        if (updateSwitchCamButton()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cameraSwitchButton.getLayoutParams();
            RelativeLayout.LayoutParams newParams = new RelativeLayout.LayoutParams(params.width, params.height);
            newParams.addRule(RelativeLayout.ALIGN_LEFT, R.id.in_call_video_surface_container);
            if (hasWaiting && !remoteHeaderHidden) {
                newParams.addRule(RelativeLayout.ABOVE, R.id.in_call_btn_end_shadow);
            } else {
                newParams.addRule(RelativeLayout.ALIGN_TOP, R.id.in_call_video_surface_container);
            }
            cameraSwitchButton.setLayoutParams(newParams);
        }
        // In two-way video, the viewfinder's bottom is clamped to the shadow's top while the
        // waiting header is shown; otherwise its vertical offset is reset to zero.
        if (videoMode == VideoMode.both) {
            if (hasWaiting && !remoteHeaderHidden) {
                videoSurface.setViewFinderBottom(keypadEndShadow.getTop());
            } else {
                videoSurface.setViewFinderYOffset(0f);
            }
        }
        // Hold and resume are enabled while the call is not locked (waiting for the engine's
        // answer). With two connected calls, the button becomes an unlocked swap.
        boolean holdEnabled = !AppTracker.getInstance().activeCall.locked;
        // With two connected, unlocked calls, the hold button becomes a swap button. Otherwise it
        // stays a hold toggle, checked when either side holds the call.
        if (hasConnectedWaiting && !AppTracker.getInstance().activeCall.locked) {
            holdButton.setImageResource(R.drawable.call_media_icon_swap_default);
            holdButton.setEnabled(true);
        } else {
            holdButton.setImageResource(R.drawable.call_dialpad_icon_hold);
            holdButton.setEnabled(holdEnabled);
            //Set the icon toggled if on hold.
            holdButton.setChecked(AppTracker.getInstance().activeCall.localHold || AppTracker.getInstance().activeCall.remoteHold);
        }
        holdButton.invalidate();
        ViewParent parent = remoteHoldImage.getParent();
        // Local hold brings the resume button to the front. Remote hold shows the hold image only
        // while this side sends video. With no hold, both overlays are hidden.
        if (AppTracker.getInstance().activeCall.localHold) {
            remoteHoldImage.setVisibility(View.INVISIBLE);
            localHoldButton.setVisibility(View.VISIBLE);
            localHoldButton.setEnabled(holdEnabled);
            parent.bringChildToFront(localHoldButton);
        } else if (AppTracker.getInstance().activeCall.remoteHold) {
            localHoldButton.setVisibility(View.INVISIBLE);
            if (canSendVideo()) {
                remoteHoldImage.setVisibility(View.VISIBLE);
                parent.bringChildToFront(remoteHoldImage);
            }
        } else {
            remoteHoldImage.setVisibility(View.INVISIBLE);
            localHoldButton.setVisibility(View.INVISIBLE);
        }
        // The voicemail banner appears only for sync-messages calls with no second call present.
        setVoicemailVisible(AppTracker.getInstance().activeCall.syncMessages && !hasWaiting && !hasConnectedWaiting);
        // Audio calls drop any pending orientation runnable and reset the full-screen counter
        // along with turning off orientation tracking.
        if (video) {
            orientationListener.enable();
        } else {
            handler.removeCallbacks(pendingRunnable);
            orientationListener.disable();
            autoFullScreenCount = 0;
        }
    }

    /**
     * Flips keypadShown before refreshing, so refreshDialpadButtons sees the new state. The keypad
     * uses GONE so it takes no layout space, and the end button is hidden while the keypad covers
     * it.
     */
    protected void toggleKeypad(boolean suppressAnimation) {
        MethodTrace trace = new MethodTrace(InCall.class, "ToggleKeypad");
        keypadShown = !keypadShown;
        refreshDialpadButtons(suppressAnimation);
        if (keypadShown) {
            Logger.getInstance().info("ToggleKeypad: VISIBLE");
            keypad.setVisibility(View.VISIBLE);
            endButton.setVisibility(View.INVISIBLE);

            if (!suppressAnimation) {
                keypad.startAnimation(fadeInAnimation);
            }
        } else {
            Logger.getInstance().info("ToggleKeypad: GONE");

            keypad.setVisibility(View.GONE);
            endButton.setVisibility(View.VISIBLE);
            if (!suppressAnimation) {
                keypad.startAnimation(fadeOutAnimation);
            }
        }
        trace.end();
    }

    /**
     * Flips mediaShown and refreshes. Focus then moves to the focused media view if one is set, or
     * back to the media button with the end button's up-focus pointing at it.
     */
    protected void toggleMedia(boolean suppressAnimation) {
        MethodTrace trace = new MethodTrace(InCall.class, "ToggleMedia");
        mediaShown = !mediaShown;
        refreshDialpadButtons(suppressAnimation);
        if (mediaShown) {
            if (mediaFocusView != null)
                mediaFocusView.requestFocus();
        } else {
            mediaButton.requestFocus();
            endButton.setNextFocusUpId(R.id.in_call_tv_media);
        }
        trace.end();
    }

    /**
     * Exceptions are swallowed so that a receiver that is not registered does not throw during
     * destroy.
     */
    final void unregisterCallReceiver() {
        try {
            unregisterReceiver(this.callReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Swaps the active and waiting calls in the shared tracker. The refresh is deferred by one
     * second and the new active call is resumed through CallHandler.
     */
    final void switchCalls() {
        Logger.getInstance().info("Incall: SwitchCalls.");
        CallInfo temp = AppTracker.getInstance().activeCall;
        AppTracker.getInstance().activeCall = AppTracker.getInstance().waitingCall;
        AppTracker.getInstance().waitingCall = temp;
        scheduleRefresh(1000);
        CallHandler.resumeCall(InCall.this);
    }

    @Override
    protected String getScreenName() {
        return callId;
    }

    /**
     * A null screenId takes the active call's id when there is one. With notifications allowed,
     * the service is notified; otherwise its notification is cancelled and the call is cleared.
     * The video surfaces are detached before finishing.
     */
    private void finishCall(String screenId) {
        if (screenId == null && AppTracker.getInstance().activeCall != null) {
            this.callId = AppTracker.getInstance().activeCall.id;
        } else {
            this.callId = screenId;
        }
        if (Pref.getInstance().getAllowNotifications() && Pref.getInstance().getAllowNotificationsService()) {
            TTCNotificationService.notifyService(this, null, "TTC_NOTIFICATION_MESSAGE");
        } else {
            TTCNotificationService.cancelServiceNotification(this);
            CallHandler.clearCall(this);
        }

        if (videoSurface != null) {
            CallHandler.setVideoSurfaces(this, null, null);
        }
        this.finish();
    }

    /**
     * The first connect event per instance posts connectRunnable one second later. With showUI,
     * volume keys switch to the voice stream and both bars refresh. Video calls start the
     * full-screen timer; audio calls cancel it and show the header.
     */
    private void onConnectEvent(CallInfo call, final boolean showUI) {
        if (!connected) {
            connected = true;
            handler.postDelayed(connectRunnable, 1000);
        }

        if (showUI) {
            setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
            refreshDialpadButtons(false);
            refreshRemoteHeaders("onConnectEvent");
            if (AppTracker.getInstance().activeCall.video) {
                Logger.getInstance().info("onConnectEvent. starting auto full screen timer");
                scheduleAutoFullScreen();
            } else {
                remoteHeaderHidden = false;
                handler.removeCallbacks(autoFullScreenRunnable);
            }
        }
    }

    final void setVoicemailVisible(boolean visible) {
        voicemailMessage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Off-net calls can always use the keypad; on-net calls only once dtmfState is non-zero.
     */
    final boolean canUseKeypad() {
        return !AppTracker.getInstance().activeCall.onNet || AppTracker.getInstance().activeCall.dtmfState != 0;
    }

    /**
     * Enabled only when neither side holds and the keypad is usable or DTMF is supported and
     * ready. Example: an on-net call with dtmfState 0, supportsDtmf and dtmfReady true, and no
     * hold is enabled.
     */
    final void updateKeypadButton() {
        boolean holdActive = AppTracker.getInstance().activeCall.remoteHold || AppTracker.getInstance().activeCall.localHold;
        boolean dtmfReady = AppTracker.getInstance().activeCall.supportsDtmf && AppTracker.getInstance().activeCall.dtmfReady;
        keypadButton.setEnabled(!holdActive && (canUseKeypad() || dtmfReady));
    }

    /**
     * True when this side sends video, alone or both ways.
     */
    private boolean canSendVideo() {
        return videoMode == VideoMode.both || videoMode == VideoMode.sending;
    }

    /**
     * Shown only when the device has several cameras, this side sends video, neither side holds,
     * the header is not hidden and the call is connected. Hidden uses GONE, and the result tells
     * the caller whether to place it.
     */
    private boolean updateSwitchCamButton() {
        boolean btnVisibility = this.hasMultipleCameras() && this.canSendVideo() && !AppTracker.getInstance().activeCall.localHold
                && !AppTracker.getInstance().activeCall.remoteHold && !remoteHeaderHidden && AppTracker.getInstance().activeCall.isConnected();
        Logger.getInstance().info("setVideoSwitchCamButtonVisibility. isVisible=" + btnVisibility);
        if (btnVisibility != (cameraSwitchButton.getVisibility() == View.VISIBLE)) {
            cameraSwitchButton.setVisibility(btnVisibility ? View.VISIBLE : View.GONE);
        }
        return btnVisibility;
    }

    /**
     * Looks up Camera.getNumberOfCameras by reflection, only on API level 9 and above. Any
     * exception is logged and leaves the cached answer false.
     */
    private boolean hasMultipleCameras() {
        if (hasMultipleCameras == null) {
            hasMultipleCameras = false;
            if (Build.VERSION.SDK_INT >= 9) {
                try {
                    Class<?> cameraClass = Class.forName("android.hardware.Camera");
                    Method method = cameraClass.getMethod("getNumberOfCameras");
                    int numCameras = (Integer) method.invoke(null);
                    hasMultipleCameras = numCameras > 1;
                } catch (Exception e) {
                    Logger.getInstance().warn(e.getMessage());
                }
            }
        }
        return hasMultipleCameras;
    }

    /** The call this screen is for: the active call, or the one that has just ended. */
    private static CallInfo screenCall() {
        // Returns null when there is neither an active call nor a last call.
        return AppTracker.getInstance().activeCall != null ? AppTracker.getInstance().activeCall : AppTracker.getInstance().lastCall;
    }

    /**
     * Static bridges that let the helper classes reach this activity's private members.
     */
    static void refreshRemoteHeaders(InCall activity, String caption) {
        activity.refreshRemoteHeaders(caption);
    }

    static void finishActiveCall(InCall activity) {
        activity.finishCall(null);
    }

    static void onConnectEvent(InCall activity, CallInfo call, boolean showUI) {
        activity.onConnectEvent(call, showUI);
    }

    static Dialer getKeypad(InCall activity) {
        return activity.keypad;
    }

    static boolean canSendVideo(InCall activity) {
        return activity.canSendVideo();
    }

    /**
     * Invites the off-net party of the ended call by text message, then closes the screen.
     */
    static class InviteClickListener implements View.OnClickListener {
        private final InCall activity;

        InviteClickListener(InCall activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Uses the active call, or the last call after it ended, so the invite still works
            // once the call is gone.
            CallInfo call = AppTracker.getInstance().activeCall != null ? AppTracker.getInstance().activeCall : AppTracker.getInstance().lastCall;
            if (call != null) {
                HashSet<String> numbers = new HashSet<String>();
                numbers.add(call.number);
                activity.startActivity(DebugUtils.createInviteIntent(numbers, ContactsRouter.getInstance(activity).getInviteText()));
            }
            // The screen finishes even when there is no call to invite.
            activity.finishCall(null);
        }
    }

    /**
     * The balance ran out: the user goes to buy credit and the screen closes.
     */
    static class NoBalanceAcceptListener implements View.OnClickListener {
        private final InCall activity;

        NoBalanceAcceptListener(InCall activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Opens the Market screen to buy credit, then finishes this one.
            activity.startActivity(new Intent(activity, Market.class));
            activity.finishCall(null);
        }
    }
}
