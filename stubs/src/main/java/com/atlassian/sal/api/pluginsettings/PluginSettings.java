// Stand-in for SAL's PluginSettings (not served by Maven Central): string settings under one key's prefix.
package com.atlassian.sal.api.pluginsettings;

import standin.Store;

public class PluginSettings {
    private final Store store;
    private final String prefix;

    PluginSettings(Store store, String prefix) {
        this.store = store;
        this.prefix = prefix;
    }

    public Object get(String key) {
        return store.get(prefix + key);
    }

    // A null value removes the setting.
    public Object put(String key, Object value) {
        // Any value is kept as its toString text, unlike SAL, which rejects types other than
        // strings, lists, properties and maps.
        return store.set(prefix + key, value == null ? null : value.toString());
    }
}
