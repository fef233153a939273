/*
 * Exercises RoamingReceiver, RoamingReceiverService and the expiry alarms against the roaming
 * record that StubServer keeps for a signed-in account. One test sends a connectivity broadcast
 * and checks that a saved call-forward deactivation is sent again and that the service starts. The
 * others register, enable the alarms and start the service directly, then fire alarms through the
 * shadow AlarmManager. Pref is a shared singleton, so its state is reset before each test, and the
 * tests read the registration status and expiry time from it.
 */
package com.solvidor.TimeToCall;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.solvidor.TimeToCall.ARS.model.RoamingEnrollmentStatus;
import com.solvidor.TimeToCall.Activities.RoamingServiceRegistration;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.RoamingApi;
import com.solvidor.stub.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** RoamingReceiver, the RoamingReceiverService it starts and the expiry alarms it sets. */
@RunWith(RobolectricTestRunner.class)
public class RoamingReceiverTest {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds. The warning alarm sits exactly this far
     * before expiry.
     */
    private static final long DAY = 86400000L;
    private Context context;
    private StubServer server;
    private RoamingApi.Roaming roaming;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Pref outlives a test, so a value saved in one test would otherwise leak into the next.
        Pref.getInstance().resetPreferences();
        server = AppFixture.startServer();
        AccountApi.Account account = AppFixture.signIn(server, "roamer@example.com", "Secret123", "+15551230001");
        account.credit = 5;
        roaming = server.roaming.of(account.accountId);
        roaming.roaming = true;
        roaming.registered = true;
        roaming.forwarding = true;
        // startSecond is in seconds, not milliseconds, and with durationDays it sets the
        // registration's length on the server.
        roaming.startSecond = System.currentTimeMillis() / 1000;
        roaming.durationDays = 7;
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aConnectivityChangeRunsTheCheck() throws Exception {
        // A deactivation that did not reach the server waits to be sent again.
        Pref.getInstance().saveResendCallForward(true, true, "tx-1");
        // The server reports forwarding off, which differs from the deactivation still waiting to
        // be sent.
        roaming.forwarding = false;
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        // The check runs off the test thread, so the test waits until the server has dropped the
        // registration and the stored transaction id has become "-2".
        AppFixture.waitFor(() -> !roaming.registered && "-2".equals(Pref.getInstance().getResendCallForwardBeUpdateTransactionId()));
        assertEquals(RoamingEnrollmentStatus.ROAMING_ENROLLMENT_ALLOWED, Pref.getInstance().getRoamingEnrollmentStatus());
        List<String> services = new ArrayList<>();
        // Drains every service start the app recorded, so the failure message lists them all.
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            services.add(started.getComponent().getClassName());
        }
        assertTrue(services.toString(), services.contains(RoamingReceiverService.class.getName()));
    }

    @Test
    public void theExpiryAlarmFiresTheExpiryNotification() throws Exception {
        registerAndStartService();
        // Fires the alarm whose trigger time equals the stored expiry. The idle that follows runs
        // the work the receiver posted to the main looper.
        alarms().fireAlarm(alarmAt(Pref.getInstance().getRoamingExpirationMillis()));
        ShadowLooper.idleMainLooper();

        Notification notification = shadowOf(notifications()).getNotification(918278);
        assertEquals("Your roaming service has ended.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertFalse(Pref.getInstance().getRoamingServiceRegistrationStatus());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(11, open.getIntExtra("GOTO_KEY", -1));
        assertEquals(4, open.getIntExtra("EXTRA_KEY_DIALOD_ID", -1));
    }

    @Test
    public void alarmsRingADayBeforeAndAtExpiryOnceEach() throws Exception {
        registerAndStartService();
        long expiry = Pref.getInstance().getRoamingExpirationMillis();
        // Enabling sets exactly two alarms: one DAY before expiry and one at expiry.
        assertEquals(2, alarms().getScheduledAlarms().size());

        // The warning a day before leaves the registration on.
        alarms().fireAlarm(alarmAt(expiry - DAY));
        ShadowLooper.idleMainLooper();
        assertEquals("Your roaming service ends tomorrow.", shadowOf(notifications()).getNotification(918278)
                .extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(Pref.getInstance().getRoamingServiceRegistrationStatus());

        // A fired alarm is not set again when the service starts again; cancelled ones neither.
        startService();
        // A fired alarm leaves the shadow's schedule, so a null here shows the restarted service
        // did not set it again.
        assertNull(alarmAt(expiry - DAY));
        assertEquals(1, alarms().getScheduledAlarms().size());
        RoamingServiceRegistration.cancelExpirationAlarms(context);
        startService();
        // After cancelExpirationAlarms, a restart schedules neither alarm.
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    /** The app reads the registration from the server, enables its alarms as an enrollment does, and the service starts. */
    private void registerAndStartService() throws Exception {
        RoamingServiceRegistration.register(context, null);
        // register reads the registration from the server off the test thread, so the alarms are
        // enabled only once the status is saved.
        AppFixture.waitFor(() -> Pref.getInstance().getRoamingServiceRegistrationStatus());
        RoamingServiceRegistration.enableExpirationAlarms(context, true);
        startService();
    }

    private void startService() {
        // Each call builds a new service instance and delivers one start command with flags 0 and
        // start id 1.
        Robolectric.buildService(RoamingReceiverService.class, new Intent(context, RoamingReceiverService.class)).create().startCommand(0, 1);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Trigger times must match to the millisecond. Null means no such alarm is scheduled, which
     * the tests use to show an alarm's absence.
     */
    private static ScheduledAlarm alarmAt(long when) {
        for (ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() == when) return alarm;
        }
        return null;
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
