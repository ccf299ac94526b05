// Stand-in for Jira's SearchService (Jira is not served by Maven Central): parses the JQL that the plugin
// writes (clauses on project, issueKey and cf[N], joined by and/or) and runs it over the host's issues.
package com.atlassian.jira.bc.issue.search;

import com.atlassian.jira.issue.CustomFieldManager;
import com.atlassian.jira.issue.Issue;
import com.atlassian.jira.issue.search.SearchException;
import com.atlassian.jira.issue.search.SearchResults;
import com.atlassian.jira.user.ApplicationUser;
import com.atlassian.jira.web.bean.PagerFilter;
import com.atlassian.query.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class SearchService {
    // field, then = 'quoted' (with \' and \\ escapes) or = bare value, or "is not null"; then and/or/end
    private static final Pattern CLAUSE = Pattern.compile("\\s*(project|issueKey|cf\\[(\\d+)])\\s*"
            + "(?:=\\s*(?:'((?:\\\\.|[^'\\\\])*)'|([\\w-]+))|is\\s+not\\s+null)\\s*(and\\s|or\\s|$)",
            Pattern.CASE_INSENSITIVE);

    private final List<Issue> issues;
    private final CustomFieldManager customFieldManager;

    public SearchService(List<Issue> issues, CustomFieldManager customFieldManager) {
        this.issues = issues;
        this.customFieldManager = customFieldManager;
    }

    public static class ParseResult {
        private final Query query;

        ParseResult(Query query) {
            this.query = query;
        }

        // null when the JQL could not be parsed
        public Query getQuery() {
            return query;
        }
    }

    public ParseResult parseQuery(ApplicationUser user, String jql) {
        List<List<String[]>> anyOf = new ArrayList<>();
        List<String[]> allOf = new ArrayList<>();
        anyOf.add(allOf);
        Matcher m = CLAUSE.matcher(jql);
        for (int at = 0; at < jql.length(); at = m.end()) {
            if (!m.region(at, jql.length()).lookingAt()) {
                return new ParseResult(null);
            }
            String field = m.group(2) != null ? "customfield_" + m.group(2) : m.group(1).toLowerCase();
            String value = m.group(3) != null ? m.group(3).replaceAll("\\\\(.)", "$1") : m.group(4);
            allOf.add(new String[] {field, value});
            if (m.group(5).toLowerCase().startsWith("or")) {
                anyOf.add(allOf = new ArrayList<>());
            }
        }
        return new ParseResult(new Query(anyOf));
    }

    /**
     * The user is ignored in this stub, so any issue in the list can be returned, unlike Jira,
     * which returns only issues the user may browse.
     */
    public SearchResults<Issue> search(ApplicationUser user, Query query, PagerFilter filter) throws SearchException {
        if (query == null) {
            throw new SearchException("the query is not valid JQL");
        }
        List<Issue> hits = issues.stream()
                .filter(i -> query.getAnyOf().stream().anyMatch(all -> all.stream().allMatch(c -> matches(i, c))))
                .collect(Collectors.toList());
        int from = Math.min(filter.getStart(), hits.size());
        return new SearchResults<>(hits.subList(from, from + Math.min(filter.getMax(), hits.size() - from)));
    }

    private boolean matches(Issue issue, String[] clause) {
        Object actual;
        if (clause[0].equals("project")) {
            actual = issue.getProjectKey();
        } else if (clause[0].equals("issuekey")) {
            actual = issue.getKey();
        } else {
            actual = issue.getCustomFieldValue(customFieldManager.getCustomFieldObject(clause[0]));
        }
        return clause[1] == null ? actual != null : actual != null && clause[1].equalsIgnoreCase(actual.toString());
    }
}
