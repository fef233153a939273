package com.solvidor.TimeToCall.Contacts.implementation;

/**
 * One added contact: its id, display name, update indicator ("N" as built by
 * UploadContactsRequest) and one ContactData per phone number.
 */
public class UploadContactsRequestData$ContactAddVec {
    private String contact_id;
    private String contact_name;
    private String update_ind;
    /**
     * Field names are JSON keys; renaming one changes the request.
     */
    private UploadContactsRequestData$ContactData[] contact_data;

    public UploadContactsRequestData$ContactAddVec(String contact_id, String contact_name, String update_ind, UploadContactsRequestData$ContactData[] contact_data) {
        this.contact_id = contact_id;
        this.contact_name = contact_name;
        this.update_ind = update_ind;
        this.contact_data = contact_data;
    }

    public String getContact_id() {
        return contact_id;
    }

    public void setContact_id(String contact_id) {
        this.contact_id = contact_id;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getUpdate_ind() {
        return update_ind;
    }

    public void setUpdate_ind(String update_ind) {
        this.update_ind = update_ind;
    }

    public UploadContactsRequestData$ContactData[] getContact_data() {
        return contact_data;
    }

    public void setContact_data(UploadContactsRequestData$ContactData[] contact_data) {
        this.contact_data = contact_data;
    }
}
