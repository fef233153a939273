package com.solvidor.TimeToCall.Contacts.implementation;

/**
 * Root of the upload body. Field names are the JSON keys Gson writes, so renaming a field changes
 * what the server receives.
 */
public class UploadContactsRequestData {
    private String client_type;
    private String solvidor_id;
    private String device_uid;
    private String mobile_did;
    private String vdv_did;
    private String email_address;
    private String full_sync; // Y/N
    private String request_type; // O for a full sync, F otherwise
    private UploadContactsRequestData$ContactVec contact_vec;


    public UploadContactsRequestData(String solvidor_id, String device_uid, String mobile_did, String vdv_did,
                                     String email_address,
                                     String full_sync, String request_type,
                                     UploadContactsRequestData$ContactVec contact_vec) {
        // client_type is always "Android" on construction; only the setter can change it.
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

    public UploadContactsRequestData$ContactVec getContact_vec() {
        return contact_vec;
    }

    public void setContact_vec(UploadContactsRequestData$ContactVec contact_vec) {
        this.contact_vec = contact_vec;
    }
}
