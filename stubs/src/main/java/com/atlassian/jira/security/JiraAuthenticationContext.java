// Stand-in for Jira's JiraAuthenticationContext (Jira is not served by Maven Central): the host's one user.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

public class JiraAuthenticationContext {
    private final ApplicationUser user;

    public JiraAuthenticationContext(ApplicationUser user) {
        this.user = user;
    }

    public ApplicationUser getLoggedInUser() {
        return user;
    }
}
