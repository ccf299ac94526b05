// Stand-in for Jira's JiraContextNode (Jira is not served by Maven Central): a type the plugin only hands on.
package com.atlassian.jira.issue.context;

public interface JiraContextNode {
}
