package com.solvidor.infrastructure.localization;

import android.content.Context;

import com.solvidor.infrastructure.logging.Logger;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Locale;
import java.util.Properties;

/**
 * The app's string table, read from a raw resource of "KEY=text" lines (java.util.Properties
 * format, UTF-8). A text for another language is kept under "KEY.lang" and wins while that
 * language is set. A key the table lacks comes back as the key itself.
 */
public class LocalizedStrings {

    private final Properties table = new Properties();
    private String language = "";

    public void load(Context context, int rawId) {
        Reader reader = new InputStreamReader(context.getResources().openRawResource(rawId), java.nio.charset.Charset.forName("UTF-8"));
        try {
            table.load(reader);
        } catch (IOException e) {
            Logger.getInstance().error("LocalizedStrings:load failed %1$s", e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                // nothing left to read
            }
        }
    }

    public void setLanguage(String language) {
        this.language = language == null ? "" : language.toLowerCase(Locale.US);
    }

    public String getString(String key) {
        String text = table.getProperty(key + "." + language, table.getProperty(key));
        if (text == null) {
            Logger.getInstance().warn("LocalizedStrings: no text for %1$s", key);
            return key;
        }
        return text;
    }

    public String get(String key) {
        return getString(key);
    }

    public String getText(String key) {
        return getString(key);
    }

    /**
     * The key's text as a String.format pattern filled with args.
     */
    public String getFormattedString(String key, Object... args) {
        return String.format(getString(key), args);
    }

    public String format(String key, Object... args) {
        return getFormattedString(key, args);
    }

    public String getStringWithParam(String key, String param) {
        return getFormattedString(key, param);
    }
}
