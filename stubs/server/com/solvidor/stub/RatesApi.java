/*
 * Stand-in for the rates server: the price per minute of a call to a number
 * (3/getrates/{E.164 digits}), found by the longest country prefix of the number in the small
 * table below. A number that is not 7 to 15 digits, or whose prefix is not in the table, is
 * invalid (400/404 {"code":"InvalidNumber"}).
 */
package com.solvidor.stub;

import com.google.gson.JsonObject;
import com.solvidor.stub.StubServer.Reply;
import com.solvidor.stub.StubServer.Request;

public class RatesApi {

    /** Prefix, country, ISO code, USD per minute. */
    private static final String[][] RATES = {
            {"1", "United States", "US", "0.010"},
            {"1876", "Jamaica", "JM", "0.210"},
            {"44", "United Kingdom", "GB", "0.020"},
            {"447", "United Kingdom (mobile)", "GB", "0.040"},
            {"33", "France", "FR", "0.020"},
            {"49", "Germany", "DE", "0.020"},
            {"52", "Mexico", "MX", "0.030"},
            {"55", "Brazil", "BR", "0.050"},
            {"86", "China", "CN", "0.020"},
            {"91", "India", "IN", "0.015"},
            {"972", "Israel", "IL", "0.030"},
            {"234", "Nigeria", "NG", "0.120"},
    };

    private final StubServer server;

    RatesApi(StubServer server) {
        this.server = server;
        server.handle("/3/getrates/", this::rate);
    }

    private Reply rate(Request request) {
        if (server.accounts.byAuthorization(request.header("Authorization")) == null) {
            return StubServer.error(401, "Unauthorized");
        }
        String number = request.path.substring("/3/getrates/".length());
        if (!number.matches("[0-9]{7,15}")) {
            return StubServer.error(400, "InvalidNumber");
        }
        String[] best = null;
        for (String[] rate : RATES) {
            if (number.startsWith(rate[0]) && (best == null || rate[0].length() > best[0].length())) {
                best = rate;
            }
        }
        if (best == null) {
            return StubServer.error(404, "InvalidNumber");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("prefix", best[0]);
        reply.addProperty("country", best[1]);
        reply.addProperty("iso", best[2]);
        reply.addProperty("rate", Double.parseDouble(best[3]));
        reply.addProperty("currency", "USD");
        return StubServer.json(200, reply);
    }
}
