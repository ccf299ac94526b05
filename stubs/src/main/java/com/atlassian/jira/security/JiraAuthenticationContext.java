// Stand-in for Jira's JiraAuthenticationContext (Jira is not served by Maven Central): the user the host
// signed in for the request it is serving.
package com.atlassian.jira.security;

import com.atlassian.jira.user.ApplicationUser;

public class JiraAuthenticationContext {
    private ApplicationUser user;

    public JiraAuthenticationContext(ApplicationUser user) {
        this.user = user;
    }

    public ApplicationUser getLoggedInUser() {
        return user;
    }

    public void setLoggedInUser(ApplicationUser user) {
        this.user = user;
    }
}
