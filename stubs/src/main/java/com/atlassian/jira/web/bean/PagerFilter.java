// Stand-in for Jira's PagerFilter (Jira is not served by Maven Central): which page of a search to return.
package com.atlassian.jira.web.bean;

public class PagerFilter {
    private final int start;
    private final int max;

    private PagerFilter(int start, int max) {
        this.start = start;
        this.max = max;
    }

    public static PagerFilter getUnlimitedFilter() {
        return new PagerFilter(0, Integer.MAX_VALUE);
    }

    // The page holding startAt: it starts at startAt rounded down to a multiple of maxResults.
    public static PagerFilter newPageAlignedFilter(int startAt, int maxResults) {
        return new PagerFilter(startAt - startAt % maxResults, maxResults);
    }

    public int getStart() {
        return start;
    }

    public int getMax() {
        return max;
    }
}
