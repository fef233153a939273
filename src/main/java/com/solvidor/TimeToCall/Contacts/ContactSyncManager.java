/*
 * Keeps the app's contact list in step with the device and the server. Syncs run on a private
 * HandlerThread. readDeviceContacts diffs a fresh device read against the contacts last uploaded
 * and fills the pending lists. uploadContactUpdates sends those lists and then fetchAppUsers asks
 * which numbers belong to app users. saveSyncState writes both maps to a JSON file that the
 * constructor reads back. After each step that changes state, the screens' list is rebuilt into
 * the volatile entries field, and lookups read it without locking. Other state is guarded by this
 * object's monitor, and network calls run outside it.
 */
package com.solvidor.TimeToCall.Contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.solvidor.TimeToCall.Contacts.implementation.ContactsObserver;
import com.solvidor.TimeToCall.Contacts.implementation.ContactsPreferences;
import com.solvidor.TimeToCall.Contacts.implementation.GetContactsRequest;
import com.solvidor.TimeToCall.Contacts.implementation.GetContactsResponse;
import com.solvidor.TimeToCall.Contacts.implementation.GetContactsResponseData;
import com.solvidor.TimeToCall.Contacts.implementation.UploadContactsRequest;
import com.solvidor.TimeToCall.Contacts.implementation.UploadContactsResponse;
import com.solvidor.account.AccountManager2;
import com.solvidor.api.account.IAccountData;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.HttpResponseCode;
import com.solvidor.infrastructure.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's view of the device contacts. It reads them through VNativeContacts, uploads what
 * changed since the last upload, asks the server which of their numbers belong to app users, and
 * tells the screens through the local broadcast ACTION_CONTACTS_UPDATED. What was uploaded and
 * who is an app user is kept in a file between runs.
 */
public class ContactSyncManager {

    /**
     * Sent through LocalBroadcastManager, so only receivers in this process get it.
     */
    public static final String ACTION_CONTACTS_UPDATED = "com.solvidor.TimeToCall.ACTION_CONTACTS_UPDATED";
    /**
     * Extras of ACTION_CONTACTS_UPDATED: how many contacts became app users in this sync (0 when
     * only the device contacts changed), and the name of one of them.
     */
    public static final String EXTRA_NEW_CONTACTS_COUNT = "EXTRA_NEW_CONTACTS_COUNT";
    public static final String EXTRA_NEW_CONTACT_NAME = "EXTRA_NEW_CONTACT_NAME";

    /**
     * Lives in the app's private files directory. saveSyncState defines its JSON layout.
     */
    private static final String STATE_FILE = "contacts_sync_state.json";
    /**
     * Replaced by each static start call and guarded by the class monitor.
     */
    private static ContactSyncManager instance;

    private final Context context;
    private final IAccountData accountData;
    /**
     * thread, handler and observer are created together in start() and cleared together in stop(),
     * so handler is null while the manager is stopped.
     */
    private HandlerThread thread;
    private Handler handler;
    private ContactsObserver observer;

    /** Contact key -> the contact as last uploaded (numbers in E.164). */
    private final Map<String, ContactEntry> uploaded = new HashMap<String, ContactEntry>();
    /** E.164 number -> {Solvidor id, "Y" for a VDV number}. */
    private final Map<String, String[]> appUsers = new HashMap<String, String[]>();
    /** Last read of the device, null until one succeeded. */
    private Collection<Contact2> deviceContacts;
    /**
     * The contacts to send as adds and as deletes on the next upload. Each device read rebuilds
     * them from scratch, and a successful upload trims them.
     */
    private final List<ContactEntry> pendingAdds = new ArrayList<ContactEntry>();
    private final List<ContactEntry> pendingDeletes = new ArrayList<ContactEntry>();
    /**
     * Always replaced whole and never changed in place, so readers can iterate a snapshot without
     * the lock. It stays empty until the first successful device read.
     */
    private volatile List<ContactEntry> entries = Collections.emptyList();

