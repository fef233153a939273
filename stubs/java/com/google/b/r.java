package com.google.b;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Stand-in for the Gson builder under the shortened name that messaging.GroupData calls
 * (new r().a().b().a(json, type)). It hands on to the real Gson (com.google.gson): a() is a
 * builder step that keeps Gson's defaults, b() builds the Gson, a(json, type) parses with it.
 */
public class r {

    private final GsonBuilder builder = new GsonBuilder();
    private Gson gson;

    public r a() {
        return this;
    }

    public r b() {
        gson = builder.create();
        return this;
    }

    public <T> T a(String json, Class<T> type) {
        return (gson != null ? gson : builder.create()).fromJson(json, type);
    }
}
