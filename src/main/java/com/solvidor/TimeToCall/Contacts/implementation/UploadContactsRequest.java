/*
 * Builds the POST request that uploads contact changes for the current account. The constructor
 * logs its arguments and sets the upload URL. It then turns the delete and add collections into an
 * UploadContactsRequestData tree through createUploadContactsData and getContactVec. That tree is
 * serialized by Gson, reparsed into a JSONObject and stored as the body, all before the request is
 * sent. createResponseObject supplies the UploadContactsResponse that the base class fills from
 * the reply.
 */
package com.solvidor.TimeToCall.Contacts.implementation;

import com.google.gson.Gson;
import com.solvidor.TimeToCall.Contacts.ContactEntry;
import com.solvidor.TimeToCall.Contacts.ContactNumber;
import com.solvidor.account.AccountManager2;
import com.solvidor.infrastructure.logging.LogCategory;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.ConfigKey;
import com.solvidor.infrastructure.network.ConfigManager;
import com.solvidor.infrastructure.network.HttpMethod;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONObject;

public class UploadContactsRequest extends BaseRequest<UploadContactsResponse> {

    public UploadContactsRequest(String solvidor_id, String device_uid, String mobile_did,
                                 String vdv_did, String email_address, boolean full_sync,
                                 Collection<ContactEntry> deleteContactList, Collection<ContactEntry> addContactList) {
        // The id given to super comes from AccountManager2, while the solvidor_id argument only
        // reaches the log line and the body.
        super("UploadContactsRequest", HttpMethod.POST, AccountManager2.getInstance().getSolvidorId());

        Logger.getInstance().log(LogCategory.CONTACTS, "UploadContactsRequest: vonId:[%s], devId:[%s], mobDid:[%s], vdvId:[%s], email:[%s], isFullSync:[%s]", solvidor_id, device_uid, mobile_did, vdv_did, email_address, String.valueOf(full_sync));

        // The config value is joined to the path with no separator added, so it must end in a
        // slash; a base ending in /api/ with account id 42 gives /api/3/uploadcontacts/42.
        setRequestBaseURL(ConfigManager.getInstance().getValue(ConfigKey.ARS_SERVER_URL) + "3/uploadcontacts/" +
                AccountManager2.getInstance().getAccountId());

        // full_sync sets both flags together: true sends full_sync "Y" with request_type "O",
        // false sends "N" with "F".
        UploadContactsRequestData uploadContactsData = createUploadContactsData(solvidor_id, device_uid, mobile_did, vdv_did, email_address,
                full_sync ? "Y" : "N",
                full_sync ? "O" : "F",
                deleteContactList,
                addContactList);

        // Gson writes the data object's field names as JSON keys and leaves out null fields by
        // default, so an empty delete or add list produces no key at all rather than an empty
        // array.
        String res = new Gson().toJson(uploadContactsData);
        JSONObject obj = null;

        try {
            obj = new JSONObject(res);
        } catch (Exception e) {
            Logger.getInstance().log(LogCategory.CONTACTS, "UploadContactsRequest. Build Gson", e);
        }

        setBody(obj.toString());

    }

    private UploadContactsRequestData createUploadContactsData(String solvidor_id, String uid, String mobileDid, String vdvDid,
                                                               String emailAddress,
                                                               String full_sync, String request_type,
                                                               Collection<ContactEntry> deleteContactList, Collection<ContactEntry> addContactList) {
        UploadContactsRequestData.ContactVec vec = getContactVec(deleteContactList, addContactList);
        return new UploadContactsRequestData(solvidor_id, uid, mobileDid, vdvDid, emailAddress, full_sync, request_type, vec);
    }

    private UploadContactsRequestData.ContactVec getContactVec(Collection<ContactEntry> deleteContactList, Collection<ContactEntry> addContactList) {
        UploadContactsRequestData.ContactDeleteVec[] cDeleteVec = null;
        UploadContactsRequestData.ContactAddVec[] cAddVec = null;

        // With an empty delete list the array stays null; otherwise each deleted contact becomes
        // its id plus the bare number strings, with labels dropped.
        if (deleteContactList.size() > 0) {
            ArrayList<UploadContactsRequestData.ContactDeleteVec> deleteList = new ArrayList<>();

            for (ContactEntry contact :
                    deleteContactList) {
                ArrayList<String> numberList = new ArrayList<>();
                for (ContactNumber number :
                        contact.numbers) {
                    numberList.add(number.number);
                }
                deleteList.add(new UploadContactsRequestData.ContactDeleteVec(contact.getContactId(), numberList.toArray(new String[numberList.size()])));
            }

            cDeleteVec = deleteList.toArray(new UploadContactsRequestData.ContactDeleteVec[deleteList.size()]);
        }

        // Added contacts keep each number together with its label and always carry update
        // indicator "N"; contacts and numbers keep the iteration order of the given collections.
        if (addContactList.size() > 0) {
            ArrayList<UploadContactsRequestData.ContactAddVec> addList = new ArrayList<UploadContactsRequestData.ContactAddVec>();
            for (ContactEntry contact :
                    addContactList) {
                ArrayList<UploadContactsRequestData.ContactData> contactDataList = new ArrayList<>();
                for (ContactNumber number :
                        contact.numbers) {
                    contactDataList.add(new UploadContactsRequestData.ContactData(number.number, number.label));
                }
                addList.add(new UploadContactsRequestData.ContactAddVec(contact.getContactId(), contact.name, "N", contactDataList.toArray(new UploadContactsRequestData.ContactData[contactDataList.size()])));
            }


            cAddVec = addList.toArray(new UploadContactsRequestData.ContactAddVec[addList.size()]);
        }


        return new UploadContactsRequestData.ContactVec(cDeleteVec, cAddVec);

    }

    /**
     * Returns a new response object on every call, so no parsed state is shared between requests.
     */
    @Override
    protected UploadContactsResponse createResponseObject() {
        return new UploadContactsResponse();
    }
}
