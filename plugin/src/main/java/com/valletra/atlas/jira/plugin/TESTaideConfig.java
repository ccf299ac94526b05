/*
 * Jira web action for the configuration page. Every execution returns the "view" result.
 */
package com.valletra.atlas.jira.plugin;

import com.atlassian.jira.web.action.JiraWebActionSupport;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;

@Scanned
public class TESTaideConfig extends JiraWebActionSupport {
    private static final long serialVersionUID = -2071470518676551740L;

    protected String doExecute() throws Exception {
        return "view";
    }


}
