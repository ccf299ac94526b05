// Stand-in for SAL's PluginSettingsFactory (not served by Maven Central): settings kept in the host's store.
package com.atlassian.sal.api.pluginsettings;

import standin.Store;

public class PluginSettingsFactory {
    private final Store store;

    public PluginSettingsFactory(Store store) {
        this.store = store;
    }

    public PluginSettings createSettingsForKey(String key) {
        return new PluginSettings(store, "settings." + key + ".");
    }
}
