// Stand-in for Firebase Remote Config (the SDK and its server can't be had here). Defaults come
// from setDefaultsAsync(map); fetchAndActivate() reads key=value lines from the settings file
// named by the system property "remote.config.file" or the environment variable
// REMOTE_CONFIG_FILE, activates them and completes its Task with true; a missing file fails the
// Task. getString and getLong read the activated value, else the default, else "" and 0.
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class FirebaseRemoteConfig {
    public static final String SETTINGS_PROPERTY = "remote.config.file";
    public static final String SETTINGS_VARIABLE = "REMOTE_CONFIG_FILE";

    private static FirebaseRemoteConfig instance;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> activated = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /**
     * The settings are ignored here, while the library uses them for fetch timeout and minimum
     * fetch interval.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(Map<String, Object> defaultValues) {
        defaults.clear();
        for (Map.Entry<String, Object> entry : defaultValues.entrySet()) {
            defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        String name = System.getProperty(SETTINGS_PROPERTY, System.getenv(SETTINGS_VARIABLE));
        if (name == null || name.isEmpty()) {
            return Tasks.forException(new FileNotFoundException("No remote config settings file is named"));
        }
        Properties fetched = new Properties();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(new File(name)),
                StandardCharsets.UTF_8)) {
            fetched.load(reader);
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        synchronized (this) {
            activated.clear();
            for (String key : fetched.stringPropertyNames()) {
                activated.put(key, fetched.getProperty(key));
            }
        }
        // Always true here; the library gives false when the fetched values were already active.
        return Tasks.forResult(true);
    }

    public synchronized String getString(String key) {
        String value = activated.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        try {
            return Long.parseLong(getString(key).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
