// Stand-in for Jira's GlobalPermissionManager (Jira is not served by Maven Central); the host decides who
// holds a global permission.
package com.atlassian.jira.security;

import com.atlassian.jira.permission.GlobalPermissionKey;
import com.atlassian.jira.user.ApplicationUser;

public interface GlobalPermissionManager {
    boolean hasPermission(GlobalPermissionKey permission, ApplicationUser user);
}
