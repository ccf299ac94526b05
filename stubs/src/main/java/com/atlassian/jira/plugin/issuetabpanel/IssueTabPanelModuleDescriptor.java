// Stand-in for Jira's IssueTabPanelModuleDescriptor (Jira is not served by Maven Central): the module's
// resources by name, each a Velocity template that it renders.
package com.atlassian.jira.plugin.issuetabpanel;

import java.util.Map;

import standin.Host;

public class IssueTabPanelModuleDescriptor {
    private final Map<String, String> templates;

    public IssueTabPanelModuleDescriptor(Map<String, String> templates) {
        this.templates = templates;
    }

    public String getHtml(String resourceName, Map<String, Object> params) {
        return Host.render(templates.get(resourceName), params);
    }
}
