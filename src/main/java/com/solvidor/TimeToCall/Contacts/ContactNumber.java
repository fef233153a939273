package com.solvidor.TimeToCall.Contacts;

/**
 * One number of a ContactEntry. solvidorId is set when the server reports the number as an app
 * user's; type is 1 for such a user's VDV number and 0 otherwise.
 */
public class ContactNumber {

    public String number;
    public String label;
    public String e164;
    public String solvidorId;
    public int type;

    public ContactNumber(String number, String label, String e164) {
        this.number = number;
        this.label = label;
        this.e164 = e164;
    }

    public boolean isOnNet() {
        return solvidorId != null;
    }
}
