/*
 * Stand-in for the roaming server (ReachMe Roaming), which can't be had: per account, whether it
 * is roaming, its registration period and whether its calls are forwarded. The app posts to
 * 3/roaming/{accountId}/request (the device's SIM), status, enroll (Activate, Renew, Deactivate)
 * and resend (the call forwarding state) with the account's auth token; every answer carries the
 * account's roaming status as the app reads it. An account may enroll while it is roaming and its
 * credit buys at least a minute at the roaming rate. Tests set whether an account is roaming.
 */
package com.solvidor.stub;

import com.google.gson.JsonObject;
import com.solvidor.stub.AccountApi.Account;
import com.solvidor.stub.StubServer.Reply;
import com.solvidor.stub.StubServer.Request;

import java.util.HashMap;
import java.util.Map;

public class RoamingApi {

    /** USD per minute of a forwarded call. */
    static final double RATE = 0.05;
    static final int DURATION_DAYS = 7;
    static final int GRACE_PERIOD_DAYS = 1;
    /** The number forwarded calls go to (a fictional one). */
    static final String ACCESS_NUMBER = "+15555550100";

    /** The roaming state of one account. */
    public static class Roaming {
        public boolean roaming;
        /** Null until the account first enrolls. */
        public Boolean registered;
        public long startSecond;
        public int durationDays;
        public boolean forwarding;
        public String imsi;
    }

    private final StubServer server;
    private final Map<String, Roaming> states = new HashMap<>();

    RoamingApi(StubServer server) {
        this.server = server;
        server.handle("/3/roaming/", this::roaming);
    }

    public synchronized Roaming of(String accountId) {
        return states.computeIfAbsent(accountId, k -> new Roaming());
    }

    private synchronized Reply roaming(Request request) {
        Account a = server.accounts.byAuthorization(request.header("Authorization"));
        String[] path = request.path.split("/");
        if (a == null || path.length != 5 || !path[3].equals(a.accountId)) {
            return StubServer.error(401, "Unauthorized");
        }
        Roaming r = of(a.accountId);
        JsonObject body = request.json();
        boolean done = true;
        switch (path[4]) {
            case "request":
                r.imsi = body.has("imsi") ? body.get("imsi").getAsString() : null;
                break;
            case "status":
                break;
            case "enroll":
                done = enroll(r, body.get("action").getAsString(), minutes(a));
                break;
            case "resend":
                r.forwarding = body.get("active").getAsBoolean();
                break;
            default:
                return StubServer.error(404, "NotFound");
        }
        return StubServer.json(200, status(a, r, done));
    }

    private static boolean enroll(Roaming r, String action, int minutes) {
        switch (action) {
            case "Activate":
                if (!r.roaming || minutes <= 0) {
                    return false;
                }
                r.registered = true;
                r.startSecond = System.currentTimeMillis() / 1000;
                r.durationDays = DURATION_DAYS;
                return true;
            case "Renew":
                if (r.registered == null) {
                    return false;
                }
                // A period that has ended is followed by a new one from now.
                long now = System.currentTimeMillis() / 1000;
                if (now > r.startSecond + r.durationDays * 86400L) {
                    r.startSecond = now;
                    r.durationDays = 0;
                }
                r.registered = true;
                r.durationDays += DURATION_DAYS;
                return true;
            case "Deactivate":
                if (r.registered != null) {
                    r.registered = false;
                }
                r.forwarding = false;
                return true;
            default:
                return false;
        }
    }

    private static int minutes(Account a) {
        return (int) (a.credit / RATE);
    }

    private static JsonObject status(Account a, Roaming r, boolean done) {
        if (Boolean.TRUE.equals(r.registered) && System.currentTimeMillis() / 1000 > r.startSecond + r.durationDays * 86400L) {
            r.registered = false;
        }
        int minutes = minutes(a);
        boolean mayEnroll = r.roaming || Boolean.TRUE.equals(r.registered);
        JsonObject json = new JsonObject();
        json.addProperty("requestStatus", done ? "SUCCESS" : "FAILURE");
        json.addProperty("enrollmentStatus", !mayEnroll ? "ROAMING_ENROLLMENT_NOT_ALLOWED"
                : minutes > 0 ? "ROAMING_ENROLLMENT_ALLOWED" : "ROAMING_ENROLLMENT_ALLOWED_NO_BALANCE");
        json.addProperty("serviceStatus", r.forwarding ? "ACTIVE" : "INACTIVE");
        json.addProperty("isRoaming", r.roaming);
        json.addProperty("availableMinutes", minutes);
        json.addProperty("rateCost", String.format(java.util.Locale.US, "%.2f", RATE));
        if (r.registered != null) {
            json.addProperty("registrationStatus", r.registered);
            json.addProperty("activationProcessStatus", "SUCCESS");
            json.addProperty("accessNumber", ACCESS_NUMBER);
            json.addProperty("durationDays", r.durationDays);
            json.addProperty("gracePeriodDays", GRACE_PERIOD_DAYS);
            json.addProperty("startSecond", r.startSecond);
            json.addProperty("activationAutomatic", false);
            json.addProperty("activationDialingString", "**21*" + ACCESS_NUMBER + "#");
            json.addProperty("deactivationDialingString", "##21#");
        }
        return json;
    }
}
