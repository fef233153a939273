/*
 * Checks the rates screen against the stub server. Two valid numbers each show a country and a
 * rate, and a too-short number brings up the invalid-number dialog with the result hidden. check
 * types a number, presses the button, waits for either the result or a dialog other than the
 * loading one, and joins the country and rate, for example "India" and "0.015 USD".
 */
package com.solvidor.TimeToCall.Activities;

import android.content.Intent;
import android.view.View;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.Screens;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RatesTest {
    private StubServer server;
    private Rates rates;

    @After
    public void tearDown() {
        // server is assigned inside the test, so this relies on the test having started it.
        server.stop();
    }

    @Test
    public void answersForTwoDestinationsAndShowsTheMessageForAnInvalidOne() throws Exception {
        server = AppFixture.startServer();
        AppFixture.signIn(server, "ann@example.com", "Secret123", "+12125550101");
        Screens screens = new Screens().start(new Intent(RuntimeEnvironment.getApplication(), Rates.class));
        rates = screens.waitFor(Rates.class);

        assertEquals("United Kingdom (mobile) 0.040 USD", check("+44 7911 123456"));
        assertEquals("India 0.015 USD", check("+91 98765 43210"));
        // "12" is too short to be a destination, and its result comes back as a dialog, not as
        // text.
        check("12");
        AppFixture.waitFor(() -> rates.getString(R.string.error_rates_invalid_number).equals(Screens.dialogText()));
        // The earlier checks made the result layout visible, so GONE here means the invalid number
        // hid it again.
        assertEquals(View.GONE, rates.resultLayout.getVisibility());
        screens.close();
    }

    /** Types the number and checks it; the country and the rate shown. */
    private String check(String number) throws Exception {
        rates.destinationNumber.setText(number);
        rates.checkButton.performClick();
        // A visible result ends the wait, and so does a dialog whose text is not the loading
        // message. The loading dialog alone does not end it.
        AppFixture.waitFor(() -> rates.resultLayout.getVisibility() == View.VISIBLE || Screens.dialogText() != null
                && !Screens.dialogText().equals(rates.strings.getString("LOADING_MESSAGE")));
        return rates.countryName.getText() + " " + rates.rateView.getText();
    }
}
