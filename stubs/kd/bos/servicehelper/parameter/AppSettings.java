// Stand-ins' settings reader (no platform counterpart): the values of
// src/main/resources/cadm-settings.properties, keyed "<appKey>.<paramKey>". It serves the
// parameter, app, URL and root-org stand-ins; a host may change a value with set().
package kd.bos.servicehelper.parameter;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public final class AppSettings {
    private static final Properties VALUES = load();

    private AppSettings() {
    }

    private static Properties load() {
        Properties values = new Properties();
        try (InputStream in = AppSettings.class.getResourceAsStream("/cadm-settings.properties")) {
            if (in != null) {
                values.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    /** The raw text of a key, or null. */
    public static synchronized String getString(String key) {
        return VALUES.getProperty(key);
    }

    /** The value typed as callers cast it: "true"/"false" give a Boolean, other text a String. */
    public static Object get(String key) {
        String value = getString(key);
        if ("true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value)) {
            return Boolean.valueOf(value);
        }
        return value;
    }

    /** The value of "<appKey>.<paramKey>". */
    public static Object get(String appKey, String paramKey) {
        return get(appKey + "." + paramKey);
    }

    /** True when any key starts with "<appKey>.". */
    public static synchronized boolean hasApp(String appKey) {
        for (String key : VALUES.stringPropertyNames()) {
            if (key.startsWith(appKey + ".")) {
                return true;
            }
        }
        return false;
    }

    /** Changes a value for the rest of the run (null removes it). */
    public static synchronized void set(String key, String value) {
        if (value == null) {
            VALUES.remove(key);
        } else {
            VALUES.setProperty(key, value);
        }
    }
}
