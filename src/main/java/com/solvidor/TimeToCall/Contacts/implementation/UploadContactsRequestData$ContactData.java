package com.solvidor.TimeToCall.Contacts.implementation;

/**
 * One number of an added contact: contact_item_id carries the number string itself and
 * contact_label its label.
 */
public class UploadContactsRequestData$ContactData {
    private String contact_item_id;
    private String contact_label;

    public UploadContactsRequestData$ContactData(String contact_item_id, String contact_label) {
        this.contact_item_id = contact_item_id;
        this.contact_label = contact_label;
    }

    public String getContact_item_id() {
        return contact_item_id;
    }

    public void setContact_item_id(String contact_item_id) {
        this.contact_item_id = contact_item_id;
    }

    public String getContact_label() {
        return contact_label;
    }

    public void setContact_label(String contact_label) {
        this.contact_label = contact_label;
    }
}
