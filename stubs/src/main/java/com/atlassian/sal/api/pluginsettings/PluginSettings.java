// Stand-in for the host's SAL API: a key-value settings store, kept in memory.
package com.atlassian.sal.api.pluginsettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PluginSettings {

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    public Object get(String key) {
        return values.get(key);
    }

    /** Stores the value under the key; a null value removes the key. Returns the previous value. */
    public Object put(String key, Object value) {
        // Keeps any value type, where SAL rejects types other than String, List, Map and
        // Properties.
        return value == null ? values.remove(key) : values.put(key, value);
    }

    public Object remove(String key) {
        return values.remove(key);
    }
}
