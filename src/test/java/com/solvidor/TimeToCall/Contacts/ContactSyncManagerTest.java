/*
 * Tests contact syncing under Robolectric against a StubServer that is started and signed in
 * before each test, with DeviceContacts installed as the device's contacts provider. Most tests
 * change contacts through the ContentResolver and then poll with AppFixture.waitFor for a visible
 * result of the sync: the get-contacts timestamp preference, the saved sync state file, a local
 * broadcast, or the contact list the server returns. The remaining tests call VNativeContacts,
 * ContactsObserver and UploadContactsRequest directly. The server is stopped after every test.
 */
package com.solvidor.TimeToCall.Contacts;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.content.LocalBroadcastManager;

import com.solvidor.TimeToCall.AppFixture;
import com.solvidor.TimeToCall.Contacts.implementation.ContactsObserver;
import com.solvidor.TimeToCall.Contacts.implementation.ContactsPreferences;
import com.solvidor.TimeToCall.Contacts.implementation.GetContactsRequest;
import com.solvidor.TimeToCall.Contacts.implementation.GetContactsResponseData;
import com.solvidor.TimeToCall.Contacts.implementation.UploadContactsRequest;
import com.solvidor.TimeToCall.Contacts.implementation.UploadContactsResponse;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.stub.AccountApi;
import com.solvidor.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private StubServer server;
    private AccountApi.Account ann;
    private DeviceContacts contacts;

    @Before
    public void signIn() throws Exception {
        server = AppFixture.startServer();
        ann = AppFixture.signIn(server, "ann@example.com", "Secret123", "+12125550101");
        // A new provider instance is installed for each test, so its rows start empty and the
        // first contact added gets row id 1 and lookup key lookup1.
        contacts = DeviceContacts.install();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void editingADeviceContactUploadsTheChange() throws Exception {
        // This account exists only on the server; it becomes a match once the device contact's
        // number is edited to this account's number.
        AccountApi.Account dave = server.accounts.create("dave@example.com", "Secret123", "+12125550109");
        contacts.add("Carol", "212-555-0103");
        // The receiver is registered only after the first sync has finished, so broadcasts sent by
        // that sync are not collected into updates.
        AppFixture.waitFor(() -> "1".equals(ContactsPreferences.get().getContactGetTimestamp()));
        List<Intent> updates = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter(ContactSyncManager.ACTION_CONTACTS_UPDATED));

        ContactsPreferences.get().setContactsObserverTimeStamp(0); // the last change was long ago
        ContentValues number = new ContentValues();
        number.put(Phone.NUMBER, "(212) 555-0109");
        // The new number is written in local format, while the server account holds it as
        // +12125550109, so the match relies on the sync formatting the number.
        context.getContentResolver().update(contacts.phoneOf("Carol"), number, null, null);

        // The condition reads only the latest broadcast, because earlier broadcasts in the list
        // may carry other counts.
        AppFixture.waitFor(() -> !updates.isEmpty() && updates.get(updates.size() - 1).getIntExtra(ContactSyncManager.EXTRA_NEW_CONTACTS_COUNT, 0) == 1);
        // The lookup uses the E.164 form, and the null first argument is passed as it stands.
        assertEquals(dave.solvidorId, ContactSyncManager.getInstance().findContact(null, "+12125550109").solvidorId);
        assertEquals("Carol", updates.get(updates.size() - 1).getStringExtra(ContactSyncManager.EXTRA_NEW_CONTACT_NAME));
    }

    /** What changed on the device while the app was not running is uploaded at its next start. */
    @Test
    public void nextStartUploadsOnlyWhatChanged() throws Exception {
        // The three contacts get row ids 1 to 3 and lookup keys lookup1 to lookup3.
        contacts.add("Bob", "212-555-0102", "Carol", "212-555-0103", "Erin", "212-555-0105");
        File state = new File(context.getFilesDir(), "contacts_sync_state.json");
        // Seeing lookup3 in the state file means the last of the three contacts has been recorded
        // before the manager is stopped.
        AppFixture.waitFor(() -> state.exists() && new String(Files.readAllBytes(state.toPath()), "UTF-8").contains("lookup3"));
        // Everything from here until the next start changes the contacts while the manager is not
        // running.
        ContactSyncManager.getInstance().stop();

        // DeviceContacts marks the row's MIME type as deleted, so phone queries stop returning
        // lookup1.
        context.getContentResolver().delete(contacts.phoneOf("Bob"), null, null);
        ContentValues number = new ContentValues();
        number.put(Phone.NUMBER, "212-555-0113");
        context.getContentResolver().update(contacts.phoneOf("Carol"), number, null, null);
        // The added contact becomes row 4 with lookup key lookup4.
        contacts.add("Frank", "212-555-0106");
        ContactSyncManager.start(context, AccountManager2.getInstance().getAccountData());

        // A timestamp of "2" marks the second completed get, the one made after the restart.
        AppFixture.waitFor(() -> "2".equals(ContactsPreferences.get().getContactGetTimestamp()));
        TreeSet<String> onServer = new TreeSet<>();
        GetContactsResponseData data = new GetContactsRequest(ann.phoneNumber, GetContactsRequest.ContactsRequestType.F,
                GetContactsRequest.ContactsSubType.A, null).execute().getResponseData();
        for (GetContactsResponseData.ContactList item : data.getContact_list()) {
            // Each server entry is keyed as group id, a space, then contact id, and the TreeSet
            // sorts the keys.
            onServer.add(item.getContact_grp_id() + " " + item.getContact_id());
        }
        // Trace: lookup1 is deleted and absent, lookup2 carries its edited number in E.164,
        // lookup3 is unchanged, and lookup4 is the contact added while the manager was stopped.
        assertEquals("[lookup2 +12125550113, lookup3 +12125550105, lookup4 +12125550106]", onServer.toString());
    }

    /** A contact with a number but no name is read with an empty name, beside the others. */
    @Test
    public void aNamelessContactIsReadWithAnEmptyName() {
        // Passing null puts a null DISPLAY_NAME in the first row.
        contacts.add(null, "212-555-0104", "Bob", "212-555-0102");
        TreeSet<String> names = new TreeSet<>();
        for (Contact2 contact : VNativeContacts.getInstance().readContacts(context)) names.add(contact.getName());
        // The TreeSet sorts the empty name before "Bob", which gives "[, Bob]".
        assertEquals("[, Bob]", names.toString());
    }

    /** A change soon after the last one waits for the delay; the next burst is handled the same way. */
    @Test
    public void eachBurstOfChangesIsHandledAfterTheDelay() {
        // The handler runs on the main looper, so any delayed handling happens only when the test
        // idles that looper.
        ContactsObserver observer = new ContactsObserver(new Handler(Looper.getMainLooper()));
        for (int burst = 0; burst < 2; burst++) {
            // Setting the timestamp to now makes each change count as one that follows the last
            // change soon after.
            ContactsPreferences.get().setContactsObserverTimeStamp(System.currentTimeMillis());
            observer.onChange(false);
            assertTrue(observer.mIsHandlingContactsObserver);
            // Idling 60 seconds runs the delayed handling, which clears the flag; the second pass
            // shows the flag can be set again after that.
            ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
            assertFalse(observer.mIsHandlingContactsObserver);
        }
    }

    @Test
    public void unreadableUploadReplyFailsTheUpload() {
        // The reply has status 200 but an HTML body, so only the body can make the upload fail.
        server.handle("/3/uploadcontacts/" + ann.accountId, request -> new StubServer.Reply(200, "text/html", "<html>busy</html>".getBytes()));
        UploadContactsResponse response = new UploadContactsRequest(ann.solvidorId, "device", ann.phoneNumber, null, null, true,
                Collections.<ContactEntry>emptyList(), Collections.<ContactEntry>emptyList()).execute();
        // The response code is Invalid_Response even though the HTTP status was 200, and no
        // response data is parsed.
        assertEquals(HttpResponseCode.Invalid_Response, response.getResponseCode());
        assertNull(response.getResponseData());
    }
}
