// Stand-in for Jira's GlobalPermissionKey (Jira is not served by Maven Central): the global permission the
// plugin asks for.
package com.atlassian.jira.permission;

public final class GlobalPermissionKey {
    public static final GlobalPermissionKey ADMINISTER = new GlobalPermissionKey();

    private GlobalPermissionKey() {
    }
}