    private ContactSyncManager(Context context, IAccountData accountData) {
        this.context = context;
        this.accountData = accountData;
        // Preferences are initialised before any sync step reads the full-sync flag or the
        // timestamps.
        ContactsPreferences.get().init(context);
        // Runs before start(), so the first diff compares against what earlier runs uploaded.
        loadSyncState();
    }

    /**
     * Starts syncing the contacts of the given account (null: read the device only). A manager
     * started before is stopped first.
     */
    public static synchronized void start(Context context, IAccountData accountData) {
        // The old manager unregisters its observer and ends its thread before the new one is made.
        if (instance != null) {
            instance.stop();
        }
        instance = new ContactSyncManager(context.getApplicationContext(), accountData);
        instance.start();
    }

    /**
     * Null until start(Context, IAccountData) ran.
     */
    public static synchronized ContactSyncManager getInstance() {
        return instance;
    }

    /**
     * Watches the device contacts and syncs them once now, on a thread of its own.
     */
    public synchronized void start() {
        // The thread and observer are made only once. A repeated call just posts one more sync to
        // the existing thread.
        if (thread == null) {
            thread = new HandlerThread("ContactSync");
            thread.start();
            handler = new Handler(thread.getLooper());
            observer = new ContactsObserver(handler);
            // Registered for descendant URIs too, with callbacks on the sync thread's handler.
            VNativeContacts.getInstance().registerContentObserver(context, true, observer);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The order matters: the upload needs the deviceContacts and pending lists this
                // read produces, and the state is saved only after the upload has updated the
                // uploaded map.
                readDeviceContacts();
                uploadContactUpdates();
                saveSyncState();
            }
        });
    }

    public synchronized void stop() {
        if (thread != null) {
            VNativeContacts.getInstance().unregisterContentObserver(context, observer);
            // quit() drops any syncs still queued. A later start() creates a new thread and
            // observer.
            thread.quit();
            thread = null;
            handler = null;
            observer = null;
        }
    }

    public boolean isObserverThrottleEnabled() {
        return ContactsPreferences.get().allowContactsUpdateThrottle();
    }

    /**
     * Reads the device contacts and works out what to upload: contacts that are new or changed
     * since their last upload, and uploaded contacts that changed or are gone.
     */
    public void readDeviceContacts() {
        Collection<Contact2> read;
        try {
            // Copied so that the collection kept in deviceContacts belongs to this manager.
            read = new ArrayList<Contact2>(VNativeContacts.getInstance().readContacts(context));
        } catch (SecurityException e) {
            // Without contacts permission the read is dropped: earlier state, pending lists and
            // entries stay as they were, and no broadcast is sent.
            Logger.getInstance().logException(LogCategory.CONTACTS, "ContactSyncManager.readDeviceContacts", e);
            return;
        }
        // Built outside the lock. Numbers are converted to E.164 and stored in number, with e164
        // left null. This is the same shape loadSyncState restores, so sameContent compares like
        // with like.
        Map<String, ContactEntry> current = new HashMap<String, ContactEntry>();
        for (Contact2 contact : read) {
            ContactEntry entry = new ContactEntry(contact.getName(), contact.getKey());
            for (ContactNumber2 number : contact.getNumbers()) {
                entry.addNumber(new ContactNumber(PhoneFormatHelper.getInstance().toE164(number.getNumber()), number.getType(), null));
            }
            // Keyed by lookup key, so a later contact with the same key replaces an earlier one.
            current.put(contact.getKey(), entry);
        }

        synchronized (this) {
            deviceContacts = read;
            pendingAdds.clear();
            pendingDeletes.clear();
            // Until a full sync has been confirmed, every contact is queued as an add and none as
            // a delete, because the server receives the whole list.
            boolean fullSync = !ContactsPreferences.get().isFullSyncCompleted();
            for (ContactEntry entry : current.values()) {
                ContactEntry old = uploaded.get(entry.getContactId());
                // Example: uploaded holds A and B, and the device now has A with a changed label
                // plus a new C. The adds are the new A and C, and the deletes are the old A and B.
                // A changed contact is therefore sent as its old version deleted plus its new
                // version added.
                if (fullSync || old == null || !sameContent(old, entry)) {
                    pendingAdds.add(entry);
                    if (old != null && !fullSync) {
                        pendingDeletes.add(old);
                    }
                }
            }
            if (!fullSync) {
                for (ContactEntry old : uploaded.values()) {
                    // Uploaded contacts that are missing from this read are queued as deletes.
                    if (!current.containsKey(old.getContactId())) {
                        pendingDeletes.add(old);
                    }
                }
            }
            rebuildEntries();
        }
        Logger.getInstance().log(LogCategory.CONTACTS, "ContactSyncManager.readDeviceContacts: %d contacts, %d to add, %d to delete",
                current.size(), pendingAdds.size(), pendingDeletes.size());
        // A count of 0 tells receivers that only the device contacts changed.
        notifyUpdated(0, null);
    }

    /**
     * Uploads the pending changes (all contacts on the first sync), then asks the server which
     * numbers are app users'. Does nothing without an account or before the device was read.
     */
    public void uploadContactUpdates() {
        List<ContactEntry> adds;
        List<ContactEntry> deletes;
        boolean fullSync;
        synchronized (this) {
            // Without an account, or before any successful read, nothing is uploaded and no app
            // users are fetched.
            if (accountData == null || deviceContacts == null) {
                return;
            }
            // The lists are copied under the lock so the network call can run without it while a
            // new read refills them.
            adds = new ArrayList<ContactEntry>(pendingAdds);
            deletes = new ArrayList<ContactEntry>(pendingDeletes);
            fullSync = !ContactsPreferences.get().isFullSyncCompleted();
        }

        // The first sync uploads even when the device has no contacts. Later syncs upload only
        // when something changed.
        if (fullSync || !adds.isEmpty() || !deletes.isEmpty()) {
            UploadContactsResponse response = new UploadContactsRequest(AccountManager2.getInstance().getSolvidorId(),
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID),
                    accountData.getPhoneNumber(), AccountManager2.getInstance().getWifoneNumber(),
                    accountData.getSecondaryEmail(), fullSync, deletes, adds).execute();
            // On failure the method returns before fetching app users. The pending lists remain
            // and go out with the next sync.
            if (response.getResponseCode() != HttpResponseCode.OK_200 || response.getResponseData() == null) {
                Logger.getInstance().log(LogCategory.CONTACTS, "ContactSyncManager.uploadContactUpdates: upload failed - %s", response.getResponseCode());
                return;
            }
            ContactsPreferences.get().setContactUpdateTimestamp(response.getResponseData().getDevice_update_stamp());
            synchronized (this) {
                // A confirmed full sync replaces whatever uploaded held. From then on, syncs send
                // only changes.
                if (fullSync) {
                    uploaded.clear();
                    ContactsPreferences.get().setFullSyncCompleted(true);
                }
                for (ContactEntry entry : deletes) {
                    // An entry is removed only if the map still holds that very object, so an
                    // entry stored under the same key after the lists were copied is kept.
                    if (uploaded.get(entry.getContactId()) == entry) {
                        uploaded.remove(entry.getContactId());
                    }
                }
                // Deletes are applied before adds, so a changed contact ends with its new version
                // stored.
                for (ContactEntry entry : adds) {
                    uploaded.put(entry.getContactId(), entry);
                }
                // ContactEntry shows no equals of its own, so this removes these exact objects.
                // Lists that a read rebuilt during the upload hold new objects, and those stay
                // pending.
                pendingAdds.removeAll(adds);
                pendingDeletes.removeAll(deletes);
            }
        }
        // Reached after a successful upload, or when there was nothing to upload.
        fetchAppUsers();
    }

    /**
     * Asks the server which of the uploaded numbers belong to app users. Numbers that became app
     * users since the last answer are counted and announced (not on the first answer).
     */
    private void fetchAppUsers() {
        // The previous stamp goes with the request, and an empty one marks the first answer.
        String lastStamp = ContactsPreferences.get().getContactGetTimestamp();
        GetContactsResponse response = new GetContactsRequest(accountData.getPhoneNumber(),
                GetContactsRequest.ContactsRequestType.F, GetContactsRequest.ContactsSubType.O, lastStamp).execute();
        GetContactsResponseData data = response.getResponseData();
        if (response.getResponseCode() != HttpResponseCode.OK_200 || data == null) {
            Logger.getInstance().log(LogCategory.CONTACTS, "ContactSyncManager.fetchAppUsers: failed - %s", response.getResponseCode());
            return;
        }
        // Keyed by the response's contact id, which is matched below against each number's E.164
        // form. Items without a Solvidor id are skipped.
        Map<String, String[]> users = new HashMap<String, String[]>();
        if (data.getContact_list() != null) {
            for (GetContactsResponseData.ContactList item : data.getContact_list()) {
                if (!StringUtils.isEmpty(item.getSolvidor_id())) {
                    users.put(item.getContact_id(), new String[]{item.getSolvidor_id(), item.getVdv_ind()});
                }
            }
        }

        int newCount = 0;
        String newName = null;
        synchronized (this) {
            // This counts contacts, not numbers: the break stops at a contact's first number that
            // is an app user now but was not in the previous map. Example: a contact with two such
            // numbers plus another contact with one gives a count of 2.
            for (ContactEntry entry : entries) {
                for (ContactNumber number : entry.numbers) {
                    if (users.containsKey(number.e164) && !appUsers.containsKey(number.e164)) {
                        newCount++;
                        newName = entry.displayName;
                        break;
                    }
                }
            }
            // The answer replaces the previous map whole, and rebuildEntries then marks numbers
            // with their new app users.
            appUsers.clear();
            appUsers.putAll(users);
            rebuildEntries();
        }
        ContactsPreferences.get().setContactGetTimestamp(data.getDevice_update_stamp());
        // The first answer reports every existing app user, so none of them is announced as new.
        if (StringUtils.isEmpty(lastStamp)) {
            newCount = 0;
        }
        if (newCount > 0) {
            ContactsPreferences.get().setNewContactsCount(ContactsPreferences.get().getNewContactsCount() + newCount);
        }
        // A name is sent only when exactly one contact is new. With several, newName holds the
        // last one found and is dropped.
        notifyUpdated(newCount, newCount == 1 ? newName : null);
    }

    /**
     * Writes what was uploaded and who is an app user, for the next run.
     */
    public synchronized void saveSyncState() {
        try {
            // Layout: {"uploaded": {key: {"name": n, "numbers": [[number, label], ...]}}, "users":
            // {e164: [id, vdv]}}.
            JSONObject contacts = new JSONObject();
            for (ContactEntry entry : uploaded.values()) {
                JSONArray numbers = new JSONArray();
                for (ContactNumber number : entry.numbers) {
                    numbers.put(new JSONArray().put(number.number).put(number.label));
                }
                contacts.put(entry.getContactId(), new JSONObject().put("name", entry.name).put("numbers", numbers));
            }
            JSONObject users = new JSONObject();
            for (Map.Entry<String, String[]> user : appUsers.entrySet()) {
                users.put(user.getKey(), new JSONArray().put(user.getValue()[0]).put(user.getValue()[1]));
            }
            // Each save overwrites the whole file.
            FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), STATE_FILE));
            try {
                out.write(new JSONObject().put("uploaded", contacts).put("users", users).toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
            // The flag is set only once a device read has succeeded in this run.
            if (deviceContacts != null) {
                ContactsPreferences.get().setFirstLocalContactSyncCompleted(true);
            }
        } catch (JSONException | IOException e) {
            Logger.getInstance().logException(LogCategory.CONTACTS, "ContactSyncManager.saveSyncState", e);
        }
    }

    private synchronized void loadSyncState() {
        File file = new File(context.getFilesDir(), STATE_FILE);
        if (!file.exists()) {
            return;
        }
        try {
            // The whole file is read into one buffer sized from its length.
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = 0;
                while (read < bytes.length) {
                    read += in.read(bytes, read, bytes.length - read);
                }
            } finally {
                in.close();
            }
            JSONObject state = new JSONObject(new String(bytes, "UTF-8"));
            JSONObject contacts = state.getJSONObject("uploaded");
            for (java.util.Iterator<String> keys = contacts.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONObject contact = contacts.getJSONObject(key);
                ContactEntry entry = new ContactEntry(contact.getString("name"), key);
                JSONArray numbers = contact.getJSONArray("numbers");
                for (int i = 0; i < numbers.length(); i++) {
                    // Restored numbers keep the stored E.164 text in number and a null e164,
                    // matching how readDeviceContacts builds its entries. optString lets a missing
                    // label through.
                    entry.addNumber(new ContactNumber(numbers.getJSONArray(i).getString(0), numbers.getJSONArray(i).optString(1), null));
                }
                uploaded.put(key, entry);
            }
            JSONObject users = state.getJSONObject("users");
            for (java.util.Iterator<String> keys = users.keys(); keys.hasNext(); ) {
                String e164 = keys.next();
                appUsers.put(e164, new String[]{users.getJSONArray(e164).getString(0), users.getJSONArray(e164).optString(1)});
            }
        } catch (JSONException | IOException e) {
            // The error is logged, and entries loaded before it stay in the maps.
            Logger.getInstance().logException(LogCategory.CONTACTS, "ContactSyncManager.loadSyncState", e);
        }
    }

    /**
     * The visible device contacts sorted by name, each number marked with its app user.
     */
    private void rebuildEntries() {
        // Before the first successful read, entries keeps its previous value.
        if (deviceContacts == null) {
            return;
        }
        List<ContactEntry> list = new ArrayList<ContactEntry>();
        for (Contact2 contact : deviceContacts) {
            // Hidden contacts are left out of the lists but still take part in the upload diff.
            if (!contact.isVisible()) {
                continue;
            }
            ContactEntry entry = new ContactEntry(contact.getName(), contact.getKey());
            for (ContactNumber2 number2 : contact.getNumbers()) {
                // Here number keeps the device notation and e164 holds the converted form, which
                // is what the app-user map and lookups match against.
                ContactNumber number = new ContactNumber(number2.getNumber(), number2.getType(),
                        PhoneFormatHelper.getInstance().toE164(number2.getNumber()));
                String[] user = appUsers.get(number.e164);
                if (user != null) {
                    number.solvidorId = user[0];
                    // A vdv flag of "Y" gives type 1, which findContact reports as isVdv.
                    number.type = "Y".equals(user[1]) ? 1 : 0;
                }
                entry.addNumber(number);
            }
            list.add(entry);
        }
        Collections.sort(list, new Comparator<ContactEntry>() {
            @Override
            public int compare(ContactEntry a, ContactEntry b) {
                return a.displayName.compareToIgnoreCase(b.displayName);
            }
        });
        // Published as an unmodifiable list through the volatile field, so a reader sees either
        // the whole old list or the whole new one.
        entries = Collections.unmodifiableList(list);
    }

    private static boolean sameContent(ContactEntry a, ContactEntry b) {
        // Two contacts are equal when their names match and they hold the same number-label pairs
        // in any order. Example: [+1 Mobile, +2 Home] equals [+2 Home, +1 Mobile] but not [+1
        // Home, +2 Home].
        if (!StringUtils.areEqual(a.name, b.name) || a.numbers.size() != b.numbers.size()) {
            return false;
        }
        Set<String> numbers = new HashSet<String>();
        for (ContactNumber number : a.numbers) {
            // The newline joins number and label into one set key.
            numbers.add(number.number + "\n" + number.label);
        }
        for (ContactNumber number : b.numbers) {
            if (!numbers.contains(number.number + "\n" + number.label)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sent from whichever thread runs the step. LocalBroadcastManager calls the receivers on the
     * main thread.
     */
    private void notifyUpdated(int newContactsCount, String newContactName) {
        Intent intent = new Intent(ACTION_CONTACTS_UPDATED);
        intent.putExtra(EXTRA_NEW_CONTACTS_COUNT, newContactsCount);
        intent.putExtra(EXTRA_NEW_CONTACT_NAME, newContactName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    // ==============================================================================================
    //  Lookups
    // ==============================================================================================

    /**
     * The contacts the screens list: all visible ones, or only app users.
     */
    public List<ContactEntry> getContacts(ContactScope scope) {
        // Read once, so the filter works on a single snapshot.
        List<ContactEntry> all = entries;
        // All, or a null scope, returns the shared unmodifiable list. Onnet returns a new list of
        // the contacts that have at least one app-user number.
        if (scope != ContactScope.Onnet) {
            return all;
        }
        List<ContactEntry> onnet = new ArrayList<ContactEntry>();
        for (ContactEntry entry : all) {
            if (entry.isOnNet()) {
                onnet.add(entry);
            }
        }
        return onnet;
    }

    /**
     * The contact with this lookup key, null when there is none.
     */
    public ContactEntry getContact(String lookupKey) {
        // A linear scan in name order.
        for (ContactEntry entry : entries) {
            if (StringUtils.areEqual(entry.lookupId, lookupKey)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * Both accessors return this manager itself.
     */
    public ContactSyncManager getDataStore() {
        return this;
    }

    public ContactSyncManager getContactStore() {
        return this;
    }

    /**
     * Number matching is on.
     */
    public Contact findContact(String solvidorId, String phoneNumber) {
        return findContact(solvidorId, phoneNumber, true);
    }

    public Contact lookupContact(String solvidorId, String phoneNumber, boolean matchNumber) {
        return findContact(solvidorId, phoneNumber, matchNumber);
    }

    /**
     * The contact one of whose numbers belongs to the app user solvidorId, or (with matchNumber)
     * is phoneNumber in any notation. Null when no contact matches.
     */
    public Contact findContact(String solvidorId, String phoneNumber, boolean matchNumber) {
        // The number is converted to E.164 once, and only when number matching is on and a number
        // is given. With matchNumber false, only the id can match.
        String e164 = matchNumber && !StringUtils.isEmpty(phoneNumber) ? PhoneFormatHelper.getInstance().toE164(phoneNumber) : null;
        for (ContactEntry entry : entries) {
            for (ContactNumber number : entry.numbers) {
                if ((!StringUtils.isEmpty(solvidorId) && solvidorId.equals(number.solvidorId))
                        || (e164 != null && e164.equals(number.e164))) {
                    // A new Contact is built from the first match in name order. Its phoneNumber
                    // is the E.164 form unless that is empty, in which case the device notation is
                    // used.
                    return new Contact(entry.displayName, StringUtils.isEmpty(number.e164) ? number.number : number.e164,
                            number.solvidorId, entry.lookupId, number.isOnNet(), number.type == 1);
                }
            }
        }
        return null;
    }

    /**
     * The contact name for an app user's id or a number; for an unknown one the id itself when
     * useIdWhenUnknown, "" otherwise.
     */
    public String getDisplayName(String solvidorIdOrNumber, boolean useIdWhenUnknown) {
        // One string serves as both id and number, so either kind of caller identity finds its
        // contact.
        Contact contact = findContact(solvidorIdOrNumber, solvidorIdOrNumber, true);
        if (contact != null && !StringUtils.isEmpty(contact.displayName)) {
            return contact.displayName;
        }
        return useIdWhenUnknown && solvidorIdOrNumber != null ? solvidorIdOrNumber : "";
    }

    /**
     * The photo of a device contact, by its lookup key or contact URI; null when it has none.
     */
    public InputStream openPhotoStream(String photo, boolean preferHighres) {
        if (StringUtils.isEmpty(photo)) {
            return null;
        }
        try {
            // A value starting with "content:" is treated as a contact URI, as in
            // Contact.photoUri. Anything else is treated as a lookup key, as in Contact.photoId.
            Uri uri = photo.startsWith("content:") ? Uri.parse(photo)
                    : Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, photo);
            // Null when the contact no longer exists.
            Uri contactUri = ContactsContract.Contacts.lookupContact(context.getContentResolver(), uri);
            return contactUri == null ? null
                    : ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri, preferHighres);
        } catch (RuntimeException e) {
            // Runtime errors, such as a missing permission, are logged and treated as no photo.
            Logger.getInstance().logException(LogCategory.CONTACTS, "ContactSyncManager.openPhotoStream", e);
            return null;
        }
    }
}
