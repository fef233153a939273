/*
 * Android application object that prepares the app in two phases on every process start. The first
 * phase sets up logging, remote configuration, network parameters, accounts, strings, the shared
 * database and push, and always runs. If the voice library check fails, the app reports it,
 * notifies and stays uninitialized. Otherwise the second phase runs once migration has reached
 * Completed, either at once or through onMigrationDone. That phase validates startup, sets the
 * initialized flag, marks the app started and notifies ApplicationReadyListeners.
 */
package com.solvidor.TimeToCall;

import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.l;
import com.solvidor.ARS.ClientProduct;
import com.solvidor.TimeToCall.Activities.CallingIntermediate;
import com.solvidor.TimeToCall.Activities.InCall;
import com.solvidor.TimeToCall.Activities.IncomingCall;
import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.TimeToCall.Contacts.PhoneFormatHelper;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.c2dm.C2dmManager;
import com.solvidor.TimeToCall.resources.ResourceLoader;
import com.solvidor.TimeToCall.setup.SetupHelper;
import com.solvidor.TimeToCall.startup.EarlyInitializer;
import com.solvidor.TimeToCall.storage.StorageManager;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.verification.PhoneVerifier;
import com.solvidor.TimeToCall.verification.VerificationManager;
import com.solvidor.VOIPManagerAndroid.eVoXIPVersion;
import com.solvidor.account.AccountManager2;
import com.solvidor.account.ProductVersion;
import com.solvidor.api.account.IAccountData;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.core.AppServices;
import com.solvidor.infrastructure.database.DataSource;
import com.solvidor.infrastructure.database.DatabaseManager;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.NetworkParam;
import com.solvidor.infrastructure.network.NetworkSettings;
import com.solvidor.infrastructure.reporting.ErrorReporter;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.util.BooleanConfigValue;
import com.solvidor.infrastructure.util.ConfigValue;
import com.solvidor.infrastructure.util.DebugMode;
import com.solvidor.infrastructure.util.DebugUtils;
import com.solvidor.infrastructure.util.DecimalConfigValue;
import com.solvidor.infrastructure.util.IntConfigValue;
import com.solvidor.infrastructure.util.MinutesConfigValue;
import com.solvidor.infrastructure.util.StringConfigValue;
import com.solvidor.messaging.AppSession;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class SolvidorMobile extends MultiDexApplication implements MigrationListener {

    /**
     * Set at the start of onCreate; until then getInstance returns null.
     */
    private static SolvidorMobile instance;
    /**
     * Copy-on-write, so the notification loop in initAfterMigration iterates a snapshot; listeners
     * that add or remove themselves from inside onApplicationReady do not disturb that loop.
     */
    private CopyOnWriteArrayList<ApplicationReadyListener> listeners = new CopyOnWriteArrayList<ApplicationReadyListener>();
    /**
     * Created in initLibraries on every start, including when the voice library is corrupted;
     * getC2dmManager returns null before that.
     */
    private C2dmManager c2dmManager;
    /**
     * Becomes true only inside initAfterMigration after StartupValidator passes; a corrupted
     * library, an incomplete migration or a failed validation each leave it false.
     */
    private boolean initialized = false;

    public static final eVoXIPVersion voxipVersion = eVoXIPVersion.VM;
    public static final ClientProduct product = ClientProduct.TTC2;

    public static SolvidorMobile getInstance() {
        return instance;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.getInstance().debug("SolvidorMobile:onConfigurationChanged newConfig=" + newConfig);
    }

    @Override
    public void onCreate() {

        super.onCreate();
        // Assigned before any other setup, because refreshAccountData, reached from
        // initAfterMigration, reads getInstance().
        instance = this;
        Logger.getInstance().setAppName(getString(R.string.app_name_for_logger));
        Logger.getInstance().init();
        Logger.getInstance().debug("SolvidorMobile:onCreate TimeToCall Application OnCreate");

        DebugUtils.init();
        // initLibraries gives ErrorReporter its data source, so it runs before the
        // corrupted-library branch below reports through ErrorReporter.
        initLibraries();

        // On a failed check the migration, analytics and wearable steps are all skipped, so the
        // second phase never runs in this process.
        if (!CallHandler.isLibraryIntact()) {
            Logger.getInstance().debug("SolvidorMobile:onCreate - voxip library is corrupted");
            ErrorReporter.getInstance().report("SolvidorMobile:onCreate");
            TTCNotificationService.onLibraryCorrupted(this);
            initialized=false;
        }
        else {
            MigrationManager.init(this);
            MigrationState state = MigrationManager.getInstance().getState();
            Logger.getInstance().debug("SolvidorMobile:onCreate MigrationState=" + state);
            // Completed runs the second phase synchronously; any other state defers it to
            // onMigrationDone, with this object registered as the migration listener.
            if (state == MigrationState.Completed)
                initAfterMigration();
            else
                MigrationManager.getInstance().addListener(this);

            Analytics.getInstance().trackEvent("SolvidorMobile", "app_started", "onCreate", 1);

            // Builds a Google Play services client on this context for the wearable API and calls
            // it before wiring the callback below. The callback keeps both this context and the
            // client.
            k mGoogleApiClient = new l(this).a(com.google.android.gms.wearable.p.f).b();
            mGoogleApiClient.a();

            com.google.android.gms.wearable.p.c.a(mGoogleApiClient).a(
                    new WearableConnectionCallback(this, mGoogleApiClient));
        }
    }

    @Override
    public void onMigrationDone(MigrationState state) {
        Logger.getInstance().debug("SolvidorMobile:onMigrationDone " + state);
        // Only Completed triggers the second phase and unregisters; other states leave this
        // listener in place, so a later callback can still complete initialization.
        if (state == MigrationState.Completed) {
            initAfterMigration();
            MigrationManager.getInstance().removeListener(this);
        }
    }

    // Runs on every start, before the migration state is checked
    private void initLibraries() {
        Logger.getInstance().debug("SolvidorMobile:onBeforeMigrate ");
        net.hockeyapp.android.a_2.a(this);
        EarlyInitializer.init(this);
        // The two literals are equal, so equals returns true and setEnabled always receives false.
        DebugMode.setEnabled(!"release".equals("release"));
        // The three call screens are registered in the first phase, so the registration exists
        // even when initialization never reaches start().
        SolvidorActivity.allowActivity(InCall.class);
        SolvidorActivity.allowActivity(IncomingCall.class);
        SolvidorActivity.allowActivity(CallingIntermediate.class);

        AppContextHolder.init(this);
        Pref.init(this);

        RemoteConfig.getInstance().init(this);
        // Defaults are loaded from buildConfigMap only when no properties are loaded yet, so
        // values already present are kept.
        if (!RemoteConfig.getInstance().getProperties().isLoaded()) {
            RemoteConfig.getInstance().getProperties().load(this, buildConfigMap());
        }

        NetworkSettings.getInstance().init(this);
        NetworkSettings.getInstance().set(NetworkParam.PRODUCT_NAME, "TTC2");
        // Pref.init above must have run, since the version name is read from Pref here.
        NetworkSettings.getInstance().set(NetworkParam.PRODUCT_VERSION, Pref.getInstance().getAppVersionName());
        NetworkSettings.getInstance().set(NetworkParam.HTTP_USER_AGENT, DebugUtils.getUserAgent(this));
        NetworkSettings.getInstance().set(NetworkParam.ARS_ERROR_FIELD, "code");

        VerificationManager.getInstance().init(this);

        AccountManager2.getInstance().init(this, "-");
        AccountManager2.getInstance().setProductVersion(ProductVersion.VM);

        AppStrings.getInstance().load(this, R.raw.string_table);
        // Depends on AccountManager2.init above, because the language comes from the account
        // manager.
        AppStrings.getInstance().setLanguage(AccountManager2.getInstance().getLanguage());

        // One DataSource from the shared database (version 11) is handed to every holder below,
        // and it is opened only after all of them have received it.
        DatabaseManager.init(this, "shared_database.db", 11);
        DataSource ds = DatabaseManager.getDataSource();
        PhoneFormatHelper.getInstance().setDataSource(ds);
        StorageManager.getInstance().setDataSource(ds);
        ErrorReporter.getInstance().setDataSource(ds);

        AppServices.getInstance().init(this);

        AppSession.init(this, ds);
        AppTracker.getInstance().init(this, ds);
        DatabaseManager.getDataSource().open();

        // A new manager is created per process start; getC2dmManager reads this field through the
        // application context.
        c2dmManager = new C2dmManager(this);

        ResourceLoader.load();

        ResourceLoader.init(this);

        // Registered in the first phase, so it happens even when the voice library check fails.
        TTCNotificationService.registerEventReceiver(this);

        PhoneVerifier.getInstance().init(this);

    }

    /**
     * Second phase, reached only after migration reports Completed.
     */
    private void initAfterMigration() {

        Logger.getInstance().debug("SolvidorMobile:init ");
        CoreInitializer.init(this);
        SetupHelper.init(this);
        Analytics.getInstance().init(this);

        // SoundManager receives seven raw sound resources in one fixed array.
        SoundManager.init(this, new int[]{R.raw.jingle, R.raw.outgoing_text_3, R.raw.user_not_available,
                R.raw.solvidor_round_9_notification_trk_02, R.raw.solvidor_round_9_notification_trk_05b,
                R.raw.solvidor_round_9_notification_trk_08, R.raw.solvidor_round_9_open_app_trk_04});

        // Pushes the current account data and app version into AppSession before contact sync
        // starts with the same account data.
        refreshAccountData();
        ContactSyncManager.start(this, AccountManager2.getInstance().getAccountData());

        // When validation fails nothing here retries: initialized stays false, start is not called
        // and no listener is notified.
        if (new StartupValidator(this).isValid()) {

            // Set before start and before the loop, so a listener that calls isInitialized from
            // onApplicationReady sees true.
            initialized = true;
            start();

            Logger.getInstance().debug("SolvidorMobile:initialize - notify listeners");

            // This loop is the only place listeners are called; one added later is not called
            // back, and isInitialized tells whether this point has passed.
            for (ApplicationReadyListener l : listeners)
                l.onApplicationReady(this);
        }
    }

    @Override
    public void onTerminate() {
        // Android calls onTerminate only in emulated process environments, not on production
        // devices, so this cleanup cannot be relied on there.
        Logger.getInstance().info("TimeToCall Application onTerminate");
        TTCNotificationService.cancelServiceNotification(this);
        super.onTerminate();
    }

    public void addListener(ApplicationReadyListener l) {
        // A null listener throws a NullPointerException here, before the list is touched.
        Logger.getInstance().debug("SolvidorMobile:addListener " + l.getClass().getSimpleName());
        // addIfAbsent compares with equals; a duplicate leaves the list unchanged and is logged as
        // an error.
        if (!listeners.addIfAbsent(l))
            Logger.getInstance().error("SolvidorMobile:addListener listener already exists " + l);
    }

    public void removeListener(ApplicationReadyListener l) {
        Logger.getInstance().debug("SolvidorMobile:removeListener " + l.getClass().getSimpleName());
        // Removing a listener that is not registered changes nothing and only logs an error.
        if (!listeners.remove(l))
            Logger.getInstance().error("SolvidorMobile:removeListener removing unregistered listener " + l);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public static SolvidorMobile forContext(Context ctx) {
        // Casts the application context, so it throws ClassCastException when the application
        // object is not this class.
        return (SolvidorMobile) ctx.getApplicationContext();
    }

    /**
     * Marks the app as started, so its screens may open (see SolvidorActivity.appIndicator).
     */
    public void start() {
        Logger.getInstance().debug("SolvidorMobile:start");
        // Nothing in this class sets the flag back to false.
        SolvidorActivity.appIndicator = true;
    }

    public static C2dmManager getC2dmManager(Context ctx) {
        // Static lookup through the context, so callers need no reference to the application
        // object.
        return ((SolvidorMobile) ctx.getApplicationContext()).c2dmManager;
    }

    /**
     * Public and static so it can be called again after account changes; it relies on onCreate
     * having set the instance, and passes null otherwise.
     */
    public static void refreshAccountData() {
        IAccountData ad = AccountManager2.getInstance().getAccountData();
        AppSession.getInstance().updateAccount(getInstance(), new AccountInfo(ad, Pref.getInstance().getAppVersionName()));
    }

    /**
     * Returns a new map on each call. Each key is a remote property name, and its value wraps a
     * local key name together with the type to read it as: string, int, minutes, boolean or
     * decimal.
     */
    public static Map<String, ConfigValue> buildConfigMap() {
        Map<String, ConfigValue> configMap = new HashMap<String, ConfigValue>();
        // Each put replaces the previous one, so only the last sender entry is kept
        configMap.put("GCM_SENDER_ID", new StringConfigValue("PREFKEY_C2DM_RDIE_SENDER_ACCOUNT"));
        configMap.put("GCM_SENDER_ID", new StringConfigValue("PREFKEY_C2DM_QA_SENDER_ACCOUNT"));
        configMap.put("GCM_SENDER_ID", new StringConfigValue("PREFKEY_C2DM_PROD_SENDER_ACCOUNT"));
        configMap.put("STUN_SERVER", new StringConfigValue("voxip_stunServer"));
        configMap.put("DATA_REPORT_SERVER", new StringConfigValue("PREFKEY_DATA_REPORT_SERVER"));
        configMap.put("DCC_SIGNIN_URL", new StringConfigValue("PREFKEY_DCC_URL"));
        configMap.put("MAX_VIDEO_MSG_SIZE_MB", new IntConfigValue("PREFKEY_MAX_VIDEO_MSG_SIZE"));
        // Typed as MinutesConfigValue rather than IntConfigValue, so this value is read through
        // the minutes wrapper.
        configMap.put("UPGRADE_INTERVAL_MINUTES", new MinutesConfigValue("PREFKEY_UPGRADE_ACCOUNT_LATER_INTERVAL"));
        configMap.put("ALWAYS_USE_BACKGROUND_REG", new BooleanConfigValue("voxip_BackgroundRegistration"));
        configMap.put("BACKGROUND_REG_CHECKSTATE_INTERVAL_SEC", new IntConfigValue("voxip_BackgroundRegistration_CheckInteravl"));
        configMap.put("QUALITY_DATA_SEND_TO_MMQS", new BooleanConfigValue("voxip_qualityServerSendData"));
        configMap.put("CALL_HANDOFF_ENABLED", new BooleanConfigValue("voxip_CallHandoffEnabled"));
        configMap.put("NO_AUDIO_TIMEOUT", new IntConfigValue("voxip_NoAudioTimeout"));
        configMap.put("API_QUERY_FREQUENCY_MIN", new IntConfigValue("voxip_APIQueryFreqMin"));
        configMap.put("QUALITY_DATA_HOST_PORT", new StringConfigValue("voxip_qualityServer"));
        configMap.put("USER_STATUS_INTERVAL", new IntConfigValue("PREFKEY_PROPS_USER_STATUS_INTERVAL"));
        configMap.put("PRIVACY_POLICY_URL", new StringConfigValue("PREFKEY_PRIVACY_POLICY_URL"));
        configMap.put("INVITATION_LINK_SMS", new StringConfigValue("PREFKEY_INVITATION_LINK_SMS"));
        configMap.put("PUSH_REPORT_URL", new StringConfigValue("PREFKEY_PUSH_REPORT_URL"));
        configMap.put("ENABLE_STICKY_SERVICE", new BooleanConfigValue("PREFKEY_ENABLE_STICKY_SERVICE"));
        configMap.put("DIAL_THROUGH_SWITCH_INTERVAL_SEC", new IntConfigValue("PREFKEY_DIAL_THROUGH_INTERVAL_SEC"));
        configMap.put("NATIVE_DIALER_PACKAGE_LIST", new StringConfigValue("NATIVE_DIALER_PACKAGE_LIST"));
        configMap.put("MESSAGING_GROUP_MAX_PARTICIPANTS", new IntConfigValue("PREFKEY_MESSAGING_GROUP_MAX_PARTICIPANTS"));
        configMap.put("MWS_URL", new StringConfigValue("PREFKEY_PROPS_MWS_SERVER"));
        configMap.put("CMS_URL", new StringConfigValue("PREFKEY_PROPS_CMS_SERVER"));
        configMap.put("HELP_URL", new StringConfigValue("PREFKEY_PROPS_HELP_URL"));
        configMap.put("CWV_URL", new StringConfigValue("PREFKEY_CWV_URL"));
        configMap.put("WMPY_URL", new StringConfigValue("PREFKEY_WMPY_URL"));
        configMap.put("ICE_ENABLED", new BooleanConfigValue("voxip_ICEEnabled"));
        // The force-update version is kept as a string, so it is not parsed as a number.
        configMap.put("FORCE_UPDATE_VERSION", new StringConfigValue("propsForceUpdate"));
        configMap.put("SUPPORT_RED_CODEC", new BooleanConfigValue("voxip_redCodecSupported"));
        configMap.put("SIP_OVER_TCP_ENABLED", new BooleanConfigValue("voxip_TcpEnabled"));
        configMap.put("STORE_SERVER_URL", new StringConfigValue("StoreServerUrl"));
        configMap.put("STORE_SERVER_PORT", new StringConfigValue("StoreServerPort"));
        // The good and average quality thresholds are the only decimal entries in the map.
        configMap.put("QUALITY_THRESHOLD_GOOD", new DecimalConfigValue("propsQualityGood"));
        configMap.put("QUALITY_THRESHOLD_AVERAGE", new DecimalConfigValue("propsQualityAverage"));
        configMap.put("MAX_CREDIT", new StringConfigValue("MaxBalance"));
        configMap.put("SURVEY_URL", new StringConfigValue("SURVEY_URL"));
        configMap.put("RETRY_ROAMING_STATUS_TIME", new IntConfigValue("PREFKEY_RETRY_ROAMING_STATUS_TIME"));
        configMap.put("ROAMING_LOW_BALANCE_TIME_THRESHOLD", new IntConfigValue("PREFKEY_ROAMING_LOW_BALANCE_TIME_THRESHOLD"));
        configMap.put("SEND_US_DESTINATION_SMS_TO_SERVER", new BooleanConfigValue("PREFKEY_SEND_SMS_TO_SERVER"));
        configMap.put("USE_AMAZON_ATTACHMENT", new BooleanConfigValue("PREFKEY_USE_AMAZON_ATTACHMENT"));
        configMap.put("AMAZON_S3_ENDPOINT", new StringConfigValue("PREFKEY_AMAZON_S3_ENDPOINT"));
        configMap.put("ANDROID_CONTACT_OBSERVER_DELAY_SEC", new IntConfigValue("PREFKEY_CONTACT_OBSERVER_DELAY_SEC"));
        configMap.put("ANDROID_CONTACT_OBSERVER_DELTA_SEC", new IntConfigValue("PREFKEY_CONTACT_OBSERVER_DELTA_SEC"));
        configMap.put("ROAMING_FAQ_URL", new StringConfigValue("PREFKEY_ROAMING_FAQ_URL"));
        configMap.put("ROAMING_ADS_DISPLAY_PERIOD_DAY", new IntConfigValue("PREFKEY_ROAMING_ADS_DISPLAY_PERIOD_DAY"));
        // Last entry; keys not listed here get no typed default from this map.
        configMap.put("SUPPORT_READY_FOR_CALL_WITHOUT_NOTIFY", new BooleanConfigValue("voxip_UsingRegisterBasedReadyForCalls"));

        // A new mutable HashMap on each call, so changes made by one caller do not reach the next.
        return configMap;
    }
}
