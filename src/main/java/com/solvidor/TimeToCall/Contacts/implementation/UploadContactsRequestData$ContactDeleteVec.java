package com.solvidor.TimeToCall.Contacts.implementation;

/**
 * A contact to delete: its id and the number strings to remove, with no labels.
 */
public class UploadContactsRequestData$ContactDeleteVec {
    private String contact_id;
    private String[] contact_item_id;

    public UploadContactsRequestData$ContactDeleteVec(String contact_id, String[] contact_item_id) {
        this.contact_id = contact_id;
        this.contact_item_id = contact_item_id;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String[] getContact_item_id() {
        return contact_item_id;
    }

    public void setContact_item_id(String[] contact_item_id) {
        this.contact_item_id = contact_item_id;
    }
}
