// Stand-in for Jira's IssueType (Jira is not served by Maven Central): a type the plugin only hands on.
package com.atlassian.jira.issue.issuetype;

public interface IssueType {
}
