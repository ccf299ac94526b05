// Stand-in for Jira's CustomFieldManager (Jira is not served by Maven Central): custom fields kept in the
// host's store by id (customfield_10000, ...), all of them global.
package com.atlassian.jira.issue;

import com.atlassian.jira.issue.context.JiraContextNode;
import com.atlassian.jira.issue.customfields.CustomFieldSearcher;
import com.atlassian.jira.issue.customfields.CustomFieldType;
import com.atlassian.jira.issue.fields.CustomField;
import com.atlassian.jira.issue.issuetype.IssueType;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import standin.Store;

public class CustomFieldManager {
    private static final String PREFIX = "field.";

    private final Store store;

    public CustomFieldManager(Store store) {
        this.store = store;
    }

    public CustomField getCustomFieldObject(String id) {
        String name = store.get(PREFIX + id);
        return name == null ? null : new CustomField(id, name);
    }

    public List<CustomField> getCustomFieldObjects(Issue issue) {
        return store.keys(PREFIX).stream().map(k -> getCustomFieldObject(k.substring(PREFIX.length()))).collect(Collectors.toList());
    }

    public Collection<CustomField> getCustomFieldObjectsByName(String name) {
        return getCustomFieldObjects(null).stream().filter(f -> f.getUntranslatedName().equals(name)).collect(Collectors.toList());
    }

    public CustomFieldType getCustomFieldType(String key) {
        return new CustomFieldType() { };
    }

    public CustomFieldSearcher getCustomFieldSearcher(String key) {
        return new CustomFieldSearcher() { };
    }

    /**
     * Only the name is kept in this stub; description, type, searcher, contexts and issue types
     * are ignored, unlike Jira, which applies them to the new field.
     */
    public synchronized CustomField createCustomField(String name, String description, CustomFieldType type,
            CustomFieldSearcher searcher, List<JiraContextNode> contexts, List<IssueType> issueTypes) {
        String id = "customfield_" + (10000 + store.keys(PREFIX).size());
        store.set(PREFIX + id, name);
        return new CustomField(id, name);
    }
}
