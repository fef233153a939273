/*
 * Process-wide singleton over the default SharedPreferences. It stores contact sync flags, server
 * update and get timestamps, a new-contacts counter, the observer throttle switch and the last
 * observer change time. init(Context) must run before any getter or setter, since each of them
 * reads mPreferences, which stays null until then. Writes use apply(), so the in-memory value
 * changes at once while the disk write happens asynchronously.
 */
package com.solvidor.TimeToCall.Contacts.implementation;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.StringUtils;

/**
 * Preference holder
 */
public class ContactsPreferences {

    private static ContactsPreferences mInstance = null;
    /**
     * These strings are the stored key names; changing one makes previously saved values
     * unreachable.
     */
    private static final String PREFKEY_SYNC_CONTACTS = "PREFKEY_SYNC_CONTACTS";
    private static final String PREFKEY_FULL_SYNC_COMPLETED = "PREFKEY_FULL_SYNC_COMPLETED";
    private static final String PREFKEY_FIRST_CONTACT_SYNC_COMPLETED = "PREFKEY_FIRST_CONTACT_SYNC_COMPLETED";

    /**
     * These short names share the app's default preferences file with any other keys written
     * there, so they must not clash with them.
     */
    private static final String PREFKEY_CONTACTS_UPDATE_TIMESTAMP = "update_timestamp";
    private static final String PREFKEY_CONTACTS_GET_TIMESTAMP = "get_timestamp";
    private static final String PREFKEY_CONTACTS_NEW_CONTACTS_COUNT = "newContacts";

    private final static String PREFKEY_ALLOW_ONTACTS_OBSERVER_THROTTLE = "PREFKEY_ALLOW_ONTACTS_OBSERVER_THROTTLE";

    private final static String PREFKEY_CONTACTS_OBSERVER_TIME_STAMP = "PREFKEY_CONTACTS_OBSERVER_TIME_STAMP";
    public static final int DEFAULT_NEW_CONTACTS_COUNT = 0;

    private Context mContext;
    private SharedPreferences mPreferences;

    /**
     * CTOR
     */
    private ContactsPreferences() {

    }

    public static ContactsPreferences get() {
        if (mInstance == null) {
            mInstance = new ContactsPreferences();
        }
        return mInstance;
    }

    public void init(Context ctx) {
        this.mContext = ctx;
        // Calling init again swaps in the new context and preferences; the singleton keeps the
        // context for as long as it lives.
        this.mPreferences = PreferenceManager.getDefaultSharedPreferences(this.mContext);
    }

    public boolean isSyncContacts() {
        return this.mPreferences.getBoolean(PREFKEY_SYNC_CONTACTS, false);
    }

    public void setSyncContacts(boolean value) {
        this.mPreferences.edit().putBoolean(PREFKEY_SYNC_CONTACTS, value).apply();
    }

    public void setFullSyncCompleted(boolean val) {
        this.mPreferences.edit().putBoolean(PREFKEY_FULL_SYNC_COMPLETED, val).apply();
    }


    public boolean isFullSyncCompleted() {
        return this.mPreferences.getBoolean(PREFKEY_FULL_SYNC_COMPLETED, false);
    }

    public boolean isFirstLocalContactSyncCompleted() {
        return this.mPreferences.getBoolean(PREFKEY_FIRST_CONTACT_SYNC_COMPLETED, false);
    }

    public void setFirstLocalContactSyncCompleted(boolean val) {
        this.mPreferences.edit().putBoolean(PREFKEY_FIRST_CONTACT_SYNC_COMPLETED, val).apply();
    }

    public String getContactUpdateTimestamp() {
        return this.mPreferences.getString(PREFKEY_CONTACTS_UPDATE_TIMESTAMP, "");
    }

    public void setContactUpdateTimestamp(String stamp) {
        // Empty stamps are ignored, so this setter cannot reset the value to ""; the getter
        // returns "" until a non-empty stamp has been saved.
        if(!StringUtils.isEmpty(stamp)){
            this.mPreferences.edit().putString(PREFKEY_CONTACTS_UPDATE_TIMESTAMP, stamp).apply();
        }

    }

    public String getContactGetTimestamp() {
        return this.mPreferences.getString(PREFKEY_CONTACTS_GET_TIMESTAMP, "");
    }

    public void setContactGetTimestamp(String stamp) {
        if(!StringUtils.isEmpty(stamp)){
            this.mPreferences.edit().putString(PREFKEY_CONTACTS_GET_TIMESTAMP, stamp).apply();
        }

    }


    public int getNewContactsCount() {
        return this.mPreferences.getInt(PREFKEY_CONTACTS_NEW_CONTACTS_COUNT, DEFAULT_NEW_CONTACTS_COUNT);
    }

    /**
     * Despite the parameter name, this stores the count.
     */
    public void setNewContactsCount(int stamp) {
        this.mPreferences.edit().putInt(PREFKEY_CONTACTS_NEW_CONTACTS_COUNT, stamp).apply();
    }



    public boolean allowContactsUpdateThrottle() {
        // Defaults to true, so throttling is on until it is explicitly turned off.
        return this.mPreferences.getBoolean(PREFKEY_ALLOW_ONTACTS_OBSERVER_THROTTLE, true);
    }

    /**
     * When false, contact changes are handled immediately instead of being throttled.
     * @param val
     */
    public void setAllowContactsUpdateThrottle(boolean val) {

        Logger.getInstance().debug("Pref:setAllowContactsUpdateThrottle - value="+val);
        this.mPreferences.edit().putBoolean(PREFKEY_ALLOW_ONTACTS_OBSERVER_THROTTLE, val).apply();
    }

    public long getContactsObserverTimeStamp(){
        // Returns 0 when never set, so ContactsObserver's first comparison sees a gap as large as
        // the current epoch time and handles the change at once.
        return this.mPreferences.getLong(PREFKEY_CONTACTS_OBSERVER_TIME_STAMP, 0);
    }
    public void setContactsObserverTimeStamp(long time){
        this.mPreferences.edit().putLong(PREFKEY_CONTACTS_OBSERVER_TIME_STAMP, time).apply();
    }




}
