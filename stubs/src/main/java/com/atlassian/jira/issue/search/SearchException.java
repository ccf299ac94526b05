// Stand-in for Jira's SearchException (Jira is not served by Maven Central).
package com.atlassian.jira.issue.search;

public class SearchException extends Exception {
    public SearchException(String message) {
        super(message);
    }
}
