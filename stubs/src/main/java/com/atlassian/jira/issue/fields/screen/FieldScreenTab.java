// Stand-in for Jira's FieldScreenTab (Jira is not served by Maven Central): the field ids on a tab, kept
// in the host's store.
package com.atlassian.jira.issue.fields.screen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Store;

public class FieldScreenTab {
    private final Store store;
    private final String key;

    public FieldScreenTab(Store store, String key) {
        this.store = store;
        this.key = key;
    }

    public List<String> getFieldIds() {
        String ids = store.get(key);
        return ids == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ids.split(",")));
    }

    public synchronized void addFieldScreenLayoutItem(String fieldId) {
        List<String> ids = getFieldIds();
        ids.add(fieldId);
        store.set(key, String.join(",", ids));
    }
}
