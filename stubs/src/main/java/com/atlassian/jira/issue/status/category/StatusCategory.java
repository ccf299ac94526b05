// Stand-in for Jira's StatusCategory (Jira is not served by Maven Central).
package com.atlassian.jira.issue.status.category;

public class StatusCategory {
    private final String name;

    public StatusCategory(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
