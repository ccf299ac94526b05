// Stand-in for Jira's JSONException (Jira is not served by Maven Central).
package com.atlassian.jira.util.json;

public class JSONException extends Exception {
    public JSONException(String message) {
        super(message);
    }
}
