/*
 * Robolectric tests drive the screens around a call: the retry screen after a failed call, the
 * call-init screen that hands calls to the phone's own dialler, a call sent in from another app,
 * the call settings screen and popup, and the call-settings drawer on Main. Each test gets a
 * signed-in CallFixture from signIn and releases it in close. Results are read straight from the
 * shared AppTracker call, from Pref, and from the intents the fixture records. dialled searches
 * those intents for ACTION_CALL, and touch sends a raw down/up pair to views that the tests press
 * with touch events rather than performClick.
 */
package com.solvidor.TimeToCall.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvidor.TimeToCall.CallFixture;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.views.CallSettingsDrawer;
import com.solvidor.TimeToCall.views.Dialer;
import com.solvidor.VOIPManagerAndroid.eVoipState;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/** The screens around calls: after a failed call, the call settings, and calls from other apps. */
@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {
    /**
     * Fixture for one test method: a new one is built by signIn before each test and closed after
     * it, so no call state carries over between tests.
     */
    private CallFixture phone;

    @Before
    public void signIn() throws Exception {
        phone = new CallFixture().signIn();
    }

    @After
    public void close() throws Exception {
        phone.close();
    }

    /**
     * Looks up id inside the header view rather than across the whole screen, so the same inner
     * ids (name, number, status) can be read from the header chosen by the caller. A missing view
     * gives a NullPointerException, and a view that is not a TextView gives a ClassCastException.
     */
    private static String header(Activity screen, int header, int id) {
        return ((TextView) screen.findViewById(header).findViewById(id)).getText().toString();
    }

    /** The number the phone's own dialler was asked to call, or null. */
    private String dialled() throws Exception {
        // The condition holds at once, so waitFor is called only for the work it does before
        // checking; it runs before phone.started is read so that intents fired by pending work are
        // included.
        phone.waitFor(() -> true);
        // Returns the data of the first ACTION_CALL in start order and skips intents with any
        // other action. For tel:+15550100, getSchemeSpecificPart gives +15550100.
        for (Intent intent : phone.started) {
            if (Intent.ACTION_CALL.equals(intent.getAction())) {
                return intent.getData().getSchemeSpecificPart();
            }
        }
        return null;
    }

    private static void touch(View view) {
        // Both events use the same uptime and local point (1, 1) with meta state 0, so the view
        // gets a zero-length tap. They are dispatched to the view directly rather than through the
        // window.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void failedCallOffersARetryThatCallsAgain() throws Exception {
        phone.callOut("Bob", "+15550100", "0v2000", false);
        // The engine reporting CallState_Idle_General for the outgoing call is the failure that
        // leads to RetryCall, whose header shows the name, the number and CALL FAILED.
        phone.engineSends(eVoipState.CallState_Idle_General, AppTracker.getInstance().activeCall.id);
        RetryCall retry = phone.next(RetryCall.class);
        assertEquals("Bob", header(retry, R.id.retry_call_header, R.id.call_header_name));
        assertEquals("+15550100", header(retry, R.id.retry_call_header, R.id.call_header_number));
        assertEquals("CALL FAILED", header(retry, R.id.retry_call_header, R.id.call_header_status));

        CallFixture.userPauses();
        // Retry must place a fresh call through CallingIntermediate and InCall that keeps the
        // original number and thread id 0v2000, and it must close the retry screen.
        retry.findViewById(R.id.retry_call_answer).performClick();
        phone.next(CallingIntermediate.class);
        phone.next(InCall.class);
        phone.waitFor(() -> AppTracker.getInstance().activeCall.isConnected());
        assertEquals("+15550100", AppTracker.getInstance().activeCall.number);
        assertEquals("0v2000", AppTracker.getInstance().activeCall.threadId);
        assertTrue(retry.isFinishing());
    }

    @Test
    public void failedOffNetCallSuggestsTheMobileNetwork() throws Exception {
        // A ready GSM SIM and the telephony feature make the device able to place mobile calls.
        // The failed call has a null thread id, and CallInitActivity then shows its suggestion
        // message.
        TelephonyManager telephony = (TelephonyManager) phone.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        phone.callOut("Bob", "+15550100", null, false);
        phone.engineSends(eVoipState.CallState_Idle_General, AppTracker.getInstance().activeCall.id);
        CallInitActivity callInit = phone.next(CallInitActivity.class);
        assertEquals(View.VISIBLE, callInit.findViewById(R.id.call_init_suggest_message_layout).getVisibility());

        callInit.findViewById(R.id.call_init_btn_call).performClick();
        // The dialler is not started at the moment of the tap. dialled is still null right after
        // the click and returns +15550100 only after two seconds of main-looper time.
        assertEquals(null, dialled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("+15550100", dialled());
    }

    @Test
    public void callInitPlacesAtOnceOrWaitsOnPoorCoverage() throws Exception {
        shadowOf(phone.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // A plain host Activity from which CallInitActivity.launch is called. Only the telephony
        // feature is set, with no SIM or phone type.
        Activity market = Robolectric.buildActivity(Activity.class).setup().get();
        CallInitActivity.launch(market, "+15550100", "Bob", CallMode.PoorCoverage, 1);
        // In PoorCoverage mode, two seconds pass without any ACTION_CALL, and the poor-coverage
        // message is shown instead.
        CallInitActivity poorCoverage = phone.next(CallInitActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, poorCoverage.findViewById(R.id.call_init_poor_coverage_message_layout).getVisibility());
        assertEquals(null, dialled());

        CallInitActivity.launch(market, "+15550100", "Bob", CallMode.Auto, 1);
        // Auto mode places the call within the same two seconds. Returning RESULT_OK to the next
        // activity started for a result makes CallInitActivity finish with RESULT_OK as well.
        CallInitActivity auto = phone.next(CallInitActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("+15550100", dialled());
        IntentForResult call = shadowOf(auto).getNextStartedActivityForResult();
        shadowOf(auto).receiveResult(call.intent, Activity.RESULT_OK, null);
        assertTrue(auto.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(auto).getResultCode());
    }

    @Test
    public void callFromAnotherAppOpensTheKeypadWithTheNumber() throws Exception {
        // The URI encodes a space, so the number decodes to 555 123. Spaces are removed from the
        // keypad's number before the comparison, so 555123 matches whether or not the keypad keeps
        // the space.
        Intent call = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:555%20123"));
        Robolectric.buildActivity(CallPrilegedHandlerActivity.class, call).setup();
        // The handler leads through SplashScreen and then the FTF SplashActivity before Main
        // opens.
        phone.next(SplashScreen.class);
        Activity splash = phone.next(com.solvidor.TimeToCall.FTF.Activities.SplashActivity.class);
        // SplashActivity may start a server-selection screen for a result. When it does, RESULT_OK
        // is fed back so the flow can go on to Main; when it does not, Main is expected directly.
        IntentForResult serverSelection = shadowOf(splash).getNextStartedActivityForResult();
        if (serverSelection != null) {
            shadowOf(splash).receiveResult(serverSelection.intent, Activity.RESULT_OK, null);
        }
        Main main = phone.next(Main.class);

        Dialer keypad = (Dialer) main.findViewById(R.id.keypad_dialer);
        assertEquals("555123", keypad.getNumberUnformatted().replace(" ", ""));
    }

    @Test
    public void callSettingsScreenSwitchesBothChoices() throws Exception {
        // One click on each row of a freshly built settings screen must leave both choices on.
        // Each choice is checked both in Pref and in its CheckBox.
        CallSettingsActivity settings = Robolectric.buildActivity(CallSettingsActivity.class).setup().get();
        settings.findViewById(R.id.call_settings_mobile_plan_minutes).performClick();
        settings.findViewById(R.id.call_settings_connection_settings).performClick();

        assertTrue(Pref.getInstance().getAllowPlan() && ((CheckBox) settings.findViewById(R.id.call_settings_btn_mobile_plan_toggle)).isChecked());
        assertTrue(Pref.getInstance().getConnectionSettingEnabled()
                && ((CheckBox) settings.findViewById(R.id.call_settings_connection_settings_toggle)).isChecked());
    }

    @Test
    public void callSettingsPopupSavesTheChoiceAndCloses() throws Exception {
        CallSettingsPopupActivity popup = Robolectric.buildActivity(CallSettingsPopupActivity.class).setup().get();
        // Touching the mobile plan row stores allowPlan as true and finishes the popup with
        // RESULT_OK. A second, new popup shows that the wifi/3g row stores false.
        touch(popup.findViewById(R.id.call_settings_mobile_plan));
        assertTrue(Pref.getInstance().getAllowPlan());
        assertTrue(popup.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(popup).getResultCode());

        popup = Robolectric.buildActivity(CallSettingsPopupActivity.class).setup().get();
        touch(popup.findViewById(R.id.call_settings_wifi_3g));
        assertFalse(Pref.getInstance().getAllowPlan());
    }

    @Test
    public void keypadDrawerDimsTheKeypadOnlyWhileOpen() throws Exception {
        Pref.getInstance().setConnectionSettingEnabled(true);
        Main main = Robolectric.buildActivity(Main.class).setup().visible().get();
        // The drawer is reached as the parent of its handle view. The alpha of its background
        // ColorDrawable dims the keypad: it is above 0 after opening plus one second of looper
        // time, and exactly 0 after closing.
        CallSettingsDrawer drawer = (CallSettingsDrawer) main.findViewById(R.id.call_settings_drawer_handle).getParent();
        drawer.animateOpen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawer.isOpened() && Color.alpha(((ColorDrawable) drawer.getBackground()).getColor()) > 0);

        drawer.animateClose();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, Color.alpha(((ColorDrawable) drawer.getBackground()).getColor()));
    }

    @Test
    public void keypadDrawerSendsKeypadCallsThroughTheMobilePlan() throws Exception {
        Pref.getInstance().setConnectionSettingEnabled(true);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // With the connection setting on, the drawer's mobile plan row can be found on Main
        // itself. Touching it sets allowPlan, selects that row and deselects wifi/3g.
        View mobilePlan = main.findViewById(R.id.call_settings_mobile_plan);
        touch(mobilePlan);
        assertTrue(Pref.getInstance().getAllowPlan());
        assertTrue(mobilePlan.isSelected() && !main.findViewById(R.id.call_settings_wifi_3g).isSelected());

        Dialer keypad = (Dialer) main.findViewById(R.id.keypad_dialer);
        // A keypad call then goes through CallingIntermediate and reaches the phone's dialler as
        // ACTION_CALL with the number exactly as typed, 5550100.
        keypad.setCurrentNumber("5550100");
        keypad.pressCall();
        phone.next(CallingIntermediate.class);
        phone.waitFor(() -> dialled() != null);
        assertEquals("5550100", dialled());
    }
}
