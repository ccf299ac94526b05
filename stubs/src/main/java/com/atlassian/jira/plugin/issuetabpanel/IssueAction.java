// Stand-in for Jira's IssueAction (Jira is not served by Maven Central): one entry of an issue tab.
package com.atlassian.jira.plugin.issuetabpanel;

import java.util.Date;

public interface IssueAction {
    String getHtml();

    Date getTimePerformed();

    boolean isDisplayActionAllTab();
}
