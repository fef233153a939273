/*
 * Mutable carrier pairing a contact's unique hash id with a list of per-number results, each
 * holding an E.164 number, an id, an IsVDV flag and a success flag.
 */
package com.solvidor.TimeToCall.Contacts.implementation;

import com.solvidor.infrastructure.util.StringUtils;

import java.util.ArrayList;
import java.util.Collection;

public class ContactUpdate {
    public String ContactUniqueHashID;
    public Collection<ContactNumberUpdate> ContactNumbers;

    public ContactUpdate(String id){
        ContactUniqueHashID = id;
        ContactNumbers = new ArrayList<ContactNumberUpdate>();
    }

    public static class ContactNumberUpdate {
        public String E164Number;
        public String SolvidorID;
        public int IsVDV = 0;
        public boolean Success = false;

        /**
         * A number or id that StringUtils.isEmpty judges empty is stored as "", while IsVDV and
         * Success are copied as given.
         */
        public ContactNumberUpdate(String e164Number, String solvidorId, int isVdv, boolean success) {

            if(StringUtils.isEmpty(e164Number)){
                E164Number ="";
            }else{
                E164Number = e164Number;
            }
            if(StringUtils.isEmpty(solvidorId)){
                SolvidorID = "";
            }else{
                SolvidorID = solvidorId;
            }
            IsVDV = isVdv;
            Success = success;
        }
    }
}
