/*
 * Reads the device address book through the ContactsContract phone-data table and groups its rows
 * into Contact2 objects, one per contact id plus lookup key pair. getInstance creates a single
 * real instance on first use, unless setMock has installed another ContactsProvider, which then
 * takes priority and is returned to every caller. Observer registration and removal are passed
 * straight to the ContentResolver for the contacts URI.
 */
package com.solvidor.TimeToCall.Contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.StringUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class VNativeContacts implements ContactsProvider {

    /**
     * While non-null, getInstance returns this instead of the real instance; setMock(null)
     * restores the real one.
     */
    private static ContactsProvider mMock = null;
    private static ContactsProvider mInstance = null;
    public static ContactsProvider getInstance() {
        if(mMock != null){
            return mMock;
        }
        if (mInstance == null) {
            mInstance = new VNativeContacts();
        }
        return mInstance;
    }

    public static void setMock(ContactsProvider mock){
        mMock = mock;
    }


    /**
     * CTOR
     */
    private VNativeContacts() {
    }

    /**
     * This method informs the system that it should alert the observers whenever the list of contacts is changed.
     *
     */
    @Override
    public void registerContentObserver(Context ctx, boolean notifyForDescendants, ContentObserver contentObserver) {
        // Watches ContactsContract.Contacts.CONTENT_URI; with notifyForDescendants true, changes
        // under that URI's sub-paths also reach the observer.
        ctx.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, notifyForDescendants, contentObserver);

    }

    @Override
    public void unregisterContentObserver(Context ctx, ContentObserver contentObserver) {
        ctx.getContentResolver().unregisterContentObserver(contentObserver);
    }


    /**
     * Fetch contact details
     */
    @Override
    public Collection<Contact2> readContacts(Context context) {
        Map<String, Contact2> contacts = new HashMap<>();

        // Read phone contacts
        ContentResolver contentResolver = context.getContentResolver();
        // Each column here is looked up by name below; dropping one would make getColumnIndex
        // return -1 for it.
        String[] numQueryFields = new String[]{
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,         // Contact ID
                ContactsContract.Contacts.DISPLAY_NAME,                    // Name
                ContactsContract.CommonDataKinds.Phone.NUMBER,             // Number
                ContactsContract.CommonDataKinds.Phone.TYPE,               // Type - e.g., home, mobile etc.
                ContactsContract.CommonDataKinds.Phone.LABEL,              // Label
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,         // Lookup key
                ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP    // Visible group
        };

        // Sorting by contact id and lookup key keeps a contact's rows together, though grouping is
        // done through the map key and does not rely on this order.
        String sortOrder = String.format(" %1$s, %2$s, %3$s, %4$s",
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER);

        Resources resources = context.getResources();
        Logger.getInstance().debug("VNativeContacts.readContacts: Querying Raw Contacts");
        Cursor contactsCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                numQueryFields, null, null, sortOrder);
        Logger.getInstance().debug("VNativeContacts.readContacts: Raw Contacts queried");

        // query may return null, in which case an empty collection is returned.
        if(contactsCursor != null){
            Logger.getInstance().dumpCursor("VNativeContacts.readContacts: contacts_dump", contactsCursor);
            String countMsg = String.format("VNativeContacts.readContacts: Have %1$s phone contacts", contactsCursor.getCount());
            Logger.getInstance().debug(countMsg);
            // The finally block closes the cursor even if reading a row throws; an empty cursor
            // makes moveToFirst false and nothing is added.
            try {
            if (contactsCursor.moveToFirst()) {
                int nameColumn = contactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                int phoneColumn = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                int phoneTypeColumn = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
                int phoneLabelColumn = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL);
                int phoneIdColumn = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                int phoneLookupColumn = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
                int phoneVisibleColumn = contactsCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.IN_VISIBLE_GROUP);
                do {
                    String number = contactsCursor.getString(phoneColumn);
                    // Rows whose number StringUtils.isEmpty reports as empty are skipped entirely.
                    if (!StringUtils.isEmpty(number)) {

                        // Keeps only the text before the first comma, e.g. "5551234,22" becomes
                        // "5551234".
                        if (number.contains(",")) {
                            // cut the number to the part before the comma
                            int indexOfComma = number.indexOf(",");
                            number = number.substring(0, indexOfComma);


                        }

                        String name = contactsCursor.getString(nameColumn);
                        // A null name becomes "", any other name is trimmed.
                        name = (name == null) ? "" : name.trim();
                        if (StringUtils.isEmpty(name)) {
                            name = "";
                        }
                        // getTypeLabel gives the localized name for a standard type and the row's
                        // LABEL text when the type is custom.
                        String numberType = ContactsContract.CommonDataKinds.Phone.getTypeLabel(resources,
                                contactsCursor.getInt(phoneTypeColumn),
                                contactsCursor.getString(phoneLabelColumn)).toString();
                        String lookUpKey = contactsCursor.getString(phoneLookupColumn);
                        int visibilityColumnData = contactsCursor.getInt(phoneVisibleColumn);
                        String contact_id = contactsCursor.getString(phoneIdColumn);
                        // Plain concatenation, e.g. id "42" and lookup key "abc" give "42abc";
                        // rows with the same pair join one contact, while the Contact2 itself gets
                        // only the lookup key.
                        String key = contact_id + lookUpKey;
                        Contact2 contact = contacts.get(key);
                        if (contact == null) {
                            // The name is taken from the first row seen for this contact; later
                            // rows only add numbers.
                            contact = new Contact2(name, lookUpKey);

                            ContactNumber2 contactNumber = new ContactNumber2(number, numberType);
                            contact.addNumber(contactNumber);

                            contacts.put(key, contact);

                        } else {
                            ContactNumber2 contactNumber = new ContactNumber2(number, numberType);
                            contact.addNumber(contactNumber);

                        }
                        // Each row overwrites visibility, so the last row read for a contact
                        // decides it; IN_VISIBLE_GROUP 0 marks it hidden.
                        if (visibilityColumnData == 0)
                            contact.setVisible(false);
                        else
                            contact.setVisible(true);
                    }

                } while (contactsCursor.moveToNext());
            }
            } finally {
                contactsCursor.close();
            }
        }

        return contacts.values();
    }

}
