// Stand-in for Confluence's content search: a query and its sort.
package com.atlassian.confluence.search.v2;

public class ContentSearch {

    private final SearchQuery query;

    private final SearchSort sort;

    public ContentSearch(SearchQuery query, SearchSort sort) {
        this.query = query;
        this.sort = sort;
    }

    public SearchQuery getQuery() {
        return query;
    }

    public SearchSort getSort() {
        return sort;
    }
}
