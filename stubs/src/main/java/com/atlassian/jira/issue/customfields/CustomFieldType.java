// Stand-in for Jira's CustomFieldType (Jira is not served by Maven Central): a type the plugin only hands on.
package com.atlassian.jira.issue.customfields;

public interface CustomFieldType {
}
