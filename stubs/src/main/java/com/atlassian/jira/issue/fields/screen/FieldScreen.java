// Stand-in for Jira's FieldScreen (Jira is not served by Maven Central): a screen with one tab.
package com.atlassian.jira.issue.fields.screen;

public class FieldScreen {
    public static final Long DEFAULT_SCREEN_ID = 1L;

    private final FieldScreenTab tab;

    public FieldScreen(FieldScreenTab tab) {
        this.tab = tab;
    }

    public boolean containsField(String fieldId) {
        return tab.getFieldIds().contains(fieldId);
    }

    public FieldScreenTab getTab(int index) {
        if (index != 0) {
            throw new IndexOutOfBoundsException("no tab " + index);
        }
        return tab;
    }
}
