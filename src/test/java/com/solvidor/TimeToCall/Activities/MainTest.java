/*
 * Drives the main screen against a stub server: signing in, the contacts, more, messages and
 * recents tabs, starts from outside the app (a privileged call intent and a contacts-app data
 * row), and signing out. setUp starts the server and sets up DeviceContacts for every test.
 * tearDown closes whatever was opened through the shared Screens helper and stops the server. List
 * rows are read by rendering an adapter view and joining its two standard text lines with a space,
 * so an expected row reads as "first second".
 */
package com.solvidor.TimeToCall.Activities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.Data;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.CallFixture;
import com.solvidor.TimeToCall.Contacts.DeviceContacts;
import com.solvidor.TimeToCall.FTF.Activities.OverviewWifoneActivity;
import com.solvidor.TimeToCall.FTF.Activities.UpgradeOverviewActivity;
import com.solvidor.TimeToCall.Messages2.Messages2ThreadActivity;
import com.solvidor.TimeToCall.Messages2.OtherDevice;
import com.solvidor.TimeToCall.R;
import com.solvidor.TimeToCall.Screens;
import com.solvidor.TimeToCall.calls.AppTracker;
import com.solvidor.TimeToCall.views.Dialer;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.messaging.AppSession;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private DeviceContacts contacts;
    /**
     * Built once per test instance in the constructor and closed in tearDown. launch, start and
     * waitFor open activities through it and hand back the awaited one, and top gives the current
     * screen.
     */
    private final Screens screens;

    public MainTest() throws Exception {
        screens = new Screens();
    }

    @Before
    public void setUp() throws Exception {
        // Started for each test and stopped in tearDown. The accounts a test creates live on this
        // server.
        server = AppFixture.startServer();
        // Contacts added through this object are what the contacts tab and the contacts-app action
        // read later.
        contacts = DeviceContacts.install();
        // one process runs all tests: a call placed by an earlier test is no "call too soon"
        ReflectionHelpers.setStaticField(CallingIntermediate.class, "lastCallTimeMillis", 0L);
    }

    @After
    public void tearDown() {
        screens.close();
        server.stop();
    }

    @Test
    public void signedInUserStartsTheAppAndReachesMain() throws Exception {
        AppFixture.signIn(server, "ann@example.com", "Secret123", "+12125550101");
        // launch starts the app the usual way. A signed-in user must land on Main with the pager
        // on the contacts tab.
        Main main = screens.launch().waitFor(Main.class);
        assertEquals(Main.TAB_CONTACTS, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
    }

    @Test
    public void contactsTabListsTheDeviceContactsMarkingAppUsers() throws Exception {
        ListView list = mainWithContacts();
        // Two rows. Bob has an app account, so his second line is the app-user label. Carol has
        // none, so her number shows as it was typed.
        assertEquals(2, list.getAdapter().getCount());
        // Bob comes first even though mainWithContacts adds Carol first.
        assertEquals("Bob On Solvidor", row(list, 0));
        assertEquals("Carol 212-555-0103", row(list, 1));
    }

    @Test
    public void contactOpensItsExpandedScreenWhoseCallStartsCallingIntermediate() throws Exception {
        ListView list = mainWithContacts();
        // A null view still reaches the list's item-click listener, here with position 0, which is
        // Bob.
        list.performItemClick(null, 0, 0);
        MainContactExpandedActivity expanded = screens.waitFor(MainContactExpandedActivity.class);
        // The expanded screen fills in its content later, so the name is checked only after the
        // content view turns visible.
        AppFixture.waitFor(() -> expanded.findViewById(R.id.contacts_expanded_content).getVisibility() == View.VISIBLE);
        assertEquals("Bob", ((TextView) expanded.findViewById(R.id.contacts_expanded_name)).getText().toString());

        expanded.findViewById(R.id.contacts_expanded_call).performClick();
        // Only the next intent the expanded screen started is checked. CallingIntermediate itself
        // is not run here.
        assertEquals(CallingIntermediate.class.getName(), shadowOf(expanded).getNextStartedActivity().getComponent().getClassName());
    }

    /** The first commit's redirect from the splash, which it takes for a start without a signed-in account. */
    @Test
    public void callPrivilegedStartOpensTheKeypadWithTheNumber() throws Exception {
        // The tel URI holds percent-encoded spaces, and the keypad must show the number with them
        // removed, "+15551230004". The intent names CallPrilegedHandlerActivity explicitly.
        screens.start(new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:+1%20555%20123%200004"))
                .setClass(context, CallPrilegedHandlerActivity.class));
        Main main = screens.waitFor(Main.class);
        assertEquals(Main.TAB_KEYPAD, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        assertEquals("+15551230004", ((Dialer) main.findViewById(R.id.keypad_dialer)).getNumberUnformatted());
    }

    /** The app's call action in the device's contacts: VIEW by MIME type, GOTO_KEY 22, the contact's COSTUME_ACTION. */
    @Test
    public void contactsAppCallActionCallsTheContact() throws Exception {
        // Carol is the only contact added in this test, and the assertions below expect contact id
        // 1 to be her.
        contacts.add("Carol", "212-555-0103");
        ContentValues action = new ContentValues();
        action.put(Data.CONTACT_ID, 1);
        action.put(Data.MIMETYPE, context.getString(R.string.solvidor_mimetype_call));
        // The inserted Data row ties the app's call MIME type to the contact. Its URI is what the
        // VIEW intent opens.
        Uri row = context.getContentResolver().insert(Data.CONTENT_URI, action);

        screens.start(new Intent(Intent.ACTION_VIEW, row).setClass(context, SplashScreen.class));
        // A one-slot array lets the lambda pass out the intent it found, because captured locals
        // must be effectively final.
        Intent[] call = new Intent[1];
        // Each pass peeks at the application's next started intent without consuming it. Until
        // that intent is CallingIntermediate, the screens are stepped once more, so the splash,
        // main and expanded screens can start in turn.
        AppFixture.waitFor(() -> {
            call[0] = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (call[0] != null && call[0].getComponent().getClassName().equals(CallingIntermediate.class.getName())) return true;
            screens.step();
            return false;
        });
        assertTrue(screens.top() instanceof MainContactExpandedActivity);
        // The extra defaults to 0, so a missing COSTUME_ACTION fails instead of passing.
        assertEquals(22, screens.top().getIntent().getIntExtra("COSTUME_ACTION", 0));
        assertEquals("Carol", ((TextView) screens.top().findViewById(R.id.contacts_expanded_name)).getText().toString());
    }

    @Test
    public void moreTabListsTheAppScreensInOrderEachOpeningItsScreen() throws Exception {
        AppFixture.signIn(server, "ann@example.com", "Secret123", "+12125550101");
        Main main = screens.launch().waitFor(Main.class);
        main.findViewById(R.id.main_tab_more).performClick();
        ListView list = (ListView) main.findViewById(R.id.more_list);

        // Titles and target classes are parallel arrays: entry i must show titles[i] and, when
        // clicked, start opened[i]. The AppStrings titles follow that class's localized text.
        String[] titles = {"My account", AppStrings.get("RATES_TITLE"), "Call Settings", "Settings", AppStrings.get("ACCOUNT_BUTTON_SHARE"),
                AppStrings.get("HELP_MENU_TITLE"), "About", "Tour"};
        Class<?>[] opened = {MyAccountActivity.class, Rates.class, CallSettingsActivity.class, SettingsActivity.class, ShareCenter.class,
                HelpMenu.class, AboutActivity.class, Tour.class};
        for (int i = 0; i < titles.length; i++) {
            // Here a row is itself a TextView, unlike the two-line rows read by row().
            assertEquals(titles[i], ((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
            list.performItemClick(null, i, i);
            // getNextStartedActivity consumes the intent, so each pass sees only the start caused
            // by its own click.
            assertEquals(opened[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void moreTabShowsTheRoamingEntryOnceTheAccountMayRoam() throws Exception {
        AccountApi.Account account = AppFixture.signIn(server, "ann@example.com", "Secret123", "+12125550101");
        Main main = screens.launch().waitFor(Main.class);
        main.findViewById(R.id.main_tab_more).performClick();
        ListView list = (ListView) main.findViewById(R.id.more_list);
        // Eight entries, the same list as in the previous test, while the stub account is not
        // roaming.
        assertEquals(8, list.getAdapter().getCount());

        // Setting the stub's roaming flag alone changes nothing on screen. register(context, null)
        // is what carries the change to the list, which then grows to nine, with the roaming entry
        // last at index 8.
        server.roaming.of(account.accountId).roaming = true;
        RoamingServiceRegistration.register(context, null);
        AppFixture.waitFor(() -> list.getAdapter().getCount() == 9);
        assertEquals(AppStrings.get("ACCOUNT_BUTTON_ROAMING"), ((TextView) list.getAdapter().getView(8, null, list)).getText().toString());
    }

    @Test
    public void messagesTabListsTheConversationsNewestFirstEachOpeningItsThread() throws Exception {
        // Bob and Carol exist as senders. Ann signs in last and is the account the app uses.
        AccountApi.Account bob = server.accounts.create("bob@example.com", "Secret123", "+12125550102");
        AccountApi.Account carol = server.accounts.create("carol@example.com", "Secret123", "+12125550103");
        AccountApi.Account ann = AppFixture.signIn(server, "ann@example.com", "Secret123", "+12125550101");
        // Starts from no posted messages, so the row count below depends only on the three posts
        // that follow.
        OtherDevice.clearMessages();
        // Three posts in order: Bob "first", Carol "hi", Bob "latest". Each conversation shows
        // once with its newest text, which gives two rows with Bob, the newest, on top.
        OtherDevice.post(server, bob.solvidorId, ann.solvidorId, text("Bob", "first"));
        OtherDevice.post(server, carol.solvidorId, ann.solvidorId, text("Carol", "hi"));
        OtherDevice.post(server, bob.solvidorId, ann.solvidorId, text("Bob", "latest"));
        // The sync runs before Main opens, so the messages list is built with these messages
        // already present.
        AppSession.getMessageManager().syncMessages();
        // The "tab" extra opens Main directly on the messages tab.
        Main main = screens.start(new Intent(context, Main.class).putExtra("tab", Main.TAB_MESSAGES)).waitFor(Main.class);
        ListView list = (ListView) main.findViewById(R.id.messages_list);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Bob latest", row(list, 0));
        assertEquals("Carol hi", row(list, 1));
        // Row 1 is Carol's conversation. The thread intent must carry her id in EXTRA_SOLVIDOR_ID.
        list.performItemClick(null, 1, 1);
        Intent thread = shadowOf(main).getNextStartedActivity();
        assertEquals(Messages2ThreadActivity.class.getName(), thread.getComponent().getClassName());
        assertEquals(carol.solvidorId, thread.getStringExtra("EXTRA_SOLVIDOR_ID"));
    }

    @Test
    public void aCallToAPhoneNumberIsNoAppUserInRecentsAndIsCalledBackAsAPhoneCall() throws Exception {
        CallFixture phone = new CallFixture();
        AppFixture.signIn(server, "ann@example.com", "Secret123", "+12125550101");
        // The finally block closes the call fixture even when an assertion fails.
        try {
            InCall inCall = phone.callOut(null, "+15550100", null, false);
            inCall.findViewById(R.id.in_call_btn_end).performClick();
            // The test waits until the tracker has no active call before Main is built for the
            // recents tab.
            phone.waitFor(() -> AppTracker.getInstance().activeCall == null);
            Main main = Robolectric.buildActivity(Main.class).setup().get();
            main.findViewById(R.id.main_tab_recents).performClick();
            ((ListView) main.findViewById(R.id.recents_list)).performItemClick(null, 0, 0);
            RecentsContactExpandedActivity recent = phone.next(RecentsContactExpandedActivity.class);
            AppFixture.waitFor(() -> recent.findViewById(R.id.contacts_expanded_content).getVisibility() == View.VISIBLE);

            ListView numbers = (ListView) recent.findViewById(R.id.contacts_expanded_numbers);
            // The recent entry lists the bare number as its first item, because no contact or app
            // account matches it.
            assertEquals("+15550100", numbers.getAdapter().getItem(0));
            CallFixture.userPauses();
            recent.findViewById(R.id.contacts_expanded_call).performClick();
            // callType is a static field on CallingIntermediate. OffNet shows the call back went
            // out as a phone call.
            assertEquals(CallRoute.OffNet, CallingIntermediate.callType);
        } finally {
            phone.close();
        }
    }

    @Test
    public void signOutFromTheUpgradeOverviewEndsOnTheSignUpOverview() throws Exception {
        AppFixture.signIn(server, "ann@example.com", "Secret123", "+12125550101");
        UpgradeOverviewActivity upgrade = screens.start(new Intent(context, UpgradeOverviewActivity.class)).waitFor(UpgradeOverviewActivity.class);
        // The sign-in text carries a ClickableSpan. Its first span is triggered by calling onClick
        // with the link view, and then the dialog's negative button is pressed.
        TextView link = (TextView) upgrade.findViewById(R.id.upgrade_signin_txt);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Screens.clickDialog(R.id.dialog_negative);

        screens.waitFor(OverviewWifoneActivity.class);
        // Signing out ends on the sign-up overview, and the account manager no longer reports a
        // registered account.
        assertFalse(AccountManager2.getInstance().isRegistered());
    }

    /** Main, signed in as Ann, once the device's Bob (an app user) and Carol are synced. */
    private ListView mainWithContacts() throws Exception {
        AppFixture.signIn(server, "ann@example.com", "Secret123", "+12125550101");
        // Bob's account is created after Ann signs in but before Main launches.
        server.accounts.create("bob@example.com", "Secret123", "+12125550102");
        Main main = screens.launch().waitFor(Main.class);
        // Bob's device number "(212) 555-0102" has to be matched to his account number
        // "+12125550102" before his row gets the app-user label.
        contacts.add("Carol", "212-555-0103", "Bob", "(212) 555-0102");
        ListView list = (ListView) main.findViewById(R.id.contacts_list);
        // The wait ends only when both rows exist and row 0 ends with the app-user label, so
        // callers get a list that has already been matched.
        AppFixture.waitFor(() -> list.getAdapter().getCount() == 2 && row(list, 0).endsWith(context.getString(R.string.contacts_app_user)));
        return list;
    }

    private static JsonObject text(String from, String body) {
        // Adds the sender name, which the messages list shows as the first line of a row, for
        // example "Bob" in "Bob latest".
        JsonObject message = OtherDevice.text(body);
        message.addProperty("fromDisplayName", from);
        return message;
    }

    private static String row(ListView list, int position) {
        // Renders the row fresh, with no view to reuse. The row layout must contain both
        // android.R.id.text1 and text2.
        View row = list.getAdapter().getView(position, null, list);
        // Joins the two lines with one space, so "Carol" and "hi" give "Carol hi".
        return ((TextView) row.findViewById(android.R.id.text1)).getText() + " " + ((TextView) row.findViewById(android.R.id.text2)).getText();
    }
}
