// Stand-in for Jira's IssueViewUtil (Jira is not served by Maven Central): a type the plugin only hands on.
package com.atlassian.jira.issue.views.util;

public interface IssueViewUtil {
}
