/*
 * Serves the contacts authority from a list of rows in memory, where each row's _ID is its
 * position plus one. Inserts assign ids, contact ids, lookup keys and phone defaults. query,
 * getType, update and delete then find a row by turning a data-row URI's id back into a list
 * index. A delete only changes the row's MIME type to "deleted", so no row ever leaves the list
 * and every id keeps pointing at the same row. Every method that works on rows, except phoneOf, is
 * synchronized.
 */
package com.solvidor.TimeToCall.Contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's contacts provider for the tests: data rows (a phone number, or an app action of
 * the app's MIME type) kept in memory. Each change notifies Contacts.CONTENT_URI, as the device does.
 */
public class DeviceContacts extends ContentProvider {

    /**
     * Rows are only appended and never removed, so index i always holds the row whose _ID is i +
     * 1.
     */
    private final List<ContentValues> rows = new ArrayList<>();

    public static DeviceContacts install() {
        // Registering under ContactsContract.AUTHORITY routes the app's ContentResolver calls for
        // contacts to this provider.
        return Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** A contact with one phone number each, added at once: name, number, name, number ... */
    public void add(String... namesAndNumbers) {
        // Integer division drops an unpaired trailing argument: five arguments give two contacts.
        ContentValues[] values = new ContentValues[namesAndNumbers.length / 2];
        for (int i = 0; i < values.length; i++) {
            values[i] = new ContentValues();
            values[i].put(Data.DISPLAY_NAME, namesAndNumbers[2 * i]);
            values[i].put(Phone.NUMBER, namesAndNumbers[2 * i + 1]);
        }
        // Going through the resolver's bulkInsert sends one change notification for the whole
        // batch, not one per contact.
        getContext().getContentResolver().bulkInsert(Data.CONTENT_URI, values);
    }

    /** The data row of a contact's first phone number. */
    public Uri phoneOf(String name) {
        // Rows are searched in insertion order and include rows marked deleted; a row with a null
        // name never matches, and null is returned when no name matches.
        for (ContentValues row : rows) {
            if (name.equals(row.getAsString(Data.DISPLAY_NAME))) return ContentUris.withAppendedId(Data.CONTENT_URI, row.getAsLong(Data._ID));
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized int bulkInsert(Uri uri, ContentValues[] values) {
        for (ContentValues value : values) {
            ContentValues row = new ContentValues(value);
            // Ids follow the list size, so successive rows get 1, 2, 3, and a fourth row gets 4.
            long id = rows.size() + 1;
            row.put(Data._ID, id);
            // Unless the caller supplies CONTACT_ID, each row becomes its own contact with a
            // contact id equal to its row id.
            if (!row.containsKey(Data.CONTACT_ID)) row.put(Data.CONTACT_ID, id);
            // The lookup key comes from the contact id, so contact 4 gets lookup4.
            row.put(Data.LOOKUP_KEY, "lookup" + row.getAsString(Data.CONTACT_ID));
            // Rows passed with their own MIME type keep it and are left out of phone queries.
            if (!row.containsKey(Data.MIMETYPE)) row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            // Type and visibility are set on every row, overwriting any values the caller passed.
            row.put(Phone.TYPE, Phone.TYPE_MOBILE);
            row.put(Phone.IN_VISIBLE_GROUP, 1);
            rows.add(row);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return values.length;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        bulkInsert(uri, new ContentValues[]{values});
        // The returned URI names the last row in the list, which is the row just added.
        return ContentUris.withAppendedId(Data.CONTENT_URI, rows.size());
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues row : rows) {
            // On Phone.CONTENT_URI every row of the phone MIME type matches, so rows marked
            // deleted drop out. Selection, arguments and sort order are ignored.
            boolean phones = uri.equals(Phone.CONTENT_URI) && Phone.CONTENT_ITEM_TYPE.equals(row.getAsString(Data.MIMETYPE));
            // A single data-row URI returns that row whatever its MIME type.
            if (phones || uri.equals(ContentUris.withAppendedId(Data.CONTENT_URI, row.getAsLong(Data._ID)))) {
                Object[] values = new Object[projection.length];
                // A projected column that the row lacks is returned as null.
                for (int i = 0; i < projection.length; i++) values[i] = row.get(projection[i]);
                cursor.addRow(values);
            }
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        // The id minus one is the list index; an id outside 1 to rows.size() throws.
        return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(Data.MIMETYPE);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // putAll merges in only the given columns and leaves the rest of the row as it was.
        rows.get((int) ContentUris.parseId(uri) - 1).putAll(values);
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        // Marking the row instead of removing it keeps later rows at their indexes, so their ids
        // still resolve.
        rows.get((int) ContentUris.parseId(uri) - 1).put(Data.MIMETYPE, "deleted");
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return 1;
    }
}
