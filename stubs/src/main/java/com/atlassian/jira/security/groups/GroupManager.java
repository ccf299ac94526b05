// Stand-in for Jira's GroupManager (Jira is not served by Maven Central): a type the plugin only hands on.
package com.atlassian.jira.security.groups;

public interface GroupManager {
}
