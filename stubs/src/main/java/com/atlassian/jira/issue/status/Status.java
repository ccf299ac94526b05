// Stand-in for Jira's Status (Jira is not served by Maven Central).
package com.atlassian.jira.issue.status;

import com.atlassian.jira.issue.status.category.StatusCategory;

public class Status {
    private final String name;
    private final StatusCategory statusCategory;

    public Status(String name, StatusCategory statusCategory) {
        this.name = name;
        this.statusCategory = statusCategory;
    }

    public String getName() {
        return name;
    }

    public StatusCategory getStatusCategory() {
        return statusCategory;
    }
}
