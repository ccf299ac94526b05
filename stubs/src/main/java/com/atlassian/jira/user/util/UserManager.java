// Stand-in for Jira's UserManager (Jira is not served by Maven Central): a type the plugin only hands on.
package com.atlassian.jira.user.util;

public interface UserManager {
}
