package com.solvidor.TimeToCall.Contacts;

import android.net.Uri;
import android.provider.ContactsContract;

import com.solvidor.infrastructure.localization.AppStrings;
import com.solvidor.infrastructure.util.StringUtils;

import java.io.Serializable;

/**
 * One person to talk to: a contact's number, or a sender who is no contact. It travels in intents
 * and to the wearable, so it holds plain values only. photoId is the device contact's lookup key
 * and photoUri its contact URI, both null when the person is no device contact.
 */
public class Contact implements Serializable {

    private static final long serialVersionUID = 1L;

    public String displayName;
    public String phoneNumber;
    public String solvidorId;
    public String lookupKey;
    public boolean isOnnet;
    public boolean isVdv;
    public String photoId;
    public String photoUri;
    /**
     * Name and number, as the wearable shows them.
     */
    public String[] details;

    public Contact(String displayName, String phoneNumber, String solvidorId, String lookupKey, boolean isOnnet, boolean isVdv) {
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
        this.solvidorId = solvidorId;
        this.lookupKey = lookupKey;
        this.isOnnet = isOnnet;
        this.isVdv = isVdv;
        this.details = new String[]{displayName, phoneNumber};
        if (!StringUtils.isEmpty(lookupKey)) {
            photoId = lookupKey;
            photoUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey).toString();
        }
    }

    /**
     * The name shown for a caller with neither name nor number.
     */
    public static String getDefaultName() {
        return AppStrings.getString("CONTACTS_DEFAULT_NAME");
    }
}
