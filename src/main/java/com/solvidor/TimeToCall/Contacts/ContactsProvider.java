package com.solvidor.TimeToCall.Contacts;

import android.content.Context;
import android.database.ContentObserver;

import java.util.Collection;

/**
 * Source of the device contacts: VNativeContacts reads the device's contacts provider,
 * VMockNativeContacts simulates one.
 */
public interface ContactsProvider {

    Collection<Contact2> readContacts(Context context);

    void registerContentObserver(Context ctx, boolean notifyForDescendants, ContentObserver contentObserver);

    void unregisterContentObserver(Context ctx, ContentObserver contentObserver);
}
