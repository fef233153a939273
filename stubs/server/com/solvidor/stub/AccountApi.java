/*
 * Stand-in for the account server (ARS): sign up with a PIN sent by "SMS" to the phone number,
 * sign in with the stored password, sign out, reset password (the new password is "mailed"),
 * user info (status and credit per account), account upgrade, change of phone number, the terms
 * of service version and push registration. Accounts, PINs and the sent SMS and mails are kept in
 * memory; tests read the SMS and mails, and set an account's status and credit.
 */
package com.solvidor.stub;

import com.google.gson.JsonObject;
import com.solvidor.stub.StubServer.Reply;
import com.solvidor.stub.StubServer.Request;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static com.solvidor.stub.StubServer.str;

public class AccountApi {

    /** One account; the other APIs may read it. */
    public static class Account {
        public final String accountId;
        public final String solvidorId;
        public String email;
        public String password;
        public String phoneNumber;
        public String countryCode;
        public String language;
        public String timeZone;
        public String status = "ACTIVE";
        public double credit;
        public String authToken;
        public String sessionId;
        public String pushRegistrationId;
        final String sipPassword;

        Account(String accountId, String solvidorId, String sipPassword) {
            this.accountId = accountId;
            this.solvidorId = solvidorId;
            this.sipPassword = sipPassword;
        }
    }

    private static final String TOS_VERSION = "1";

    private final StubServer server;
    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, String> pins = new HashMap<>();
    private final Map<String, List<String>> sms = new HashMap<>();
    private final Map<String, List<String>> mail = new HashMap<>();

    AccountApi(StubServer server) {
        this.server = server;
        server.handle("/3/credentials/verify", this::verify);
        server.handle("/3/pin", this::pin);
        server.handle("/3/signup", this::signUp);
        server.handle("/3/signin", this::signIn);
        server.handle("/3/signout", this::signOut);
        server.handle("/3/password/reset", this::resetPassword);
        server.handle("/3/userinfo", this::userInfo);
        server.handle("/3/upgrade", this::upgrade);
        server.handle("/3/tosversion", r -> StubServer.json(200, one("version", TOS_VERSION)));
        server.handle("/3/push", this::push);
    }

    // -----------------------------------------------------------------------------------------
    // For tests and the other APIs

    /** The SMS sent to phoneNumber, oldest first. */
    public synchronized List<String> smsTo(String phoneNumber) {
        return new ArrayList<>(sms.getOrDefault(phoneNumber, new ArrayList<>()));
    }

    /** The mails sent to email, oldest first. */
    public synchronized List<String> mailTo(String email) {
        return new ArrayList<>(mail.getOrDefault(email.toLowerCase(Locale.US), new ArrayList<>()));
    }

    /** The PIN waiting for phoneNumber (also the one a PIN call tells), null when none. */
    public synchronized String pinFor(String phoneNumber) {
        return pins.get(phoneNumber);
    }

