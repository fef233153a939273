/*
 * Replaces an address-book contact with a locally stored one built from a name, an optional
 * company and labelled numbers, and returns the new contact's lookup key. Any contact still found
 * under the given key is deleted first. The new raw contact and its data rows then go in as one
 * batch, and two queries map that raw contact to its aggregated contact and that contact's key.
 * Every failure is logged and returned as null.
 */
package com.solvidor.TimeToCall.Contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.StringUtils;

import java.util.ArrayList;
import java.util.Set;

/**
 * Writes contacts of the app's own into the device's address book.
 */
public class ContactManager {

    private ContactManager() {
    }

    /**
     * Replaces the contact that lookupKey names (if it still exists) with one holding the given
     * name, company and labelled numbers. Returns the new contact's lookup key, or null when the
     * address book refused the write.
     */
    public static String createOrUpdateContact(Context context, String lookupKey, String name, String company, Set<ContactEntry2> numbers) {
        ContentResolver resolver = context.getContentResolver();
        try {
            // An empty or null key means there is nothing to replace, so the method only creates.
            if (!StringUtils.isEmpty(lookupKey)) {
                // lookupContact resolves the key to the current contact URI, or null when no
                // contact matches it any more. Deleting by CONTACT_ID then removes every raw
                // contact aggregated into that contact.
                Uri contactUri = ContactsContract.Contacts.lookupContact(resolver,
                        Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey));
                if (contactUri != null) {
                    resolver.delete(RawContacts.CONTENT_URI, RawContacts.CONTACT_ID + " = ?",
                            new String[]{String.valueOf(ContentUris.parseId(contactUri))});
                }
            }

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            // A null account type and name make this a local raw contact, tied to no sync account.
            // This insert must stay first in ops, because every later row refers to it by index 0.
            ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                    .withValue(RawContacts.ACCOUNT_TYPE, null)
                    .withValue(RawContacts.ACCOUNT_NAME, null)
                    .build());
            // The back reference fills RAW_CONTACT_ID with the id that operation 0 returns when
            // the batch runs.
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME, name)
                    .build());
            if (!StringUtils.isEmpty(company)) {
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE)
                        .withValue(Organization.COMPANY, company)
                        .build());
            }
            // Each number becomes a custom-typed phone row labelled with its header. An empty set
            // gives a contact that has only a name.
            for (ContactEntry2 entry : numbers) {
                ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, entry.number)
                        .withValue(Phone.TYPE, Phone.TYPE_CUSTOM)
                        .withValue(Phone.LABEL, entry.header)
                        .build());
            }
            // The results follow the order of ops, so results[0].uri is the new raw contact.
            ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, ops);

            // The raw contact's CONTACT_ID is the aggregate the provider placed it in. That
            // aggregate's LOOKUP_KEY is what callers later pass back as lookupKey.
            Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[]{RawContacts.CONTACT_ID},
                    RawContacts._ID + " = ?", new String[]{String.valueOf(ContentUris.parseId(results[0].uri))}, null);
            if (cursor == null) {
                return null;
            }
            try {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                Cursor contact = resolver.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts.LOOKUP_KEY},
                        ContactsContract.Contacts._ID + " = ?", new String[]{String.valueOf(cursor.getLong(0))}, null);
                if (contact == null) {
                    return null;
                }
                try {
                    return contact.moveToFirst() ? contact.getString(0) : null;
                } finally {
                    contact.close();
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            // This covers the checked batch exceptions as well as runtime errors such as a missing
            // contacts permission.
            Logger.getInstance().logException(LogCategory.CONTACTS, "ContactManager.createOrUpdateContact", e);
            return null;
        }
    }
}
