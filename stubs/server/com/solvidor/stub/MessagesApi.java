/*
 * Stand-in for the message server (MessageServlet: search, post, put and attachments; the group
 * path; the video message paths; the cloud token) and for the cloud object store the AWS SDK's
 * AmazonS3Client talks to (path style, bucket "attachments"). Every message is kept once and
 * listed in the mailbox of each account it concerns, with that account's direction and read
 * state, so one account's message reaches the other. Attachment files, wherever they were
 * uploaded, live in the object store. Push reception reports are kept for the tests. State is
 * kept in memory. Its settings turn the app's cloud storage on, with this store as its endpoint.
 */
package com.solvidor.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvidor.stub.AccountApi.Account;
import com.solvidor.stub.StubServer.Reply;
import com.solvidor.stub.StubServer.Request;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import static com.solvidor.stub.StubServer.str;

public class MessagesApi {

    public static final String BUCKET = "attachments";

    /** One message as the server keeps it. */
    public static class Message {
        public final long id;
        public final long creationTime;
        public final String type;
        public final String from;
        public final String fromDisplayName;
        public final String to;
        public final String body;
        public final String data;
        String sendType = "onnet";
        public String subType;

        Message(long id, long creationTime, String type, String from, String fromDisplayName, String to, String body, String data) {
            this.id = id;
            this.creationTime = creationTime;
            this.type = type;
            this.from = from;
            this.fromDisplayName = fromDisplayName;
            this.to = to;
            this.body = body;
            this.data = data;
        }
    }

    /** A message in one account's mailbox. */
    public static class Entry {
        public final Message message;
        public final boolean incoming;
        public boolean read;

        Entry(Message message, boolean incoming) {
            this.message = message;
            this.incoming = incoming;
            read = !incoming;
        }
    }

    private static class Group {
        String name;
        final String owner;
        final List<String> members = new ArrayList<>();

        Group(String owner) {
            this.owner = owner;
        }
    }

    private final StubServer server;
    private final Map<String, List<Entry>> mailboxes = new HashMap<>();
    private final Map<String, Group> groups = new HashMap<>();
    /** Object store: key -> bytes. */
    private final Map<String, byte[]> objects = new HashMap<>();
    /** Message id + "/" + file name -> object key. */
    private final Map<String, String> attachments = new HashMap<>();
    private final List<String> pushReports = new ArrayList<>();
    private long lastId = 100;
    private long lastTime;

    MessagesApi(StubServer server) {
        this.server = server;
        server.handle("/mws/MessageServlet", this::servlet);
        server.handle("/mws/client/group/", this::group);
        server.handle("/messages/client/onnet/", this::post);
        server.handle("/messages/client/token", this::token);
        server.handle("/" + BUCKET + "/", this::object);
        server.handle("/push/report", this::pushReport);
        server.settings.put("USE_AMAZON_ATTACHMENT", true);
        server.settings.put("AMAZON_S3_ENDPOINT", server.url());
        server.settings.put("PUSH_REPORT_URL", server.url() + "push/report");
    }

    // -----------------------------------------------------------------------------------------
    // For tests

    /** The mailbox of the account with this Solvidor id, oldest first. */
    public synchronized List<Entry> mailbox(String solvidorId) {
        return new ArrayList<>(mailboxes.getOrDefault(solvidorId, new ArrayList<>()));
    }

    /** Records a call from caller that callee did not answer, as the call server does. */
    public synchronized Message missedCall(Account callee, Account caller, String callerType) {
        JsonObject data = new JsonObject();
        data.addProperty("type", "call");
        data.addProperty("callertype", callerType);
        Message m = newMessage("MissedCall", caller.solvidorId, caller.phoneNumber, callee.solvidorId, "", data.toString());
        deliver(m, caller.solvidorId, false);
        deliver(m, callee.solvidorId, true);
        return m;
    }

    public synchronized List<String> pushReports() {
        return new ArrayList<>(pushReports);
    }

    /** The object store key of a message's attachment, null when it has none of that name. */
    public synchronized String attachmentKey(long messageId, String fileName) {
        return attachments.get(messageId + "/" + fileName);
    }

    public synchronized byte[] object(String key) {
        return objects.get(key);
    }

    // -----------------------------------------------------------------------------------------
    // MessageServlet

    private Reply servlet(Request r) throws Exception {
        if ("POST".equals(r.method)) {
            return post(r);
        } else if ("PUT".equals(r.method)) {
            return put(r);
        } else if ("attachment".equals(r.param("requestType"))) {
            return attachment(r);
        }
        return search(r);
    }

