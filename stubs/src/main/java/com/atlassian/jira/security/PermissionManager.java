// Stand-in for Jira's PermissionManager (Jira is not served by Maven Central): a type the plugin only hands on.
package com.atlassian.jira.security;

public interface PermissionManager {
}
