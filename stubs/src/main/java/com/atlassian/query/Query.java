// Stand-in for Jira's Query (Jira is not served by Maven Central): a parsed JQL query. It matches an
// issue when all the clauses of any one of its groups do; a clause is {field, value}, and a null value
// stands for "is not null".
package com.atlassian.query;

import java.util.List;

public class Query {
    private final List<List<String[]>> anyOf;

    public Query(List<List<String[]>> anyOf) {
        this.anyOf = anyOf;
    }

    public List<List<String[]>> getAnyOf() {
        return anyOf;
    }
}
