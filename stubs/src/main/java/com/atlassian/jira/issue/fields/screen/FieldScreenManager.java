// Stand-in for Jira's FieldScreenManager (Jira is not served by Maven Central): it has the default screen only.
package com.atlassian.jira.issue.fields.screen;

import standin.Store;

public class FieldScreenManager {
    private final FieldScreen defaultScreen;

    public FieldScreenManager(Store store) {
        defaultScreen = new FieldScreen(new FieldScreenTab(store, "screen." + FieldScreen.DEFAULT_SCREEN_ID + ".tab.0"));
    }

    public FieldScreen getFieldScreen(Long id) {
        return FieldScreen.DEFAULT_SCREEN_ID.equals(id) ? defaultScreen : null;
    }
}
