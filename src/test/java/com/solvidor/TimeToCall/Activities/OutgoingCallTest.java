/*
 * Places outbound calls through CallingIntermediate's start paths (the expanded contact, the
 * keypad, startDialerCall) with a CallFixture that is signed in before each test and closed after
 * it. Each test then checks either the call screen or the dialog shown in place of a call.
 * phone.next returns the activity of the given class that the flow opens, and phone.step is
 * repeated while it returns true to move the call along.
 */
package com.solvidor.TimeToCall.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.solvidor.TimeToCall.CallFixture;
import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.calls.CallType;
import com.solvidor.TimeToCall.views.Dialer;
import com.solvidor.account.AccountManager2;
import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.messaging.MissedCallType;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Outbound calls from CallingIntermediate's start methods to the call screen. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallTest {
    private CallFixture phone;

    @Before
    public void signIn() throws Exception {
        phone = new CallFixture().signIn();
    }

    @After
    public void close() throws Exception {
        phone.close();
    }

    private static String text(InCall inCall, int id) {
        // Reads a view inside the first remote-party block of the call screen, in_call_remote_1.
        return ((TextView) inCall.findViewById(R.id.in_call_remote_1).findViewById(id)).getText().toString();
    }

    private static String dialogMessage() {
        // Reads the message of the most recently shown dialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
    }

    @Test
    public void contactCallShowsNameAndNumberAndFollowsTheCallToConnected() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ContactEntry bob = new ContactEntry("Bob", "lookup-bob");
        ContactNumber number = new ContactNumber("555-0100", "mobile", "+15550100");
        // Bob's number gets the solvidorId of a stub account with the same number, which makes the
        // on-net call possible.
        number.solvidorId = phone.server.accounts.create("bob@example.com", "Secret123", "+15550100").solvidorId;
        bob.addNumber(number);
        ContactExpandedView.perform(main, bob, number, CallType.OnNetCall);
        phone.next(CallingIntermediate.class);
        InCall inCall = phone.next(InCall.class);
        assertEquals("Bob", text(inCall, R.id.call_header_name));
        assertEquals("+15550100", text(inCall, R.id.call_header_number));

        // The status text is recorded after each step. The list is the failure message, so the
        // observed sequence shows if ringing never appeared.
        List<String> statuses = new ArrayList<>();
        while (phone.step()) {
            statuses.add(text(inCall, R.id.call_header_status));
        }
        assertTrue(statuses.toString(), statuses.contains(inCall.getString(R.string.incall_status_ringing)));
        // Once no steps remain, the tracked call is connected.
        assertTrue(AppTracker.getInstance().activeCall.isConnected());
        // Idling the main looper for one second moves the call timer on. The status then matches
        // two digits, a colon and two digits, for example "00:01".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(text(inCall, R.id.call_header_status).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void emergencyNumberFromTheKeypadGetsTheEmergencyDialogAndNoCall() throws Exception {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Dialer keypad = (Dialer) main.findViewById(R.id.keypad_dialer);
        // Types 9, 1, 1 on the keypad one key at a time.
        for (int key : new int[] {R.id.dialer_key_9, R.id.dialer_key_1, R.id.dialer_key_1}) {
            keypad.findViewById(key).performClick();
        }
        keypad.pressCall();
        phone.next(CallingIntermediate.class);
        phone.waitFor(() -> true);

        // The dialog text is also the failure message, so a wrong dialog shows its own text.
        assertTrue(dialogMessage(), dialogMessage().contains("cannot be used for emergency calls"));
        // The emergency number never becomes a tracked call.
        assertNull(AppTracker.getInstance().activeCall);
    }

    @Test
    public void suspendedAccountGetsItsDialog() throws Exception {
        // The suspension is set on the stub, pulled in, and awaited before the call is started.
        phone.server.accounts.byEmail("ann@example.com").status = "SUSPENDED";
        AccountManager2.getInstance().requestUserInfo();
        phone.waitFor(() -> AccountManager2.getInstance().getAccountStatus() == IAccountData.eAccountStatus.SUSPENDED);

        CallingIntermediate.startDialerCall(Robolectric.buildActivity(Main.class).setup().get(), "+15550100", null, false);
        phone.next(CallingIntermediate.class);

        // The suspended-account dialog replaces the call, and nothing is tracked.
        assertEquals(AppStrings.getLocalizedStrings().getString("CALLING_INTERMEDIATE_SUSPENDED_ACCOUNT_MESSAGE"), dialogMessage());
        assertNull(AppTracker.getInstance().activeCall);
    }

    @Test
    public void unknownAccountStatusIsFetchedBeforeTheCall() throws Exception {
        // The app reads the stub's PENDING as UNKNOWN. Setting the stub to ACTIVE afterwards means
        // only a fresh fetch made at call time can make the status ACTIVE.
        phone.server.accounts.byEmail("ann@example.com").status = "PENDING";
        AccountManager2.getInstance().requestUserInfo();
        phone.waitFor(() -> AccountManager2.getInstance().getAccountStatus() == IAccountData.eAccountStatus.UNKNOWN);
        phone.server.accounts.byEmail("ann@example.com").status = "ACTIVE";

        // Carl's number has no solvidorId, so although the call is asked for as OnNetCall, the
        // tracker records Outgoing_Offnet.
        ContactEntry carl = new ContactEntry("Carl", "lookup-carl");
        ContactNumber number = new ContactNumber("555-0199", "home", "+15550199");
        carl.addNumber(number);
        ContactExpandedView.perform(Robolectric.buildActivity(Main.class).setup().get(), carl, number, CallType.OnNetCall);
        phone.next(CallingIntermediate.class);
        phone.next(InCall.class);

        // The fetched status is now ACTIVE and the call went ahead with Carl's E.164 number.
        assertEquals(IAccountData.eAccountStatus.ACTIVE, AccountManager2.getInstance().getAccountStatus());
        assertEquals("+15550199", AppTracker.getInstance().activeCall.number);
        assertEquals(MissedCallType.Outgoing_Offnet, AppTracker.getInstance().activeCall.callType);
    }

    @Test
    public void withoutANetworkOnlyTheNoInternetDialogShows() throws Exception {
        // A null active network info makes the device appear offline.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CallingIntermediate.startDialerCall(Robolectric.buildActivity(Main.class).setup().get(), "+15550100", null, false);
        phone.next(CallingIntermediate.class);

        // Only the no-internet message shows, and no call is tracked.
        assertEquals(AppStrings.getLocalizedStrings().getString("UTILS_NO_INTERNET_CONNECTION_MESSAGE"), dialogMessage());
        assertNull(AppTracker.getInstance().activeCall);
    }
}
