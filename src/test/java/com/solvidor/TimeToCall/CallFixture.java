package com.solvidor.TimeToCall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Looper;

import com.solvidor.TimeToCall.Activities.CallingIntermediate;
import com.solvidor.TimeToCall.Activities.InCall;
import com.solvidor.TimeToCall.Activities.Main;
import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.VoXIP.CallHandler;
import com.solvidor.TimeToCall.VoXIP.VoXIPReceiverService;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.VOIPManagerAndroid.VoXIPDefaults;
import com.solvidor.VOIPManagerAndroid.eVoipState;
import com.solvidor.stub.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * What the call tests share: a signed-in account on the server stand-in, and the services and
 * screens the app starts run as a phone runs them, one service command at a time and in order.
 * Robolectric gives each test a new Application while the app keeps its call state in statics,
 * as one process would: close() ends the calls and the engine and forgets those statics.
 */
public final class CallFixture {
    public final Application app = RuntimeEnvironment.getApplication();
    public StubServer server;
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Started activities not yet taken, and those outside the app (the phone's dialler). */
    public final List<Intent> started = new ArrayList<>();
    /** The engine's events, as "eVoipState name data". */
    public final List<String> events = new ArrayList<>();

    public CallFixture() {
        // Pref outlives the test's Application, as it would a process: the call choices start over.
        Pref.getInstance().setAllowPlan(false);
        Pref.getInstance().setConnectionSettingEnabled(false);
        Pref.getInstance().setRateReminderFirstDate(0);
        Pref.getInstance().setRoamingServiceRegistrationStatus(false);
        // On vibrate: Robolectric's phone has no ringtone to play.
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                events.add(eVoipState.getState(intent.getIntExtra("msg", -1)) + " " + intent.getStringExtra("data"));
            }
        }, new IntentFilter(VoXIPDefaults.getIntentFilter()), Context.RECEIVER_NOT_EXPORTED);
    }

    public CallFixture signIn() throws Exception {
        server = AppFixture.startServer();
        AppFixture.signIn(server, "ann@example.com", "Secret123", "+15551230001");
        return this;
    }

    /** Whether the engine has reported state for the call since the test began. */
    public boolean reported(eVoipState state, String callId) {
        for (String event : new ArrayList<>(events)) {
            if (event.startsWith(state + " ") && event.contains("\"CID\":\"" + callId + "\"")) {
                return true;
            }
        }
        return false;
    }

    /** What the engine sends on its own (a callee that does not answer, say). */
    public void engineSends(eVoipState state, String callId) {
        app.sendBroadcast(new Intent(VoXIPDefaults.getIntentFilter()).setPackage(app.getPackageName())
                .putExtra("msg", state.getCode()).putExtra("data", "{\"CID\":\"" + callId + "\"}"));
    }

    /**
     * Places a call from Main as the app's screens do, an app call when appId is given, and runs
     * it until it is connected and the call screen's controls are on.
     */
    public InCall callOut(String name, String number, String appId, boolean video) throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        if (appId == null) {
            CallingIntermediate.startDialerCall(main, number, name, false);
        } else {
            ContactEntry contact = new ContactEntry(name, "lookup-" + name);
            ContactNumber contactNumber = new ContactNumber(number, "mobile", number);
            contactNumber.solvidorId = appId;
            contact.addNumber(contactNumber);
            CallingIntermediate.startOnNetCall(main, contact, contactNumber, video);
        }
        next(CallingIntermediate.class);
        InCall inCall = next(InCall.class);
        waitFor(() -> AppTracker.getInstance().activeCall.isConnected());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return inCall;
    }

    /** Lets 10 ms pass on the main looper and runs one started service command; false when none is left. */
    public boolean step() throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; ) {
            started.add(intent);
        }
        Intent intent = shadowOf(app).getNextStartedService();
        if (intent == null) {
            return false;
        }
        Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        ServiceController<? extends Service> service = services.get(type);
        if (service == null) {
            service = Robolectric.buildService(type, intent).create();
            services.put(type, service);
        }
        service.withIntent(intent).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return true;
    }

    /** Runs the services until nothing more is started and the condition holds. */
    public void waitFor(AppFixture.Condition condition) throws Exception {
        AppFixture.waitFor(() -> !step() && condition.met());
    }

    /** Runs the services, a command at a time, until the app starts an activity of type; starts it. */
    public <T extends Activity> T next(Class<T> type) throws Exception {
        Intent[] found = new Intent[1];
        AppFixture.waitFor(() -> {
            step();
            for (Intent intent : started) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    found[0] = intent;
                }
            }
            return found[0] != null;
        });
        started.remove(found[0]);
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }

    public void close() throws Exception {
        CallHandler.shutdown(app);
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        forget(VoXIPReceiverService.class, "engineReceiver", null);
        userPauses();
        Field missed = AppTracker.class.getDeclaredField("newMissedCallCount");
        missed.setAccessible(true);
        missed.set(AppTracker.getInstance(), 0);
        if (server != null) {
            server.stop();
        }
    }

    /** A user who places a call again after a moment: CallingIntermediate drops calls 2 s apart. */
    public static void userPauses() throws Exception {
        forget(CallingIntermediate.class, "lastCallTimeMillis", 0L);
    }

    private static void forget(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
