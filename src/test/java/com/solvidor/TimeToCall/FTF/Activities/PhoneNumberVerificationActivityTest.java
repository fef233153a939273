/*
 * Drives the phone-number verification flows through Screens against a StubServer: signing up,
 * changing the number from My Account, and typing a PIN by hand. Each test starts its own server,
 * and tearDown closes whichever of screens and server were created. receivePin keeps stepping the
 * screens until the server has recorded an SMS to the number, then broadcasts that SMS so the app
 * reads the PIN from it. waitForDialog steps the same way until a dialog shows the given text.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.solvidor.TimeToCall.Activities.Main;
import com.solvidor.TimeToCall.Activities.MyAccountActivity;
import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.Pref;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.Screens;
import com.solvidor.TimeToCall.credentials.PhoneNumber;
import com.solvidor.TimeToCall.telephony.SMS_PIN_ReceiverTest;
import com.solvidor.account.AccountManager2;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.StubServer;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberVerificationActivityTest {

    /**
     * PHONE is the number an account starts with, and NEW_PHONE the number it is changed to.
     */
    private static final String PHONE = "+16502530001";
    private static final String NEW_PHONE = "+16502530002";

    private StubServer server;
    private Screens screens;

    @After
    public void tearDown() {
        // Either field may still be null if a test failed before setting it.
        if (screens != null) screens.close();
        if (server != null) server.stop();
    }

    /** Waits for the stand-in to send the PIN, then delivers its SMS to the phone. */
    private void receivePin(String phone) throws Exception {
        AppFixture.waitFor(() -> {
            // Stepping on every poll lets the app's pending work run; without it the server might
            // never receive the request.
            screens.step();
            return !server.accounts.smsTo(phone).isEmpty();
        });
        // The first SMS recorded for the number is the one delivered.
        RuntimeEnvironment.getApplication().sendBroadcast(SMS_PIN_ReceiverTest.sms(phone, server.accounts.smsTo(phone).get(0)));
    }

    private void waitForDialog(String text) throws Exception {
        AppFixture.waitFor(() -> {
            screens.step();
            // The dialog is matched by substring because its message holds the email or number
            // inside a longer text.
            return Screens.dialogText() != null && Screens.dialogText().contains(text);
        });
    }

    @Test
    public void newUserSignsUpWithThePinFromTheSmsAndLandsOnMain() throws Exception {
        server = AppFixture.startServer();
        screens = new Screens().launch();
        // Sign-up is reached the way a user reaches it, from the overview shown at launch.
        screens.waitFor(OverviewWifoneActivity.class).findViewById(R.id.overview_sign_up_btn).performClick();
        SignUpActivity signUp = screens.waitFor(SignUpActivity.class);
        ((EditText) signUp.findViewById(R.id.signup_email)).setText("new@example.com");
        ((EditText) signUp.findViewById(R.id.signup_password)).setText("Secret123");
        ((EditText) signUp.findViewById(R.id.signup_password_repeat)).setText("Secret123");
        ((EditText) signUp.findViewById(R.id.signup_phone).findViewById(R.id.phone_number)).setText(PHONE);
        ((CheckBox) signUp.findViewById(R.id.signup_accept_terms)).setChecked(true);
        signUp.findViewById(R.id.signup_next_btn).performClick();
        waitForDialog("new@example.com");
        // Confirming the number dialog is what leads the server to send the PIN SMS.
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
        receivePin(PHONE);

        // Reaching Main after the PIN is delivered shows that sign-up finished.
        screens.waitFor(Main.class);
        AccountApi.Account account = server.accounts.byEmail("new@example.com");
        assertEquals(PHONE, account.phoneNumber);
        // The app holds the auth token the server issued to the new account.
        assertEquals(account.authToken, AccountManager2.getInstance().getAuthToken());
    }

    @Test
    public void changesThePhoneNumberFromMyAccountWithThePinFromTheSms() throws Exception {
        server = AppFixture.startServer();
        AccountApi.Account account = AppFixture.signIn(server, "ann@example.com", "Secret123", PHONE);
        // Pref outlives a test (init keeps the first instance): a roaming test may have left the roaming service on
        Pref.getInstance().setRoamingServiceRegistrationStatus(false);
        // The test starts directly on MyAccountActivity with the account already signed in.
        screens = new Screens().start(new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class));
        screens.waitFor(MyAccountActivity.class).findViewById(R.id.my_account_phone).performClick();
        PhoneNumberActivity change = screens.waitFor(PhoneNumberActivity.class);
        ((EditText) change.findViewById(R.id.phone_field).findViewById(R.id.phone_number)).setText(NEW_PHONE);
        change.findViewById(R.id.getphone_next_btn).performClick();
        waitForDialog(NEW_PHONE);
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);
        receivePin(NEW_PHONE);

        MyAccountActivity myAccount = screens.waitFor(MyAccountActivity.class);
        // The screen's phone label refreshes only after the change completes, so the test waits
        // for it.
        AppFixture.waitFor(() -> NEW_PHONE.equals(((TextView) myAccount.findViewById(R.id.my_account_phone)).getText().toString()));
        // The server-side account object itself now holds the new number.
        assertEquals(NEW_PHONE, account.phoneNumber);
    }

    @Test
    public void aTypedPinIsCheckedForItsFormThenByTheServer() throws Exception {
        server = AppFixture.startServer();
        AccountApi.Account account = AppFixture.signIn(server, "ann@example.com", "Secret123", PHONE);
        // The verification screen is opened directly, with the new number passed as a PhoneNumber
        // extra.
        screens = new Screens().start(new Intent(RuntimeEnvironment.getApplication(), PhoneNumberVerificationActivity.class)
                .putExtra("new_phone_number", new PhoneNumber(NEW_PHONE)));
        AppFixture.waitFor(() -> {
            screens.step();
            // The PIN must exist on the server before the test reads it and builds a wrong one
            // from it.
            return server.accounts.pinFor(NEW_PHONE) != null;
        });
        screens.top().onBackPressed(); // the wait for the PIN may be left to type it
        // After going back, the verification screen has to be on top again before its fields are
        // used.
        PhoneNumberVerificationActivity verify = screens.waitFor(PhoneNumberVerificationActivity.class);

        // Five digits fail the format check, which produces the invalid-format error rather than
        // the invalid-code one.
        verify.pinField.setText("12345");
        verify.findViewById(R.id.phone_verification_next_btn).performClick();
        waitForDialog(verify.getString(R.string.error_invalid_pin_format));
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);

        String pin = server.accounts.pinFor(NEW_PHONE);
        // Adding one modulo 1000000 and padding to six digits always gives a well-formed PIN that
        // differs from the real one: "004217" becomes "004218", and "999999" becomes "000000".
        verify.pinField.setText(String.format(Locale.US, "%06d", (Integer.parseInt(pin) + 1) % 1000000));
        verify.findViewById(R.id.phone_verification_next_btn).performClick();
        waitForDialog(verify.getString(R.string.error_invalid_pin_code));
        // The rejected PIN leaves the account's number unchanged on the server.
        assertEquals(PHONE, account.phoneNumber);
    }
}
