// Stand-in for Jira's JiraWebActionSupport (Jira is not served by Maven Central): execute() answers the
// name of the view to render.
package com.atlassian.jira.web.action;

public class JiraWebActionSupport {
    protected String doExecute() throws Exception {
        return "success";
    }

    public String execute() throws Exception {
        return doExecute();
    }
}
