// Stand-in for Jira's GlobalIssueContext (Jira is not served by Maven Central): the context of all projects.
package com.atlassian.jira.issue.context;

public class GlobalIssueContext implements JiraContextNode {
    private static final GlobalIssueContext INSTANCE = new GlobalIssueContext();

    public static GlobalIssueContext getInstance() {
        return INSTANCE;
    }
}