    public synchronized Account byEmail(String email) {
        for (Account a : accounts) {
            if (a.email != null && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account byPhone(String phoneNumber) {
        for (Account a : accounts) {
            if (phoneNumber != null && phoneNumber.equals(a.phoneNumber)) {
                return a;
            }
        }
        return null;
    }

    /** The account signed in with this auth token, or with this Solvidor id; null when none. */
    public synchronized Account byAuthorization(String authorization) {
        for (Account a : accounts) {
            if (authorization != null && (authorization.equals(a.authToken) || authorization.equals(a.solvidorId))) {
                return a;
            }
        }
        return null;
    }

    /** Solvidor id of the account with this phone number, null when none. */
    public String solvidorIdForPhone(String e164) {
        Account a = byPhone(e164);
        return a == null ? null : a.solvidorId;
    }

    /** An account that exists without a sign up (as one made on another device). */
    public synchronized Account create(String email, String password, String phoneNumber) {
        Account a = newAccount();
        a.email = email;
        a.password = password;
        a.phoneNumber = phoneNumber;
        return a;
    }

    // -----------------------------------------------------------------------------------------
    // Endpoints

    /** Email and password well formed, email and phone number free, for a new sign up. */
    private synchronized Reply verify(Request r) {
        JsonObject body = r.json();
        String email = str(body, "email");
        String phone = str(body, "phoneNumber");
        Reply invalid = checkFormat(email, str(body, "password"));
        if (invalid != null) {
            return invalid;
        }
        boolean emailInUse = byEmail(email) != null;
        boolean phoneInUse = byPhone(phone) != null;
        if (emailInUse && phoneInUse) {
            return StubServer.error(409, "EmailAndPhoneInUse");
        } else if (emailInUse) {
            return StubServer.error(409, "EmailInUse");
        } else if (phoneInUse) {
            return StubServer.error(409, "PhoneNumberInUse");
        }
        return StubServer.json(200, new JsonObject());
    }

    /** POST sends a new PIN to the number (SMS, or a call); PUT checks it. */
    private synchronized Reply pin(Request r) {
        JsonObject body = r.json();
        String phone = str(body, "phoneNumber");
        Account caller = byAuthorization(r.header("Authorization"));
        if ("PUT".equals(r.method)) {
            String pin = pins.get(phone);
            if (pin == null || !pin.equals(str(body, "pin"))) {
                return StubServer.error(400, "InvalidPin");
            }
            Account owner = byPhone(phone);
            if (caller != null) {
                if (owner != null && owner != caller) {
                    return StubServer.error(409, "PhoneNumberInUse");
                }
                caller.phoneNumber = phone;
                if ("UNREGISTERED".equals(caller.status)) {
                    caller.status = "ACTIVE";
                }
            }
            pins.remove(phone);
            return StubServer.json(200, one("phoneNumber", phone));
        }
        if (phone == null || !phone.matches("\\+[1-9][0-9]{7,14}")) {
            return StubServer.error(400, "E164ConversionFailed");
        }
        Account owner = byPhone(phone);
        boolean forAccount = body.has("forAccount") && body.get("forAccount").getAsBoolean();
        if (owner != null && !(forAccount && owner == caller)) {
            return StubServer.error(409, "PhoneNumberInUse");
        }
        String pin = String.format(Locale.US, "%06d", random.nextInt(1000000));
        pins.put(phone, pin);
        boolean byCall = body.has("byCall") && body.get("byCall").getAsBoolean();
        if (!byCall) {
            sms.computeIfAbsent(phone, k -> new ArrayList<>()).add("Your Solvidor code is " + pin);
        }
        return StubServer.json(200, new JsonObject());
    }

    private synchronized Reply signUp(Request r) {
        JsonObject body = r.json();
        String email = str(body, "email");
        String password = str(body, "password");
        String phone = str(body, "phoneNumber");
        Reply invalid = checkFormat(email, password);
        if (invalid != null) {
            return invalid;
        }
        if (byEmail(email) != null) {
            return StubServer.error(409, "EmailInUse");
        }
        if (byPhone(phone) != null) {
            return StubServer.error(409, "PhoneNumberInUse");
        }
        String pin = pins.get(phone);
        if (pin == null || !pin.equals(str(body, "pin"))) {
            return StubServer.error(400, "InvalidPin");
        }
        pins.remove(phone);
        Account a = newAccount();
        a.email = email;
        a.password = password;
        a.phoneNumber = phone;
        a.countryCode = str(body, "countryCode");
        a.language = str(body, "language");
        a.timeZone = str(body, "timeZone");
        newSession(a);
        return StubServer.json(201, accountJson(a));
    }

    private synchronized Reply signIn(Request r) {
        JsonObject body = r.json();
        Account a = byEmail(str(body, "email"));
        if (a == null || !a.password.equals(str(body, "password"))) {
            return StubServer.error(401, "InvalidLoginCredential");
        }
        if ("CANCELLED".equals(a.status)) {
            return StubServer.error(403, "AccountCancelled");
        }
        if (a.language == null) {
            a.language = str(body, "language");
            a.timeZone = str(body, "timeZone");
        }
        newSession(a);
        return StubServer.json(200, accountJson(a));
    }

    /** Ends the session; one that is already over is fine. */
    private synchronized Reply signOut(Request r) {
        Account a = byAuthorization(r.header("Authorization"));
        if (a != null) {
            a.authToken = null;
            a.sessionId = null;
        }
        return StubServer.json(200, new JsonObject());
    }

    private synchronized Reply resetPassword(Request r) {
        String email = str(r.json(), "email");
        Account a = email == null ? null : byEmail(email);
        if (a == null) {
            return StubServer.error(404, "InvalidEmailAddress");
        }
        a.password = token().substring(0, 8);
        mail.computeIfAbsent(a.email.toLowerCase(Locale.US), k -> new ArrayList<>()).add("Your new Solvidor password is " + a.password);
        return StubServer.json(200, new JsonObject());
    }

    private synchronized Reply userInfo(Request r) {
        Account a = byAuthorization(r.header("Authorization"));
        if (a == null || a.authToken == null) {
            return StubServer.error(401, "GeneralError");
        }
        JsonObject info = new JsonObject();
        info.addProperty("status", a.status);
        info.addProperty("credit", a.credit);
        info.addProperty("phoneNumber", a.phoneNumber);
        if (a.email != null) {
            info.addProperty("email", a.email);
        }
        return StubServer.json(200, info);
    }

    /** Gives a signed-in account without an email its email and password. */
    private synchronized Reply upgrade(Request r) {
        Account a = byAuthorization(r.header("Authorization"));
        if (a == null || a.authToken == null) {
            return StubServer.error(401, "InvalidUser");
        }
        JsonObject body = r.json();
        String email = str(body, "email");
        String password = str(body, "password");
        Reply invalid = checkFormat(email, password);
        if (invalid != null) {
            return invalid;
        }
        if (a.email != null) {
            return StubServer.error(409, "AccountAlreadyUpdated");
        }
        if (byEmail(email) != null) {
            return StubServer.error(409, "EmailInUse");
        }
        a.email = email;
        a.password = password;
        return StubServer.json(200, accountJson(a));
    }

    private synchronized Reply push(Request r) {
        Account a = byAuthorization(r.header("Authorization"));
        if (a == null) {
            return StubServer.error(401, "GeneralError");
        }
        a.pushRegistrationId = str(r.json(), "registrationId");
        return StubServer.json(200, new JsonObject());
    }

    // -----------------------------------------------------------------------------------------

    /** The app's format errors for an email and a password of at least 6 characters; null when both are fine. */
    private static Reply checkFormat(String email, String password) {
        boolean emailOk = email != null && email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
        boolean passwordOk = password != null && password.length() >= 6;
        if (!emailOk && !passwordOk) {
            return StubServer.error(400, "InvalidEmailAndPassword");
        } else if (!emailOk) {
            return StubServer.error(400, "InvalidEmailAddress");
        } else if (!passwordOk) {
            return StubServer.error(400, "InvalidPassword");
        }
        return null;
    }

    private Account newAccount() {
        int n = accounts.size() + 1;
        Account a = new Account(Integer.toString(1000 + n), "0v" + (1000 + n), token());
        accounts.add(a);
        return a;
    }

    private void newSession(Account a) {
        a.authToken = token();
        a.sessionId = token();
    }

    private String token() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private JsonObject accountJson(Account a) {
        JsonObject json = new JsonObject();
        json.addProperty("accountId", a.accountId);
        json.addProperty("solvidorId", a.solvidorId);
        json.addProperty("username", a.solvidorId);
        json.addProperty("sipPassword", a.sipPassword);
        json.addProperty("sipProxy", server.url().replaceAll("^http://|/$", ""));
        json.addProperty("securityToken", a.sessionId);
        json.addProperty("sessionId", a.sessionId);
        json.addProperty("authToken", a.authToken);
        if (a.email != null) {
            json.addProperty("email", a.email);
        }
        json.addProperty("phoneNumber", a.phoneNumber);
        json.addProperty("countryCode", a.countryCode);
        json.addProperty("language", a.language);
        json.addProperty("timeZone", a.timeZone);
        json.addProperty("status", a.status);
        json.addProperty("credit", a.credit);
        return json;
    }

    private static JsonObject one(String name, String value) {
        JsonObject json = new JsonObject();
        json.addProperty(name, value);
        return json;
    }
}
