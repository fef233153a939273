package com.google.b;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Stand-in for Gson's syntax error under the shortened name that UploadContactsResponse catches.
 * A class read through {@code @JsonAdapter(ae.Factory.class)} hands on to the real Gson's own
 * adapter, and where that fails as Gson's JsonSyntaxException would, this is thrown instead.
 */
public class ae extends JsonParseException {

    public ae(Throwable cause) {
        super(cause);
    }

    public static class Factory implements TypeAdapterFactory {
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @Override
                public T read(JsonReader in) {
                    try {
                        return delegate.read(in);
                    } catch (IOException | IllegalStateException | JsonSyntaxException e) {
                        throw new ae(e);
                    }
                }
            };
        }
    }
}
