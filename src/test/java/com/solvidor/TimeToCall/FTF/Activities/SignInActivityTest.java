/*
 * Tests signing in and resetting a password through Screens against a StubServer. setUp creates a
 * server account that the app is not yet signed in to. Each test opens SignInActivity, directly or
 * from the overview, then checks the screen it lands on, the dialog it shows and the state of the
 * server account.
 */
package com.solvidor.TimeToCall.FTF.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.solvidor.TimeToCall.Activities.Main;
import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.Screens;
import com.solvidor.account.AccountManager2;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SignInActivityTest {

    private StubServer server;
    private AccountApi.Account account;
    private Screens screens;

    @Before
    public void setUp() throws Exception {
        server = AppFixture.startServer();
        // The account exists only on the server, so the app starts each test signed out.
        account = server.accounts.create("ann@example.com", "Secret123", "+16502530001");
    }

    @After
    public void tearDown() {
        if (screens != null) screens.close();
        // setUp always sets server, but screens is null if a test failed before opening any
        // screen.
        server.stop();
    }

    private SignInActivity openSignIn() throws Exception {
        screens = new Screens().start(new Intent(RuntimeEnvironment.getApplication(), SignInActivity.class));
        return screens.waitFor(SignInActivity.class);
    }

    private void waitForDialog(String text) throws Exception {
        AppFixture.waitFor(() -> {
            screens.step();
            // The dialog text must match exactly, unlike the substring match used in the
            // verification tests.
            return text.equals(Screens.dialogText());
        });
    }

    @Test
    public void signsInFromTheOverviewAndLandsOnMain() throws Exception {
        screens = new Screens().launch();
        screens.waitFor(OverviewWifoneActivity.class).findViewById(R.id.overview_sign_in_btn).performClick();
        SignInActivity signIn = screens.waitFor(SignInActivity.class);
        signIn.emailField.setText("ann@example.com");
        signIn.passwordField.setText("Secret123");
        signIn.nextButton.performClick();

        screens.waitFor(Main.class);
        // Landing on Main means the app stores the token the server issued to the account.
        assertEquals(account.authToken, AccountManager2.getInstance().getAuthToken());
    }

    @Test
    public void aWrongPasswordShowsTheErrorDialogAndStays() throws Exception {
        SignInActivity signIn = openSignIn();
        signIn.emailField.setText("ann@example.com");
        // The password differs from the real one by one character.
        signIn.passwordField.setText("Secret124");
        signIn.nextButton.performClick();

        waitForDialog(signIn.getString(R.string.error_login_invalid_credentials));
        screens.waitFor(SignInActivity.class);
        // After the failed attempt the app is still not registered.
        assertFalse(AccountManager2.getInstance().isRegistered());
    }

    @Test
    public void nextStaysDisabledWhileAFieldIsEmpty() throws Exception {
        SignInActivity signIn = openSignIn();
        // Trace: both fields empty gives disabled, email only gives disabled, both filled gives
        // enabled, and an email of only spaces counts as empty again.
        assertFalse(signIn.nextButton.isEnabled());
        signIn.emailField.setText("ann@example.com");
        assertFalse(signIn.nextButton.isEnabled());
        signIn.passwordField.setText("Secret123");
        assertTrue(signIn.nextButton.isEnabled());
        signIn.emailField.setText("  ");
        assertFalse(signIn.nextButton.isEnabled());
    }

    @Test
    public void resetsThePasswordFromSignIn() throws Exception {
        SignInActivity signIn = openSignIn();
        signIn.findViewById(R.id.login_reset_password_tv).performClick();
        ResetPasswordActivity reset = screens.waitFor(ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.reset_password_email)).setText("ann@example.com");
        reset.findViewById(R.id.reset_password_next_btn).performClick();
        waitForDialog(reset.getString(R.string.reset_password_success_dialog_msg));
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);

        screens.waitFor(SignInActivity.class);
        // The reset mail carries the password now held on the server account, and it is the first
        // mail sent to that address.
        assertEquals("Your new Solvidor password is " + account.password, server.accounts.mailTo("ann@example.com").get(0));
    }

    @Test
    public void resetForAnUnknownEmailSaysSoAndStays() throws Exception {
        openSignIn().findViewById(R.id.login_reset_password_tv).performClick();
        ResetPasswordActivity reset = screens.waitFor(ResetPasswordActivity.class);
        ((EditText) reset.findViewById(R.id.reset_password_email)).setText("bob@example.com");
        reset.findViewById(R.id.reset_password_next_btn).performClick();
        waitForDialog(reset.getString(R.string.error_invalid_email));
        Screens.clickDialog(DialogInterface.BUTTON_POSITIVE);

        screens.waitFor(ResetPasswordActivity.class);
        // A reset for an unknown email leaves the existing account's password unchanged.
        assertEquals("Secret123", account.password);
    }
}
