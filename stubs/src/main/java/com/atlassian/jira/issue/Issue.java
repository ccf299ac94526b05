// Stand-in for Jira's Issue (Jira is not served by Maven Central): one issue of the host's issues file,
// read by Gson; custom field values are kept by field name.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.status.Status;
import com.atlassian.jira.issue.status.category.StatusCategory;
import com.atlassian.jira.user.ApplicationUser;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Map;

public class Issue {
    private String key;
    private String project;
    private String summary;
    private String description;
    private String status;
    private String statusCategory;
    private String created;
    private String assignee;
    private String reporter;
    private Map<String, Object> fields = Collections.emptyMap();

    public String getKey() {
        return key;
    }

    public String getProjectKey() {
        return project;
    }

    public String getSummary() {
        return summary;
    }

    public String getDescription() {
        return description;
    }

    public Status getStatus() {
        return new Status(status, new StatusCategory(statusCategory));
    }

    /**
     * A missing created value makes Timestamp.valueOf throw in this stub, while Jira's getCreated
     * returns the issue's stored timestamp.
     */
    public Timestamp getCreated() {
        return Timestamp.valueOf(created);
    }

    public ApplicationUser getAssignee() {
        return assignee == null ? null : new ApplicationUser(assignee);
    }

    public ApplicationUser getReporter() {
        return reporter == null ? null : new ApplicationUser(reporter);
    }

    public Object getCustomFieldValue(CustomField customField) {
        return customField == null ? null : fields.get(customField.getUntranslatedName());
    }
}
