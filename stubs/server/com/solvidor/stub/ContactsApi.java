/*
 * Stand-in for the contacts server: keeps each account's uploaded address book
 * (3/uploadcontacts/{account}: a full upload replaces it, otherwise the deletions, then the
 * additions are applied) and answers, for the account with that phone number, which of its
 * contacts' numbers belong to app users (3/getcontacts/{phone}). State is kept in memory.
 */
package com.solvidor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvidor.stub.StubServer.Reply;
import com.solvidor.stub.StubServer.Request;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import static com.solvidor.stub.StubServer.str;

public class ContactsApi {

    /** One uploaded number: the contact's name and the number's label. */
    private static class Item {
        final String name;
        final String label;

        Item(String name, String label) {
            this.name = name;
            this.label = label;
        }
    }

    /** One account's address book: contact id -> number -> item, and its version stamp. */
    private static class Book {
        final Map<String, Map<String, Item>> contacts = new LinkedHashMap<>();
        String deviceUid;
        int stamp;
    }

    private final StubServer server;
    private final Map<String, Book> books = new HashMap<>();

    ContactsApi(StubServer server) {
        this.server = server;
        server.handle("/3/uploadcontacts/", this::upload);
        server.handle("/3/getcontacts/", this::get);
    }

    private synchronized Reply upload(Request request) {
        String accountId = request.path.substring("/3/uploadcontacts/".length());
        AccountApi.Account account = server.accounts.byAuthorization(request.header("Authorization"));
        if (account == null || !account.accountId.equals(accountId)) {
            return StubServer.error(401, "Unauthorized");
        }
        JsonObject body = request.json();
        Book book = books.computeIfAbsent(accountId, k -> new Book());
        book.deviceUid = str(body, "device_uid");
        if ("Y".equals(str(body, "full_sync"))) {
            book.contacts.clear();
        }
        JsonObject vec = body.has("contact_vec") ? body.getAsJsonObject("contact_vec") : new JsonObject();
        for (JsonElement element : array(vec, "contact_delete_vec")) {
            JsonObject contact = element.getAsJsonObject();
            Map<String, Item> items = book.contacts.get(str(contact, "contact_id"));
            if (items != null) {
                for (JsonElement number : array(contact, "contact_item_id")) {
                    items.remove(number.getAsString());
                }
                if (items.isEmpty()) {
                    book.contacts.remove(str(contact, "contact_id"));
                }
            }
        }
        for (JsonElement element : array(vec, "contact_add_vec")) {
            JsonObject contact = element.getAsJsonObject();
            Map<String, Item> items = book.contacts.computeIfAbsent(str(contact, "contact_id"), k -> new LinkedHashMap<>());
            for (JsonElement data : array(contact, "contact_data")) {
                JsonObject item = data.getAsJsonObject();
                items.put(str(item, "contact_item_id"), new Item(str(contact, "contact_name"), str(item, "contact_label")));
            }
        }
        book.stamp++;

        JsonObject reply = new JsonObject();
        reply.addProperty("solvidor_id", account.solvidorId);
        reply.addProperty("device_uid", book.deviceUid);
        reply.addProperty("device_update_stamp", String.valueOf(book.stamp));
        return StubServer.json(200, reply);
    }

    /** sub_type O lists only the numbers of app users, any other all uploaded numbers. */
    private synchronized Reply get(Request request) {
        String phone = request.path.substring("/3/getcontacts/".length());
        AccountApi.Account account = server.accounts.byAuthorization(request.header("Authorization"));
        if (account == null) {
            return StubServer.error(401, "Unauthorized");
        }
        if (!phone.equals(account.phoneNumber)) {
            return StubServer.error(403, "Forbidden");
        }
        Book book = books.computeIfAbsent(account.accountId, k -> new Book());
        boolean onlyUsers = "O".equals(request.param("sub_type"));
        JsonArray list = new JsonArray();
        for (Map.Entry<String, Map<String, Item>> contact : book.contacts.entrySet()) {
            for (Map.Entry<String, Item> item : contact.getValue().entrySet()) {
                String solvidorId = server.accounts.solvidorIdForPhone(item.getKey());
                if (onlyUsers && solvidorId == null) {
                    continue;
                }
                JsonObject entry = new JsonObject();
                entry.addProperty("contact_id", item.getKey());
                entry.addProperty("contact_grp_id", contact.getKey());
                entry.addProperty("contact_name", item.getValue().name);
                entry.addProperty("contact_label", item.getValue().label);
                entry.addProperty("solvidor_id", solvidorId);
                entry.addProperty("vdv_ind", "N");
                list.add(entry);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("solvidor_id", account.solvidorId);
        reply.addProperty("device_uid", book.deviceUid);
        reply.addProperty("device_update_stamp", String.valueOf(book.stamp));
        reply.add("contact_list", list);
        return StubServer.json(200, reply);
    }

    private static JsonArray array(JsonObject json, String name) {
        return json.has(name) && json.get(name).isJsonArray() ? json.getAsJsonArray(name) : new JsonArray();
    }
}
