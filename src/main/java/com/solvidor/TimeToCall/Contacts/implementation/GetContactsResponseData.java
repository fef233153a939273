/*
 * Gson-mapped body of the contacts fetch reply. Field names must match the JSON keys exactly,
 * since Gson fills fields by name and a renamed field would stay null. It holds an id, a device
 * uid, an update stamp and an array of ContactList entries, each carrying strings for contact id,
 * group id, name, label, id and vdv indicator.
 */
package com.solvidor.TimeToCall.Contacts.implementation;

public class GetContactsResponseData {
    private String solvidor_id;
    private String device_uid;
    private String device_update_stamp;
    /**
     * Gson leaves keys missing from the JSON as null, so this array can be null as well as empty.
     */
    private ContactList [] contact_list;

    /**
     * Gson sets fields directly rather than through this constructor; only direct construction
     * uses it.
     */
    public GetContactsResponseData(String solvidor_id, String device_uid,String device_update_stamp,ContactList[] contact_list) {
        this.solvidor_id =solvidor_id;
        this.device_uid = device_uid;
        this.device_update_stamp = device_update_stamp;
        this.contact_list = contact_list;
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

    public String getDevice_update_stamp() {
        return device_update_stamp;
    }

    public void setDevice_update_stamp(String device_update_stamp) {
        this.device_update_stamp = device_update_stamp;
    }

    public ContactList[] getContact_list() {
        return contact_list;
    }

    public void setContact_list(ContactList[] contact_list) {
        this.contact_list = contact_list;
    }

    /**
     * One contact_list element; each field maps to the JSON key of the same name.
     */
    public static class ContactList {


        private String contact_id;
        private String contact_grp_id;
        private String contact_name;
        private String contact_label;
        private String solvidor_id;
        /**
         * Kept as a String as it comes in the JSON, unlike the int IsVDV in ContactUpdate and
         * ContactProxy.
         */
        private String vdv_ind;

        public ContactList(String contact_id,String contact_grp_id,String contact_name,String contact_label,String solvidor_id,String vdv_ind){

            this.contact_id = contact_id;
            this.contact_grp_id = contact_grp_id;
            this.contact_name = contact_name;
            this.contact_label = contact_label;
            this.solvidor_id = solvidor_id;
            this.vdv_ind = vdv_ind;
        }

        public String getContact_id() {
            return contact_id;
        }

        public void setContact_id(String contact_id) {
            this.contact_id = contact_id;
        }

        public String getContact_grp_id() {
            return contact_grp_id;
        }

        public void setContact_grp_id(String contact_grp_id) {
            this.contact_grp_id = contact_grp_id;
        }

        public String getContact_name() {
            return contact_name;
        }

        public void setContact_name(String contact_name) {
            this.contact_name = contact_name;
        }

        public String getContact_label() {
            return contact_label;
        }

        public void setContact_label(String contact_label) {
            this.contact_label = contact_label;
        }

        public String getSolvidor_id() {
            return solvidor_id;
        }

        public void setSolvidor_id(String solvidor_id) {
            this.solvidor_id = solvidor_id;
        }

        public String getVdv_ind() {
            return vdv_ind;
        }

        public void setVdv_ind(String vdv_ind) {
            this.vdv_ind = vdv_ind;
        }



    }
}
