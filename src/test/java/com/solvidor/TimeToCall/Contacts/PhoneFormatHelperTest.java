/*
 * Checks PhoneFormatHelper.toE164 on readable numbers, unreadable numbers and local numbers, where
 * the region comes from the signed-in account. The last test signs in through AccountManager2
 * against a StubServer so that the helper can pick up the account's region.
 */
package com.solvidor.TimeToCall.Contacts;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.account.AccountManager2;
import com.solvidor.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PhoneFormatHelperTest {
    /**
     * The singleton is shared by all the tests, which is why the region test checks that a result
     * read before sign-in is not reused afterwards.
     */
    private final PhoneFormatHelper helper = PhoneFormatHelper.getInstance();

    @Test
    public void numbersOfTheUsersRegionAndInternationalOnesBecomeE164() {
        assertEquals("+12125550102", helper.toE164("(212) 555-0102"));
        assertEquals("+447911123456", helper.toE164("+44 7911 123456"));
        assertEquals("+447911123456", helper.toE164("011 44 7911 123456"));
    }

    @Test
    public void unreadableNumbersKeepTheirDigitsAndLeadingPlus() {
        // Trace: "1-2" loses its dash and keeps its digits "12"; "+1 (2)" also keeps its leading
        // plus, giving "+12".
        assertEquals("12", helper.toE164("1-2"));
        assertEquals("+12", helper.toE164("+1 (2)"));
        assertEquals("", helper.toE164(""));
    }

    /** The region is the signed-in account's; a number read for one region is not reused for another. */
    @Test
    public void theAccountsRegionReadsLocalNumbers() throws Exception {
        // Before any account is signed in, the local number keeps its leading zero and only its
        // space is dropped.
        assertEquals("07911123456", helper.toE164("07911 123456"));
        StubServer server = AppFixture.startServer();
        // The country code is set on the server account, and the app reads it from there when it
        // signs in.
        server.accounts.create("gus@example.com", "Secret123", "+447911123400").countryCode = "GB";
        AccountManager2.getInstance().signIn(RuntimeEnvironment.getApplication(), "gus@example.com", "Secret123");
        // Waiting for registration makes sure the account's region is known before the same number
        // is read again.
        AppFixture.waitFor(() -> AccountManager2.getInstance().isRegistered());
        // The same input now gives a different result, so the helper does not return the value it
        // produced at the first call.
        assertEquals("+447911123456", helper.toE164("07911 123456"));
        server.stop();
    }
}
