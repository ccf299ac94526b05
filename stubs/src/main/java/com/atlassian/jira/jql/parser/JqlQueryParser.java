// Stand-in for Jira's JqlQueryParser (Jira is not served by Maven Central): a type the plugin only hands on.
package com.atlassian.jira.jql.parser;

public interface JqlQueryParser {
}
