/*
 * Plain holder of one contact's public fields, with no behaviour of its own.
 */
package com.solvidor.TimeToCall.Contacts.implementation;

public class ContactProxy {
    public String SolvidorID;
    public String Name;
    public int IsVDV;
    public String ContactUniqueHash;
    public String PhoneNumberE164;
    public String UserData;
}