    private synchronized Reply search(Request r) {
        Account account = server.accounts.byAuthorization(r.param("solvidorId"));
        if (account == null) {
            return StubServer.error(401, "InvalidUser");
        }
        List<String> types = r.query.getOrDefault("messageType", new ArrayList<>());
        String direction = r.param("messageDirection");
        long newerTime = r.param("newerTime") == null ? 0 : Long.parseLong(r.param("newerTime"));
        JsonArray messages = new JsonArray();
        for (Entry e : mailbox(account.solvidorId)) {
            Message m = e.message;
            if (m.creationTime > newerTime && (types.isEmpty() || types.contains(m.type))
                    && (direction == null || direction.equals(e.incoming ? "I" : "O"))) {
                messages.add(toJson(e));
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("messages", messages);
        return StubServer.json(200, reply);
    }

    private JsonObject toJson(Entry e) {
        Message m = e.message;
        JsonObject json = new JsonObject();
        json.addProperty("messageId", m.id);
        json.addProperty("body", m.body);
        json.addProperty("creationTime", m.creationTime);
        json.addProperty("sendTime", m.creationTime);
        json.addProperty("lastModifyTime", m.creationTime);
        json.addProperty("direction", e.incoming ? "I" : "O");
        json.addProperty("messageType", m.type);
        json.addProperty("subType", m.subType);
        json.addProperty("to", m.to);
        json.addProperty("from", m.from);
        json.addProperty("fromDisplayName", m.fromDisplayName);
        json.addProperty("status", "DELIVERED");
        json.addProperty("userStatus", e.read ? "READ" : "UNREAD");
        json.addProperty("attachmentsCount", m.data != null && m.data.startsWith("[") ? 1 : 0);
        json.addProperty("data", m.data);
        json.addProperty("sendType", m.sendType);
        return json;
    }

    /** Marks the listed messages read in the sender's mailbox; each one found answers status 1. */
    private synchronized Reply put(Request r) {
        JsonObject body = r.json();
        Account account = sender(r, body);
        if (account == null) {
            return StubServer.error(401, "InvalidUser");
        }
        JsonArray list = new JsonArray();
        for (JsonElement item : body.getAsJsonArray("list")) {
            String id = item.getAsJsonObject().get("messageId").getAsString();
            boolean found = false;
            for (Entry e : mailboxes.getOrDefault(account.solvidorId, new ArrayList<>())) {
                if (Long.toString(e.message.id).equals(id)) {
                    e.read = true;
                    found = true;
                }
            }
            JsonObject answer = item.getAsJsonObject().deepCopy();
            answer.addProperty("status", found ? 1 : 0);
            list.add(answer);
        }
        JsonObject reply = new JsonObject();
        reply.add("list", list);
        return StubServer.json(200, reply);
    }

    /** A one-to-one message, as JSON or as a "message" part with its "file" part. */
    private synchronized Reply post(Request r) throws Exception {
        Map<String, Part> parts = parts(r);
        JsonObject body = parts.containsKey("message") ? JsonParser.parseString(parts.get("message").text()).getAsJsonObject() : r.json();
        Account from = sender(r, body);
        if (from == null) {
            return StubServer.error(401, "InvalidUser");
        }
        String to = str(body, "to");
        Account recipient = account(to);
        Message m = newMessage("SMS", from.solvidorId, str(body, "fromDisplayName"), recipient == null ? to : recipient.solvidorId,
                str(body, "body"), str(body, "data"));
        m.subType = str(body, "subType");
        m.sendType = recipient == null ? "offnet" : "onnet";
        keepAttachment(m, body, parts.get("file"));
        deliver(m, from.solvidorId, false);
        if (recipient != null && recipient != from) {
            deliver(m, recipient.solvidorId, true);
        }
        return created(m);
    }

    private Reply attachment(Request r) {
        String key;
        synchronized (this) {
            key = attachments.get(r.param("messageId") + "/" + r.param("attachmentFileName"));
        }
        byte[] bytes = key == null ? null : object(key);
        return bytes == null ? StubServer.error(404, "NotFound") : new Reply(200, "application/octet-stream", bytes);
    }

    // -----------------------------------------------------------------------------------------
    // Groups

    /**
     * A chat message to the group (messageType SMS) or a change of it (GRP_CREATE, GRP_NAME,
     * GRP_ICON, GRP_JOIN); only members may post, and every member receives the result.
     */
    private synchronized Reply group(Request r) throws Exception {
        String groupId = r.path.substring("/mws/client/group/".length());
        Map<String, Part> parts = parts(r);
        JsonObject body = parts.containsKey("message") ? JsonParser.parseString(parts.get("message").text()).getAsJsonObject() : r.json();
        Account from = sender(r, body);
        if (from == null) {
            return StubServer.error(401, "InvalidUser");
        }
        String type = str(body, "messageType");
        Group group = groups.get(groupId);
        if ("GRP_CREATE".equals(type)) {
            if (group != null) {
                return StubServer.error(409, "GroupExists");
            }
            group = new Group(from.solvidorId);
            group.members.add(from.solvidorId);
            groups.put(groupId, group);
        } else if (group == null || !group.members.contains(from.solvidorId)) {
            return StubServer.error(403, "NotAMember");
        }
        if (body.has("name")) {
            group.name = str(body, "name");
        }
        if (body.has("members")) {
            for (JsonElement number : body.getAsJsonArray("members")) {
                Account member = account(number.getAsString());
                if (member != null && !group.members.contains(member.solvidorId)) {
                    group.members.add(member.solvidorId);
                }
            }
        }
        Message m;
        if ("SMS".equals(type)) {
            m = newMessage("GRP_SMS", from.solvidorId, str(body, "fromDisplayName"), groupId, str(body, "body"), str(body, "data"));
            m.subType = str(body, "subType");
            keepAttachment(m, body, parts.get("file"));
        } else {
            m = newMessage(type, from.solvidorId, str(body, "fromDisplayName"), groupId, "", groupJson(groupId, group));
            if (body.has("icon")) {
                store(m.id + "/icon.jpg", Base64.getDecoder().decode(str(body, "icon")));
                attachments.put(m.id + "/icon.jpg", m.id + "/icon.jpg");
            }
        }
        for (String member : group.members) {
            deliver(m, member, !member.equals(from.solvidorId));
        }
        return created(m);
    }

    private String groupJson(String groupId, Group group) {
        JsonObject json = new JsonObject();
        json.addProperty("groupId", groupId);
        json.addProperty("name", group.name);
        JsonArray members = new JsonArray();
        for (String id : group.members) {
            Account a = server.accounts.byAuthorization(id);
            JsonObject member = new JsonObject();
            member.addProperty("userId", id);
            member.addProperty("displayName", a.email != null ? a.email : a.phoneNumber);
            member.addProperty("role", id.equals(group.owner) ? "OWNER" : "GROUP_ROLE_MEMBER");
            members.add(member);
        }
        json.add("members", members);
        return json.toString();
    }

    // -----------------------------------------------------------------------------------------
    // Cloud storage

    /** Session credentials with the bucket and key to write a new file to, or to read a message's. */
    private synchronized Reply token(Request r) {
        if (server.accounts.byAuthorization(r.param("solvidorId")) == null) {
            return StubServer.error(401, "InvalidUser");
        }
        String key;
        if ("READ_TOKEN".equals(r.param("requestType"))) {
            key = attachments.get(r.param("messageId") + "/" + r.param("attachmentFileName"));
            if (key == null) {
                return StubServer.error(404, "NotFound");
            }
        } else {
            key = "upload/" + UUID.randomUUID() + "/" + r.param("attachmentFileName");
        }
        JsonObject json = new JsonObject();
        json.addProperty("accessKeyId", "STANDIN" + UUID.randomUUID().toString().substring(0, 8));
        json.addProperty("secretAccessKey", UUID.randomUUID().toString());
        json.addProperty("sessionToken", UUID.randomUUID().toString());
        json.addProperty("bucket", BUCKET);
        json.addProperty("key", key);
        return StubServer.json(200, json);
    }

    /** PUT stores an object, GET reads it, whole or the byte range asked for. */
    private Reply object(Request r) throws Exception {
        String key = r.path.substring(("/" + BUCKET + "/").length());
        // Any request, with or without a signature, is accepted for both PUT and GET in this stub,
        // and the credentials handed out by token are never checked, unlike S3, which rejects a
        // request whose signature does not match valid credentials with 403.
        if ("PUT".equals(r.method)) {
            store(key, r.body);
            Reply reply = new Reply(200, "application/xml", new byte[0]);
            reply.headers.put("ETag", "\"" + md5(r.body) + "\"");
            return reply;
        }
        // Every method but PUT is answered as a GET here, so a DELETE leaves the object in place
        // and a HEAD gets the whole body, whereas S3 removes the object on DELETE and sends
        // headers only on HEAD.
        byte[] bytes = object(key);
        if (bytes == null) {
            return new Reply(404, "application/xml", "<Error><Code>NoSuchKey</Code></Error>".getBytes(StandardCharsets.UTF_8));
        }
        String range = r.header("Range");
        int start = 0;
        int end = bytes.length - 1;
        if (range != null && range.startsWith("bytes=")) {
            String[] bounds = range.substring(6).split("-");
            // A suffix range such as bytes=-500 leaves bounds[0] empty, so parseInt throws in this
            // stub, while S3 answers it with the last 500 bytes of the object.
            start = Integer.parseInt(bounds[0]);
            // A range that starts past the object's last byte makes Arrays.copyOfRange below throw
            // in this stub, where S3 answers 416 InvalidRange; a range with several parts, such as
            // bytes=0-9,20-29, is not split on commas here and so also fails to parse.
            end = bounds.length > 1 && !bounds[1].isEmpty() ? Math.min(end, Integer.parseInt(bounds[1])) : end;
        }
        // The content type is always application/octet-stream in this stub, whatever Content-Type
        // the object was uploaded with; S3 keeps the type given at upload and returns it on GET.
        Reply reply = new Reply(range == null ? 200 : 206, "application/octet-stream", Arrays.copyOfRange(bytes, start, end + 1));
        reply.headers.put("ETag", "\"" + md5(bytes) + "\"");
        if (range != null) {
            reply.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
        }
        return reply;
    }

    private synchronized void store(String key, byte[] bytes) {
        objects.put(key, bytes);
    }

    private synchronized Reply pushReport(Request r) {
        pushReports.add(r.text());
        return StubServer.json(200, new JsonObject());
    }

    // -----------------------------------------------------------------------------------------

    private Message newMessage(String type, String from, String fromDisplayName, String to, String body, String data) {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return new Message(++lastId, lastTime, type, from, fromDisplayName, to, body, data);
    }

    private void deliver(Message m, String solvidorId, boolean incoming) {
        mailboxes.computeIfAbsent(solvidorId, k -> new ArrayList<>()).add(new Entry(m, incoming));
    }

    /** The sent file (a "file" part, or an object uploaded with a write token) becomes the message's. */
    private void keepAttachment(Message m, JsonObject body, Part file) {
        if (file != null) {
            String key = m.id + "/" + file.fileName;
            store(key, file.bytes);
            attachments.put(key, key);
        }
        if (body.has("attachments")) {
            for (JsonElement item : body.getAsJsonArray("attachments")) {
                JsonObject a = item.getAsJsonObject();
                attachments.put(m.id + "/" + str(a, "fileName"), str(a, "key"));
            }
        }
    }

    private Reply created(Message m) {
        JsonObject json = new JsonObject();
        json.addProperty("messageId", m.id);
        json.addProperty("creationTime", m.creationTime);
        return StubServer.json(201, json);
    }

    /**
     * The sender: by the Authorization header, else by "from" (its SIP user name, the Solvidor id).
     * A request that carries a security token must carry the one its account got at sign-in.
     */
    private Account sender(Request r, JsonObject body) {
        Account a = server.accounts.byAuthorization(r.header("Authorization"));
        a = a != null ? a : server.accounts.byAuthorization(str(body, "from"));
        return a == null || (body.has("securityToken") && !Objects.equals(str(body, "securityToken"), a.sessionId)) ? null : a;
    }

    /** The account a recipient names: its Solvidor id or phone number. */
    private Account account(String idOrNumber) {
        if (idOrNumber == null) {
            return null;
        }
        Account a = server.accounts.byAuthorization(idOrNumber);
        return a != null ? a : server.accounts.byPhone(idOrNumber);
    }

    private static String md5(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    // -----------------------------------------------------------------------------------------
    // multipart/form-data

    private static class Part {
        String fileName;
        byte[] bytes;

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart/form-data body by name; empty for any other body. */
    private static Map<String, Part> parts(Request r) {
        Map<String, Part> parts = new LinkedHashMap<>();
        String type = r.header("Content-Type");
        if (type == null || !type.startsWith("multipart/form-data") || !type.contains("boundary=")) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0]).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = r.body;
        int at = indexOf(body, boundary, 0);
        while (at >= 0) {
            int headersStart = at + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            Part part = new Part();
            part.bytes = Arrays.copyOfRange(body, headersEnd + 4, next - 2);
            String name = attribute(headers, "name");
            part.fileName = attribute(headers, "filename");
            if (name != null) {
                parts.put(name, part);
            }
            at = next;
        }
        return parts;
    }

    private static String attribute(String headers, String name) {
        int i = headers.indexOf(" " + name + "=\"");
        if (i < 0) {
            i = headers.indexOf(";" + name + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + name.length() + 3;
        return headers.substring(start, headers.indexOf('"', start));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
