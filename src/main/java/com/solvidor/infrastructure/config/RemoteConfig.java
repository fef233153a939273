package com.solvidor.infrastructure.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.solvidor.account.AccountRequest;
import com.solvidor.account.AccountResponse;
import com.solvidor.infrastructure.logging.Logger;
import com.solvidor.infrastructure.network.BaseRequest;
import com.solvidor.infrastructure.network.HttpMethod;
import com.solvidor.infrastructure.util.ConfigValue;

import java.util.Map;

/**
 * The server-driven settings (FORCE_UPDATE_VERSION, HELP_URL ...), kept by name in their own
 * SharedPreferences file so they survive restarts. load fills them once from the app settings
 * keys each name maps to, and fetch from the app's server at each start; a getter returns its
 * default for a name that holds no value.
 */
public class RemoteConfig {

    private static final String FILE = "remote_config";
    private static final String LOADED = "_loaded";

    private static final RemoteConfig instance = new RemoteConfig();

    private SharedPreferences values;

    public static RemoteConfig getInstance() {
        return instance;
    }

    public void init(Context context) {
        values = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public RemoteConfig getProperties() {
        return this;
    }

    public RemoteConfig getSettings() {
        return this;
    }

    public RemoteConfig getConfig() {
        return this;
    }

    public RemoteConfig getValues() {
        return this;
    }

    public boolean isLoaded() {
        return values.getBoolean(LOADED, false);
    }

    /**
     * Reads each name's value from the app settings key its holder names, as the holder's type.
     */
    public void load(Context context, Map<String, ConfigValue> configMap) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = values.edit();
        for (Map.Entry<String, ConfigValue> entry : configMap.entrySet()) {
            entry.getValue().copy(settings, editor, entry.getKey());
        }
        editor.putBoolean(LOADED, true).apply();
        Logger.getInstance().debug("RemoteConfig:load %1$s names", configMap.size());
    }

    /**
     * Asks the app's server for the settings (one request) and stores the value it gives for each
     * name, as the name's holder's type. A failed request keeps what is stored. done runs on the
     * main thread once the reply is handled.
     */
    public void fetch(final Map<String, ConfigValue> configMap, final Runnable done) {
        new AccountRequest("ConfigRequest", HttpMethod.GET, "3/config", null).executeAsync(new BaseRequest.Listener<AccountResponse>() {
            @Override
            public void onResponse(AccountResponse response) {
                if (response.isOK()) {
                    SharedPreferences.Editor editor = values.edit();
                    for (Map.Entry<String, ConfigValue> entry : configMap.entrySet()) {
                        entry.getValue().set(editor, entry.getKey(), response.getData().opt(entry.getKey()));
                    }
                    editor.apply();
                }
                Logger.getInstance().debug("RemoteConfig:fetch %1$s", response.getResponseCode());
                done.run();
            }
        });
    }

    public String getString(String name, String defaultValue) {
        return values.getString(name, defaultValue);
    }

    public int getInt(String name, int defaultValue) {
        return values.getInt(name, defaultValue);
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return values.getBoolean(name, defaultValue);
    }

    public float getFloat(String name, float defaultValue) {
        return values.getFloat(name, defaultValue);
    }
}
