package com.solvidor.TimeToCall.Contacts.implementation;

/**
 * Holds both halves of the upload. Either array is null when its source list was empty, so Gson
 * leaves that key out and callers of the getters must allow null.
 */
public class UploadContactsRequestData$ContactVec {
    private UploadContactsRequestData$ContactDeleteVec[] contact_delete_vec;
    private UploadContactsRequestData$ContactAddVec[] contact_add_vec;

    public UploadContactsRequestData$ContactVec(UploadContactsRequestData$ContactDeleteVec[] contact_delete_vec, UploadContactsRequestData$ContactAddVec[] contact_add_vec) {
        this.contact_delete_vec = contact_delete_vec;
        this.contact_add_vec = contact_add_vec;
    }

    public UploadContactsRequestData$ContactDeleteVec[] getContact_delete_vec() {
        return contact_delete_vec;
    }

    public void setContact_delete_vec(UploadContactsRequestData$ContactDeleteVec[] contact_delete_vec) {
        this.contact_delete_vec = contact_delete_vec;
    }

    public UploadContactsRequestData$ContactAddVec[] getContact_add_vec() {
        return contact_add_vec;
    }

    public void setContact_add_vec(UploadContactsRequestData$ContactAddVec[] contact_add_vec) {
        this.contact_add_vec = contact_add_vec;
    }
}
