/*
 * Robolectric tests of the app's start as a new process would run it. A failed native library load
 * stops the start and posts a notification, and a pending migration holds the start until
 * listeners are told. A boot broadcast starts a service that runs the start, registers the engine
 * receiver and follows a remote setting for stickiness. startApp builds its own SolvidorMobile
 * because the runner's Application already exists. Static fields that a test changes are put back,
 * because later tests in the same run see them.
 */
package com.solvidor.TimeToCall;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.solvidor.TimeToCall.FTF.Activities.SplashActivity;
import com.solvidor.TimeToCall.VoXIP.VoXIPReceiverService;
import com.solvidor.VOIPManagerAndroid.VoXIPDefaults;
import com.solvidor.VOIPManagerAndroid.VoXIPService;
import com.solvidor.account.AccountManager2;
import com.solvidor.components.SolvidorActivity;
import com.solvidor.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SolvidorMobileTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The app's start in a new process: the manifest's Application made and created. */
    private SolvidorMobile startApp() {
        // attach is not public, so reflection calls it; it gives the new instance the runner's
        // base context before onCreate runs.
        SolvidorMobile app = new SolvidorMobile();
        ReflectionHelpers.callInstanceMethod(Application.class, app, "attach",
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
        app.onCreate();
        return app;
    }

    @Test
    public void corruptedLibraryPostsANotificationAndStopsTheStart() {
        // The flag is static and outlives this test, so its value is saved here and put back in
        // finally.
        boolean loaded = ReflectionHelpers.getStaticField(VoXIPService.class, "libraryLoaded");
        ReflectionHelpers.setStaticField(VoXIPService.class, "libraryLoaded", false);
        try {
            SolvidorMobile app = startApp();
            assertFalse(app.isInitialized());
            // Looks up the notification posted under id 918280.
            Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(918280);
            assertEquals("Solvidor cannot start", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            // the splash says so and goes no further
            Robolectric.buildActivity(SplashActivity.class).setup();
            assertEquals("Solvidor is damaged and cannot make calls. Please reinstall it.",
                    ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
            // Null here means the splash started no other screen.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            ReflectionHelpers.setStaticField(VoXIPService.class, "libraryLoaded", loaded);
        }
    }

    @Test
    public void startWaitsForAMigrationThatCompletesLater() throws Exception {
        // After the restart the migration is not complete, so onCreate returns with the app still
        // uninitialized.
        MigrationManager.getInstance().restart();
        SolvidorMobile app = startApp();
        assertFalse(app.isInitialized());
        final List<SolvidorMobile> ready = new ArrayList<SolvidorMobile>();
        // The listener is handed the app once the start finishes, which fills the list.
        app.addListener(ready::add);
        AppFixture.waitFor(() -> !ready.isEmpty());
        assertTrue(app.isInitialized());
        assertEquals(MigrationState.Completed, MigrationManager.getInstance().getState());
    }

    @Test
    public void bootStartsTheAppTheEngineReceiverAndTheStartupTask() throws Exception {
        StubServer server = AppFixture.startServer();
        AppFixture.signIn(server, "boot@example.com", "Secret123", "+15551230002").credit = 7;
        // Cleared first, so the assertion after onStartCommand shows that the boot path set it.
        SolvidorActivity.appIndicator = false;
        // Cleared so that the boot path has to register the engine receiver itself.
        ReflectionHelpers.setStaticField(VoXIPReceiverService.class, "engineReceiver", null);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Delivers the broadcast, which was queued on the main looper.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BootReceiverService.class.getName(), started.getComponent().getClassName());

        ServiceController<BootReceiverService> boot = Robolectric.buildService(BootReceiverService.class, started).create();
        // Before the remote setting arrives, the service asks not to be restarted.
        assertEquals(Service.START_NOT_STICKY, boot.get().onStartCommand(started, 0, 1));
        assertTrue(SolvidorActivity.appIndicator);
        AppFixture.waitFor(() -> AccountManager2.getInstance().getCredit() == 7);
        // engine events now start the receiver service
        context.sendBroadcast(new Intent(VoXIPDefaults.getIntentFilter()).setPackage(context.getPackageName()).putExtra("msg", 1));
        ShadowLooper.idleMainLooper();
        Intent receiver = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(VoXIPReceiverService.class.getName(), receiver.getComponent().getClassName());

        // the remote setting makes the service sticky
        server.settings.put("ENABLE_STICKY_SERVICE", true);
        AppFixture.fetchSettings();
        // A second start command, with start id 2, now returns START_STICKY after the fetched
        // setting.
        assertEquals(Service.START_STICKY, boot.get().onStartCommand(started, 0, 2));
        server.stop();
        // Static state that the next test's newly started app would otherwise find set.
        ReflectionHelpers.setStaticField(VoXIPReceiverService.class, "engineReceiver", null); // for the next test's app
    }
}
