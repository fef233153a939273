/*
 * Opens the Market screen with a signed-in buyer and a set in-app billing answer, and checks the
 * dialog message for each billing result and for a suspended account. teardown resets the answer
 * to RESULT_UNPAID before stopping the server, so a test that changes the answer does not affect
 * the next one. The screen helpers come from RoamingServiceRegistrationTest.
 */
package com.solvidor.TimeToCall.Activities;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.InAppBilling;
import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.account.AccountManager2;
import com.solvidor.api.account.IAccountData.eAccountStatus;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.solvidor.TimeToCall.Activities.RoamingServiceRegistrationTest.click;
import static com.solvidor.TimeToCall.Activities.RoamingServiceRegistrationTest.dialogMessage;
import static com.solvidor.TimeToCall.Activities.RoamingServiceRegistrationTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {
    private StubServer server;
    private AccountApi.Account account;

    @Before
    public void signIn() throws Exception {
        server = AppFixture.startServer();
        account = AppFixture.signIn(server, "buyer@example.com", "Secret123", "+15551230002");
    }

    @After
    public void stop() {
        InAppBilling.setAnswer(InAppBilling.RESULT_UNPAID);
        server.stop();
    }

    @Test
    public void opensAndShowsTheUnpaidAnswer() throws Exception {
        // With the default unpaid answer, choosing the 5-credit item ends in the purchase-failed
        // dialog.
        click(market(), R.string.market_credit_5);
        assertEquals("Purchase Failed.", dialogMessage());
    }

    @Test
    public void showsTheStoreAndAccountAnswers() throws Exception {
        // Each market() call builds a fresh screen after the answer is set. dialogMessage reads
        // the latest dialog each time.
        InAppBilling.setAnswer(InAppBilling.RESULT_BILLING_UNAVAILABLE);
        market();
        assertTrue(dialogMessage().startsWith("Android Market initialization error."));
        InAppBilling.setAnswer(InAppBilling.RESULT_SERVICE_UNAVAILABLE);
        market();
        assertEquals("There was an error connecting to Android Market. Please try again later.", dialogMessage());
        InAppBilling.setAnswer(InAppBilling.RESULT_OK);
        click(market(), R.string.market_credit_10);
        // With RESULT_OK, buying the 10-credit item shows the localized completed message.
        assertEquals(AppStrings.getString("MARKET_PURCHASE_COMPLETED"), dialogMessage());

        // The suspension is set on the stub account and pulled in with requestUserInfo. The wait
        // holds until the app reads SUSPENDED, and only then does the market open again.
        account.status = "SUSPENDED";
        AccountManager2.getInstance().requestUserInfo();
        AppFixture.waitFor(() -> AccountManager2.getInstance().getAccountStatus() == eAccountStatus.SUSPENDED);
        market();
        assertEquals(AppStrings.getString("MARKET_SUSPENDED_ACCOUNT_ERROR"), dialogMessage());
    }

    /** Opens the market as the roaming screen's low balance button does. */
    private static Activity market() throws Exception {
        // The cast picks the String overload, so fromCallNumber is present as a String extra whose
        // value is null.
        return open(new Intent(RuntimeEnvironment.getApplication(), Market.class).putExtra("fromCallNumber", (String) null));
    }
}
