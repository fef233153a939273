/*
 * Holds the body of the contacts upload as plain objects that Gson serializes by field. Every
 * field name here, including those of the nested classes, is therefore a JSON key, and renaming
 * one changes what the server receives. The top object carries the device and account identifiers,
 * the two sync flags and one ContactVec. ContactVec splits into ContactDeleteVec entries, which
 * name numbers to remove, and ContactAddVec entries, each holding ContactData number and label
 * pairs. The accessors are not needed for serialization, since Gson reads the fields directly.
 */
package com.solvidor.TimeToCall.Contacts.implementation;

public class UploadContactsRequestData {
    /**
     * Set to "Android" by the constructor on every instance; it is never taken from an argument.
     */
    private String client_type;
    private String solvidor_id;
    private String device_uid;
    private String mobile_did;
    private String vdv_did;
    private String email_address;
    private String full_sync; // Y/N
    private String request_type; // O for a full sync, F otherwise
    /**
     * Either array inside may be null when its side has no contacts; Gson then drops that key.
     */
    private UploadContactsRequestData.ContactVec contact_vec;


    /**
     * Stores each argument as given, with no null check.
     */
    public UploadContactsRequestData(String solvidor_id, String device_uid, String mobile_did, String vdv_did,
                                     String email_address,
                                     String full_sync, String request_type,
                                     UploadContactsRequestData.ContactVec contact_vec) {
        this.client_type = "Android";
        this.solvidor_id = solvidor_id;
        this.device_uid = device_uid;
        this.mobile_did = mobile_did;
        this.vdv_did = vdv_did;
        this.email_address = email_address;
        this.full_sync = full_sync;
        this.request_type = request_type;
        this.contact_vec = contact_vec;
    }

    public String getClient_type() {
        return client_type;
    }

    public void setClient_type(String client_type) {
        this.client_type = client_type;
    }

    public String getSolvidor_id() {
        return solvidor_id;
    }

    public void setSolvidor_id(String solvidor_id) {
        this.solvidor_id = solvidor_id;
    }

    public String getDevice_uid() {
        return device_uid;
    }

    public void setDevice_uid(String device_uid) {
        this.device_uid = device_uid;
    }

    public String getMobile_did() {
        return mobile_did;
    }

    public void setMobile_did(String mobile_did) {
        this.mobile_did = mobile_did;
    }

    public String getVdv_did() {
        return vdv_did;
    }

    public void setVdv_did(String vdv_did) {
        this.vdv_did = vdv_did;
    }

    public String getEmail_address() {
        return email_address;
    }

    public void setEmail_address(String email_address) {
        this.email_address = email_address;
    }

    public String getFull_sync() {
        return full_sync;
    }

    public void setFull_sync(String full_sync) {
        this.full_sync = full_sync;
    }

    public String getRequest_type() {
        return request_type;
    }

    public void setRequest_type(String request_type) {
        this.request_type = request_type;
    }

    public UploadContactsRequestData.ContactVec getContact_vec() {
        return contact_vec;
    }

    public void setContact_vec(UploadContactsRequestData.ContactVec contact_vec) {
        this.contact_vec = contact_vec;
    }

	/**
	 * One contact to add: its id, its display name, an update indicator that the request builder
	 * always sets to "N", and its numbers.
	 */
	public static class ContactAddVec {
	    private String contact_id;
	    private String contact_name;
	    private String update_ind;
	    /**
	     * One entry per phone number, in the order the contact's numbers were iterated.
	     */
	    private UploadContactsRequestData.ContactData[] contact_data;

	    public ContactAddVec(String contact_id, String contact_name, String update_ind, UploadContactsRequestData.ContactData[] contact_data) {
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

	    public UploadContactsRequestData.ContactData[] getContact_data() {
	        return contact_data;
	    }

	    public void setContact_data(UploadContactsRequestData.ContactData[] contact_data) {
	        this.contact_data = contact_data;
	    }
	}

	/**
	 * One number of an added contact: contact_item_id carries the number text and contact_label
	 * carries its label.
	 */
	public static class ContactData {
	    private String contact_item_id;
	    private String contact_label;

	    public ContactData(String contact_item_id, String contact_label) {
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

	/**
	 * One contact to delete, named by id, with the number strings to remove in contact_item_id;
	 * unlike ContactData it carries no labels.
	 */
	public static class ContactDeleteVec {
	    private String contact_id;
	    /**
	     * Serialized as a JSON array of strings, which is empty when the contact has no numbers.
	     */
	    private String[] contact_item_id;

	    public ContactDeleteVec(String contact_id, String[] contact_item_id) {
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

	/**
	 * Groups both change lists under the body's contact_vec key; either array is null when its
	 * source collection was empty.
	 */
	public static class ContactVec {
	    private UploadContactsRequestData.ContactDeleteVec[] contact_delete_vec;
	    private UploadContactsRequestData.ContactAddVec[] contact_add_vec;

	    public ContactVec(UploadContactsRequestData.ContactDeleteVec[] contact_delete_vec, UploadContactsRequestData.ContactAddVec[] contact_add_vec) {
	        this.contact_delete_vec = contact_delete_vec;
	        this.contact_add_vec = contact_add_vec;
	    }

	    public UploadContactsRequestData.ContactDeleteVec[] getContact_delete_vec() {
	        return contact_delete_vec;
	    }

	    public void setContact_delete_vec(UploadContactsRequestData.ContactDeleteVec[] contact_delete_vec) {
	        this.contact_delete_vec = contact_delete_vec;
	    }

	    public UploadContactsRequestData.ContactAddVec[] getContact_add_vec() {
	        return contact_add_vec;
	    }

	    public void setContact_add_vec(UploadContactsRequestData.ContactAddVec[] contact_add_vec) {
	        this.contact_add_vec = contact_add_vec;
	    }
	}
}
