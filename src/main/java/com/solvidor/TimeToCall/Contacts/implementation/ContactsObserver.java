package com.solvidor.TimeToCall.Contacts.implementation;

import android.database.ContentObserver;
import android.os.Handler;

import com.solvidor.TimeToCall.Contacts.ContactSyncManager;
import com.solvidor.infrastructure.config.RemoteConfig;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.util.DateUtils;

import java.util.Date;

/**
 * Collapses bursts of contact changes. When throttling is allowed, a change that arrives within
 * the threshold of the previous one is deferred to one pending timer. Any other change syncs at
 * once.
 */
public class ContactsObserver extends ContentObserver {

    private Handler mHandler;
    public boolean mIsHandlingContactsObserver;

    public ContactsObserver(Handler handler) {
        super(handler);
        mHandler = handler;
    }

    /**
     * With both settings at 60, take changes at t=0s, 10s and 30s. t=0 syncs immediately if the
     * last change was over 60s ago. t=10 posts a timer for t=70. t=30 finds the timer pending and
     * does nothing.
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        Logger.getInstance().log(LogCategory.CONTACTS, "ContactsObserver - onChange");


        /*check if we are allowed to set the timer to handle the contact update*/
        if (!ContactsPreferences.get().allowContactsUpdateThrottle()) {
            Logger.getInstance().log(LogCategory.CONTACTS, "ContactsObserver - onChange: not allowed to throttle the contact update - handling event");
            /*Not allowed to throttle the contact update*/
            this.handleChangeInNativeAddressBook();
        } else {
            // allowed to throttle the contact update
            long now = (new Date()).getTime();

            // This value must be read before it is overwritten below. It is 0 when never stored,
            // so the first change always counts as beyond the threshold.
            long lastOnChangeTimestamp = ContactsPreferences.get().getContactsObserverTimeStamp();
            // update timestamp for the next time we throttle
            ContactsPreferences.get().setContactsObserverTimeStamp(now);

            // get configuration from settings
            int continuousOnChangeThresholdSec = RemoteConfig.getInstance().getSettings().getInt("ANDROID_CONTACT_OBSERVER_DELAY_SEC", 60);
            int nextCallSec = RemoteConfig.getInstance().getSettings().getInt("ANDROID_CONTACT_OBSERVER_DELTA_SEC", 60);


            Logger.getInstance().log(LogCategory.CONTACTS, "ContactsObserver - onChange: currentTime is " + now + ", previous time stamp is " + lastOnChangeTimestamp);
            // The seconds are multiplied in int arithmetic, so configured values must stay below
            // 2,147,483.
            if ((now - lastOnChangeTimestamp) < (continuousOnChangeThresholdSec * 1000)) {
                // last call to onChange was within the threshold
                if (!mIsHandlingContactsObserver) {
                    // no timer is pending - set a timer to handle the change later
                    mIsHandlingContactsObserver = true;
                    // The delay is counted from this change, not from the first change of the
                    // burst. postDelayed returns false when the handler's looper is exiting.
                    boolean res = this.mHandler.postDelayed(ContactsChangeRunnableHandler, (nextCallSec * 1000));
                    if (res) {
                        // set timer successfully
                        Logger.getInstance().log(LogCategory.CONTACTS, "ContactsObserver - onChange: last call was less than " + continuousOnChangeThresholdSec + "  seconds ago - set timer to " + nextCallSec + " sec from now");
                    } else {
                        // failed to set the timer - treat the event as if the timer was not set (reset flag)
                        mIsHandlingContactsObserver = false;
                        Logger.getInstance().log(LogCategory.CONTACTS, "ContactsObserver - onChange: last call was less than " + continuousOnChangeThresholdSec + "  seconds ago - failed to set timer");

                    }
                } else {
                    /*a contact observer timer is already set so do nothing*/
                    Logger.getInstance().log(LogCategory.CONTACTS, "ContactsObserver - onChange: last call was less than " + continuousOnChangeThresholdSec + " seconds ago but timer was already set - doing nothing");
                }
            } else {
                // last call to onChange was beyond the threshold - handle the event right away
                Logger.getInstance().log(LogCategory.CONTACTS, "ContactsObserver - onChange: last call was more than " + continuousOnChangeThresholdSec + " seconds ago - handling event");
                handleChangeInNativeAddressBook();

            }

        }


    }

    /**
     * Contacts change called as part of the throttle logic - not as part of the direct contact observer handling
     */
    private final Runnable ContactsChangeRunnableHandler = new Runnable() {
        public void run() {
            Logger.getInstance().log(LogCategory.CONTACTS, "ContactsObserver: ContactsChangeRunnableHandler->run");
            mIsHandlingContactsObserver = false;
            handleChangeInNativeAddressBook();
        }
    };

    /**
     * Reads the device contacts, uploads the updates and saves the sync state, in that order. A
     * null manager skips all three steps, but completion is still logged.
     */
    final void handleChangeInNativeAddressBook() {
        Logger.getInstance().info("ContactsObserver - Starting to sync contacts");
        Date syncStartTime = new Date();

        ContactSyncManager mContactSyncManager = ContactSyncManager.getInstance();
        if (mContactSyncManager != null) {
            mContactSyncManager.readDeviceContacts();
            mContactSyncManager.uploadContactUpdates();
            mContactSyncManager.saveSyncState();
        }



        Date syncFinishTime = new Date();
        Logger.getInstance().infof("ContactsObserver - Sync contacts completed in - %1$s", DateUtils.getElapsedTime(syncStartTime, syncFinishTime));


    }


}
