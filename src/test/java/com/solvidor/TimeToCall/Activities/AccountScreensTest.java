/*
 * Runs the signed-in account's screens against a stub server that is started before each test and
 * stopped after it. The tests cover sign out from About, the My Account details, and the
 * UserStatus gate for an active and a suspended account. Screens starts activities and waits for
 * them, and tearDown closes it when a test used it.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.FTF.Activities.OverviewWifoneActivity;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.Screens;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The signed-in account's screens: about's sign out, my account and the user status gate. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private StubServer server;
    /**
     * Set only by tests that open screens through Screens; otherwise it stays null, hence the
     * check in tearDown.
     */
    private Screens screens;

    @Before
    public void startServer() throws Exception {
        server = AppFixture.startServer();
    }

    @After
    public void tearDown() {
        if (screens != null) screens.close();
        server.stop();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void signOutFromAboutReturnsToTheOverview() throws Exception {
        AccountApi.Account account = AppFixture.signIn(server, "ann@example.com", "Secret123", "+16502530001");
        screens = new Screens().start(new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class));
        ListView list = screens.waitFor(AboutActivity.class).aboutList;
        // Row 3 of the About list is sign out; it opens a confirmation dialog that clickDialog
        // then confirms.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        Screens.clickDialog(R.id.dialog_positive);

        // In this flow sign out ends on the overview screen.
        screens.waitFor(OverviewWifoneActivity.class);
        assertFalse(AccountManager2.getInstance().isRegistered());
        // The stub server's account record loses its auth token, which shows the server received
        // the sign out.
        assertNull(account.authToken);
    }

    @Test
    public void myAccountShowsThePhoneEmailAndCreditTheServerHolds() throws Exception {
        AccountApi.Account account = AppFixture.signIn(server, "ann@example.com", "Secret123", "+16502530001");
        // Credit is changed on the server after sign-in, so the screen shows 12.5 only if it reads
        // the server's current value.
        account.credit = 12.5;
        screens = new Screens().start(new Intent(RuntimeEnvironment.getApplication(), MyAccountActivity.class));
        MyAccountActivity myAccount = screens.waitFor(MyAccountActivity.class);

        // Credit loads asynchronously; 12.5 must appear as "$12.50", with a dollar sign and two
        // decimals.
        AppFixture.waitFor(() -> "$12.50".equals(text(myAccount, R.id.my_account_credit)));
        assertEquals("+16502530001", text(myAccount, R.id.my_account_phone));
        assertEquals("ann@example.com", text(myAccount, R.id.my_account_email));
        // For this account the upgrade button stays invisible.
        assertEquals(View.INVISIBLE, myAccount.findViewById(R.id.my_upgrade_now).getVisibility());
    }

    @Test
    public void userStatusLetsAnActiveAccountThrough() throws Exception {
        AppFixture.signIn(server, "ann@example.com", "Secret123", "+16502530001");
        UserStatus gate = Robolectric.buildActivity(UserStatus.class).setup().get();
        // An active account makes the gate finish at once with RESULT_OK.
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gate).getResultCode());
    }

    @Test
    public void userStatusStopsASuspendedAccount() throws Exception {
        // Creates the account directly in the stub with SUSPENDED status instead of using
        // AppFixture.signIn. It then signs in through AccountManager2 and waits until the account
        // is registered.
        server.accounts.create("ann@example.com", "Secret123", "+16502530001").status = "SUSPENDED";
        AccountManager2.getInstance().signIn(RuntimeEnvironment.getApplication(), "ann@example.com", "Secret123");
        AppFixture.waitFor(() -> AccountManager2.getInstance().isRegistered());
        UserStatus gate = Robolectric.buildActivity(UserStatus.class).setup().get();

        // The suspended message is looked up in AppStrings by key, so the test follows whatever
        // text the strings hold.
        assertEquals(AppStrings.getInstance().get("USER_STATUS_SUSPENDED_ACCOUNT_MESSAGE"), Screens.dialogText());
        Screens.clickDialog(R.id.dialog_positive);
        // Confirming the dialog finishes the gate with RESULT_CANCELED.
        assertTrue(gate.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(gate).getResultCode());
    }
}
