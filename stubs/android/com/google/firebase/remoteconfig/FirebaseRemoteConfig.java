// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (firebase-config 21.x, not in
// the build): a plain stand-in with the members the app calls, not Firebase. Its "server" is the
// settings file remote_config.json at the root of the classpath (stubs/resources).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Remote config of the app. fetchAndActivate reads the key/value pairs of /remote_config.json and
 * makes them the active values, unless the last fetch is more recent than the minimum fetch
 * interval; the getters read the active values, a missing key giving false, 0 or "" as Firebase
 * does. The task fails when the file is missing or is not a JSON object.
 */
public class FirebaseRemoteConfig {

    static final String CONFIG_RESOURCE = "/remote_config.json";

    private static final Pattern TRUE = Pattern.compile("^(1|true|t|yes|y|on)$", Pattern.CASE_INSENSITIVE);

    private static FirebaseRemoteConfig instance;

    private Map<String, String> activeValues = new HashMap<>();
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private long lastFetchTime;

    private FirebaseRemoteConfig() {
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    /** Result: true when the fetched values differ from the ones that were active. */
    public Task<Boolean> fetchAndActivate() {
        long now = System.currentTimeMillis();
        if (lastFetchTime > 0 && now - lastFetchTime < settings.getMinimumFetchIntervalInSeconds() * 1000L) {
            return Tasks.forResult(false);
        }
        Map<String, String> fetched;
        try {
            fetched = fetch();
        } catch (IOException | JSONException e) {
            return Tasks.forException(e);
        }
        lastFetchTime = now;
        boolean changed = !fetched.equals(activeValues);
        activeValues = fetched;
        return Tasks.forResult(changed);
    }

    public boolean getBoolean(String key) {
        String value = activeValues.get(key);
        return value != null && TRUE.matcher(value).matches();
    }

    public long getLong(String key) {
        String value = activeValues.get(key);
        if (value == null) {
            return 0L;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public String getString(String key) {
        String value = activeValues.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> fetch() throws IOException, JSONException {
        InputStream in = FirebaseRemoteConfig.class.getResourceAsStream(CONFIG_RESOURCE);
        if (in == null) {
            throw new IOException(CONFIG_RESOURCE + " is not on the classpath");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream stream = in) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = stream.read(buffer)) != -1) {
                bytes.write(buffer, 0, read);
            }
        }
        JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        Map<String, String> values = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            values.put(key, json.getString(key));
        }
        return values;
    }
}
