/*
 * Covers roaming enrollment on RoamingServiceRegistration with a stub server and Robolectric's
 * telephony shadow. The cases are activation and deactivation, which dial a code and open result
 * screens, the low and no balance screens, refusals, expired or left-on forwarding, and renewal
 * from the expiry dialogs. Each test starts with reset preferences, a cleared static callFwdState,
 * a roaming account with credit 5 and a SIM operator set. The static helpers at the end (open,
 * started, text, dialogMessage, click, find) are shared with MarketTest.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.solvidor.TimeToCall.ARS.model.CallFwdState;
import com.solvidor.TimeToCall.ARS.model.RoamingEnrollmentStatus;
import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.infrastructure.localization.AppStrings;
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
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RoamingServiceRegistrationTest {
    private Context context;
    private StubServer server;
    private AccountApi.Account account;

    @Before
    public void signIn() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Preferences and the static callFwdState outlive a single test in one process, so both
        // are reset before signing in.
        Pref.getInstance().resetPreferences();
        RoamingServiceRegistration.callFwdState = null;
        server = AppFixture.startServer();
        account = AppFixture.signIn(server, "roamer@example.com", "Secret123", "+15551230001");
        // Defaults that allow activation: credit, the stub's roaming flag and a SIM operator.
        // Tests change them to reach each refusal.
        account.credit = 5;
        server.roaming.of(account.accountId).roaming = true;
        setSimOperator("310260");
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void activationDialsTheCodeAndShowsTheActiveScreen() throws Exception {
        Activity screen = open(new Intent(context, RoamingServiceRegistration.class));
        // Activate asks for confirmation, and the positive button starts enrollment.
        click(screen, R.string.roaming_activate);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();

        // Three starts in order: the dial intent, the active screen, then the all-set screen.
        List<Intent> started = started(screen, 3);
        assertEquals(Intent.ACTION_CALL, started.get(0).getAction());
        // getSchemeSpecificPart gives the tel: part decoded, so the code compares literally.
        assertEquals("**21*+15555550100#", started.get(0).getData().getSchemeSpecificPart());
        Activity active = open(started.get(1));
        assertEquals("Rate: $0.05/min", text(active, R.id.textView_cost));
        assertTrue(((CheckBox) active.findViewById(R.id.checkBox_call_fwd)).isChecked());
        assertTrue(text(active, R.id.textView_roaming_user_msg), text(active, R.id.textView_roaming_user_msg)
                .contains(Pref.getInstance().getRoamingExpirationFormattedDate()));
        // 6 * 86400000 ms is six days, and the stored expiry must lie beyond that.
        assertTrue(Pref.getInstance().getRoamingExpirationMillis() > System.currentTimeMillis() + 6 * 86400000L);
        assertTrue(text(open(started.get(2)), R.id.textView_all_set).startsWith("You're all set!"));
    }

    @Test
    public void deactivationDialsTheCodeAndShowsTheDeactivatedScreen() throws Exception {
        registered(5);
        Activity screen = open(new Intent(context, RoamingServiceRegistration.class));
        click(screen, R.string.roaming_deactivate);

        List<Intent> started = started(screen, 3);
        // Deactivation dials "##21#", and the deactivated result is the third start.
        assertEquals("##21#", started.get(0).getData().getSchemeSpecificPart());
        Activity deactivated = open(started.get(2));
        assertEquals("Incoming calls redirection has been successfully turned off.", text(deactivated, R.id.textView_all_set));
        // The registration is cleared both on the stub and in the local preference.
        assertFalse(server.roaming.of(account.accountId).registered);
        assertFalse(Pref.getInstance().getRoamingServiceRegistrationStatus());
    }

    @Test
    public void lowAndNoBalanceScreensShow() throws Exception {
        // registered makes register start a balance screen marked by an extra: credit 0.05 gives
        // lowBalance and 0 gives noBalance. Each balanceMessage call consumes the next started
        // intent.
        registered(0.05);
        assertEquals("Your roaming credit is low. ($0.05/min)", balanceMessage("lowBalance"));
        registered(0);
        assertEquals("You have no roaming credit left. ($0.05/min)", balanceMessage("noBalance"));
    }

    @Test
    public void activationIsRefusedWithoutSimCreditOrRoaming() throws Exception {
        // An empty SIM operator makes activation fail at once, and the dialog is read straight
        // after the click with no confirmation step.
        setSimOperator("");
        click(open(new Intent(context, RoamingServiceRegistration.class)), R.string.roaming_activate);
        assertEquals(AppStrings.get("ACCOUNT_DIALOG_ROAMING_NO_SIM_MESSAGE"), dialogMessage());
        setSimOperator("310260");

        // The server says the balance is empty: the screen asks for credit instead of enrolling.
        account.credit = 0;
        RoamingServiceRegistration.register(context, null);
        // The status is awaited because register's answer arrives from the server later.
        AppFixture.waitFor(() -> Pref.getInstance().getRoamingEnrollmentStatus() == RoamingEnrollmentStatus.ROAMING_ENROLLMENT_ALLOWED_NO_BALANCE);
        Activity screen = open(new Intent(context, RoamingServiceRegistration.class));
        click(screen, R.string.roaming_activate);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // With no balance, confirming starts RoamingServiceNeedCredit as the first activity.
        assertEquals(RoamingServiceNeedCredit.class.getName(), started(screen, 1).get(0).getComponent().getClassName());

        // Credit but not roaming: the server refuses.
        account.credit = 5;
        server.roaming.of(account.accountId).roaming = false;
        RoamingServiceRegistration.register(context, null);
        AppFixture.waitFor(() -> Pref.getInstance().getRoamingEnrollmentStatus() == RoamingEnrollmentStatus.ROAMING_ENROLLMENT_NOT_ALLOWED);
        screen = open(new Intent(context, RoamingServiceRegistration.class));
        click(screen, R.string.roaming_activate);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // The refusal comes from the server's reply, so its dialog is awaited, not read at once.
        AppFixture.waitFor(() -> "Request could not be completed. Please contact support.".equals(dialogMessage()));
        assertFalse(Pref.getInstance().getRoamingServiceRegistrationStatus());
    }

    @Test
    public void anExpiredRegistrationShowsTheDeactivatedLayout() throws Exception {
        registered(5);
        // Puts the expiry one second in the past.
        Pref.getInstance().setRoamingExpirationMillis(System.currentTimeMillis() - 1000);
        Activity screen = open(new Intent(context, RoamingServiceRegistration.class));
        // find searches the whole window for the turn-off text, wherever the layout places it.
        assertNotNull(find(screen.getWindow().getDecorView(), screen.getString(R.string.roaming_turn_off_call_routing)));
        // Opening with a past expiry also clears the local registration status.
        assertFalse(Pref.getInstance().getRoamingServiceRegistrationStatus());
    }

    /** After a restart, forwarding that was left on still gets the layout that turns it off. */
    @Test
    public void forwardingLeftOnShowsTheDeactivatedLayoutAfterARestart() throws Exception {
        // Only the local forwarding state is set, with no registration on the server.
        Pref.getInstance().setRoamingServiceStatus(CallFwdState.ACTIVE);
        Activity screen = open(new Intent(context, RoamingServiceRegistration.class));
        assertNotNull(find(screen.getWindow().getDecorView(), screen.getString(R.string.roaming_turn_off_call_routing)));
    }

    @Test
    public void theExpiryDialogsRenewTheService() throws Exception {
        registered(5);
        // Opens the dialog chosen by EXTRA_KEY_DIALOD_ID 5, whose positive button extends the
        // service.
        open(new Intent(context, RoamingServiceRegistration.class).putExtra("EXTRA_KEY_DIALOD_ID", 5));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        // Extending takes the stored duration from the 7 days set by registered to 14.
        AppFixture.waitFor(() -> Pref.getInstance().getRoamingDurationDays() == 14);
        assertEquals("ReachMe Roaming was successfully extended until " + Pref.getInstance().getRoamingExpirationFormattedDate(), dialogMessage());

        // Once the period has passed, Renew starts a new one.
        server.roaming.of(account.accountId).startSecond -= 15 * 86400;
        Pref.getInstance().setRoamingExpirationMillis(System.currentTimeMillis() - 1000);
        open(new Intent(context, RoamingServiceRegistration.class).putExtra("EXTRA_KEY_DIALOD_ID", 4));
        // On the dialog chosen by 4, renewing is the negative button.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        AppFixture.waitFor(() -> Pref.getInstance().getRoamingServiceRegistrationStatus());
        assertEquals("ReachMe Roaming was successfully extended until " + Pref.getInstance().getRoamingExpirationFormattedDate(), dialogMessage());
        assertTrue(Pref.getInstance().getRoamingExpirationMillis() > System.currentTimeMillis() + 6 * 86400000L);
    }

    /** The server holds a registration of the account, with this credit, and the app reads it. */
    private void registered(double credit) throws Exception {
        RoamingApi.Roaming roaming = server.roaming.of(account.accountId);
        // The stub registration starts now, runs 7 days and has forwarding on.
        roaming.registered = true;
        roaming.forwarding = true;
        roaming.startSecond = System.currentTimeMillis() / 1000;
        roaming.durationDays = 7;
        account.credit = credit;
        // The local status is set to false first, so the wait ends only once register has read the
        // server's record.
        Pref.getInstance().setRoamingServiceRegistrationStatus(false);
        RoamingServiceRegistration.register(context, null);
        AppFixture.waitFor(() -> Pref.getInstance().getRoamingServiceRegistrationStatus());
    }

    /** Opens the balance screen the app started with this extra and gives its dialog's message. */
    private String balanceMessage(String extra) throws Exception {
        // Consumes the app's next started intent, the balance screen that register started, and
        // requires the given extra on it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent.hasExtra(extra));
        open(intent);
        return dialogMessage();
    }

    private void setSimOperator(String operator) {
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
    }

    // ---------------------------------------------------------------------------------------

    static Activity open(Intent intent) throws Exception {
        // Builds the activity class named in the intent's component, so the intent must be
        // explicit. setup runs it through create, start and resume.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** The first count activities the screen starts, in the order it starts them. */
    static List<Intent> started(Activity screen, int count) throws Exception {
        List<Intent> started = new ArrayList<>();
        AppFixture.waitFor(() -> {
            // getNextStartedActivity returns the most recent start first, so each intent is put at
            // the front to get start order back. Every pass drains all pending starts.
            for (Intent intent; (intent = shadowOf(screen).getNextStartedActivity()) != null; ) started.add(0, intent);
            // Ends the wait once at least count intents have been collected.
            return started.size() >= count;
        });
        return started;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    /** Clicks the view that shows this text. */
    static void click(Activity screen, int textId) {
        // The looked-up text goes into the assertion message, so a missing view names what was
        // searched for.
        View view = find(screen.getWindow().getDecorView(), screen.getString(textId));
        assertNotNull(screen.getString(textId), view);
        view.performClick();
    }

    static View find(View view, String text) {
        // Matches only the exact full text. A Button is a TextView, so a button's label matches
        // too.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            // Depth-first in child order: the first match found is returned, and null means no
            // view in the tree shows the text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
