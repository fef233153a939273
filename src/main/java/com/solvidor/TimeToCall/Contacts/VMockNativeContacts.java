/*
 * Simulates the device address book in memory: contacts sit in a map keyed by contact key, are
 * loaded from JSON text, a JSONArray or plain phone strings, and are handed out by readContacts.
 * Observers registered through the provider interface are kept in a local set instead of with the
 * system. addContact always notifies them, and removeContact and both updateContact methods notify
 * only when the key was present, so code that listens for contact changes can run without a real
 * contacts database. The constructors load contacts without notifying anyone.
 */
package com.solvidor.TimeToCall.Contacts;

import android.content.Context;
import android.database.ContentObserver;

import com.solvidor.infrastructure.logging.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VMockNativeContacts implements ContactsProvider{
    /*list for keeping all added contacts for the simulation*/
    Map<String, Contact2> mContacts = new HashMap<>();
    /*list for keeping the observers for the change of contacts (CP)*/
    Set<ContentObserver> mObservers = new HashSet<>();


    public VMockNativeContacts(){
    }
    public VMockNativeContacts(String jsonContacts) throws JSONException {
        JSONArray contacts = new JSONArray(jsonContacts);
        initFromJasonArray(contacts);
    }
    public VMockNativeContacts(JSONArray jsonContacts) throws JSONException {
        initFromJasonArray(jsonContacts);
    }

    /**
     * Each phone string becomes both name and key of a contact with a single "mobile" number;
     * repeated phones collapse into one map entry.
     */
    public VMockNativeContacts(String... phones){
        for (String phone : phones) {
            Contact2 contact = new Contact2(phone, phone);
            contact.addNumber(new ContactNumber2(phone, "mobile"));
            mContacts.put(contact.getKey(), contact);
            Logger.getInstance().debug("VMockNativeContacts:VMockNativeContacts - adding contact:"+contact.getKey());
        }
    }
    /**
     * Each element needs "name" and a "numbers" array whose entries need "phone"; "key" defaults
     * to the name, "visible" to true and the number "type" to "mobile". A missing required field
     * throws JSONException midway, leaving the contacts read so far in the map. Example:
     * {"name":"Ann","numbers":[{"phone":"123"}]} gives key "Ann", visible, with one mobile number
     * "123".
     */
    private void initFromJasonArray(JSONArray jArray) throws JSONException {
        JSONObject object;
        JSONArray jNumbersArray;
        for (int i = 0; i < jArray.length(); i++) {
            object = jArray.getJSONObject(i);
            String name = object.getString("name");
            String key = object.optString("key",name);

            Contact2 contact = new Contact2(name, key);
            contact.setVisible(object.optBoolean("visible", true));

            jNumbersArray = object.getJSONArray("numbers");

            for (int j = 0; j < jNumbersArray.length(); j++) {
                JSONObject jNumberObj = jNumbersArray.getJSONObject(j);
                ContactNumber2 number = new ContactNumber2(jNumberObj.getString("phone"), jNumberObj.optString("type","mobile"));
                contact.addNumber(number);
            }
            mContacts.put(contact.getKey(),contact);
            Logger.getInstance().debug("VMockNativeContacts:VMockNativeContacts - adding contact:"+contact.getKey());
        }

    }
    /**
     * Applies the same parsing rules as initFromJasonArray to one object but returns the contact
     * unstored, leaving the map key and the notification to the caller.
     */
    private Contact2 contactFromJasonObject(JSONObject object) throws JSONException {

        String name = object.getString("name");
        String key = object.optString("key",name);

        Contact2 contact = new Contact2(name, key);
        contact.setVisible(object.optBoolean("visible", true));

        JSONArray jNumbersArray = object.getJSONArray("numbers");

        for (int j = 0; j < jNumbersArray.length(); j++) {
            JSONObject jNumberObj = jNumbersArray.getJSONObject(j);
            ContactNumber2 number = new ContactNumber2(jNumberObj.getString("phone"), jNumberObj.optString("type","mobile"));
            contact.addNumber(number);
        }
        return contact;
    }


    /**
     * Returns list of native contacts
     */
    @Override
    public Collection<Contact2> readContacts(Context context) {
        Logger.getInstance().debug("VMockNativeContacts.readContacts - size:"+mContacts.size());
        // HashMap.values() is a live view, so later add or remove calls show up in a collection
        // that was already returned.
        return mContacts.values();
    }

    @Override
    public void registerContentObserver(Context ctx, boolean notifyForDescendants, ContentObserver contentObserver) {
        Logger.getInstance().debug("VMockNativeContacts.registerContentObserver - "+contentObserver.getClass().getSimpleName());
        mObservers.add(contentObserver);
    }

    @Override
    public void unregisterContentObserver(Context ctx, ContentObserver contentObserver) {
        Logger.getInstance().debug("VMockNativeContacts.unregisterContentObserver - "+contentObserver.getClass().getSimpleName());
        mObservers.remove(contentObserver);
    }

    /**
     * Calls onChange(true) directly on the caller's thread for each registered observer.
     */
    private void updateObservers(){
        for (ContentObserver contentObserver : mObservers) {
            Logger.getInstance().debug("VMockNativeContacts.updateObservers - "+contentObserver.getClass().getSimpleName());
            contentObserver.onChange(true);
        }
    }
    // public methods to support 'add/remove/update contact' for the simulation

    public void addContact(JSONObject object) throws JSONException {
        Contact2 contact = contactFromJasonObject(object);
        mContacts.put(contact.getKey(), contact);
        updateObservers();
    }

    /**
     * The name doubles as the key, so adding a second contact with the same name replaces the
     * first.
     */
    public void addContact(String name, String phone) {
        Contact2 contact = new Contact2(name, name);
        contact.addNumber(new ContactNumber2(phone, "mobile"));
        mContacts.put(contact.getKey(), contact);
        Logger.getInstance().debug("VMockNativeContacts:VMockNativeContacts - adding contact:"+contact.getKey());
        updateObservers();
    }

    public Contact2 removeContact(String key) {

        // remove returns null for an unknown key; observers hear about it only when something was
        // actually removed.
        Contact2  oldContact = mContacts.remove(key);

        Logger.getInstance().debug("VMockNativeContacts:VMockNativeContacts - removing contact:"+key);
        if(oldContact != null) {
            updateObservers();
        }else
            Logger.getInstance().debug("VMockNativeContacts:VMockNativeContacts - removing contact: Not Found: "+key);

        return oldContact;
    }

    /**
     * Replaces only an existing entry and stores the new contact under the given key, whatever key
     * the JSON itself holds; returns false with no notification when the key is absent.
     */
    public boolean updateContact(String key ,JSONObject object) throws JSONException {
        boolean res = mContacts.containsKey(key);
        Logger.getInstance().debug("VMockNativeContacts:VMockNativeContacts - updating contact:" + key);
        if(res){
            Contact2 contact = contactFromJasonObject(object);
            mContacts.put(key, contact);
            updateObservers();
        }else {
            Logger.getInstance().debug("VMockNativeContacts:VMockNativeContacts - updating contact: Not Found: "+key);
        }
        return res;

    }
    /**
     * Replaces an existing entry with a fresh contact named after the key and holding one mobile
     * number, dropping the old name, visibility and other numbers; returns false with no
     * notification when the key is absent.
     */
    public boolean updateContact(String key, String phone) {
        boolean res = false;
        Contact2  contact = mContacts.get(key);
        if(contact != null){
            contact = new Contact2(key, key);
            contact.addNumber(new ContactNumber2(phone, "mobile"));
            mContacts.put(key, contact);
            updateObservers();
            res = true;

        }
        return res;
    }
}
