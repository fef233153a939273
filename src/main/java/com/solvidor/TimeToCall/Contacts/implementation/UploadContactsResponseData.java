package com.solvidor.TimeToCall.Contacts.implementation;

/**
 * Reply to an upload: whose contacts were stored, for which device, and the stamp of the server's
 * copy after the update. Gson fills the fields by name, so each name is its JSON key; a body it
 * cannot read fails with Gson's JsonSyntaxException, which UploadContactsResponse catches.
 */
public class UploadContactsResponseData {
    private String solvidor_id;
    private String device_uid;
    private String device_update_stamp;

    public String getSolvidor_id() {
        return solvidor_id;
    }

    public String getDevice_uid() {
        return device_uid;
    }

    public String getDevice_update_stamp() {
        return device_update_stamp;
    }
}
