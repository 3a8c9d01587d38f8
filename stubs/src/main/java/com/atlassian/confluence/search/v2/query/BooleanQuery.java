// Stand-in for Confluence's boolean query: all of its must queries and, where it has any, one of its should queries.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class BooleanQuery implements SearchQuery {

    private final Collection<SearchQuery> must;

    private final Collection<SearchQuery> should;

    /**
     * No mustNot clauses here; Confluence's BooleanQuery also takes queries that must not match.
     */
    public BooleanQuery(Collection<SearchQuery> must, Collection<SearchQuery> should) {
        this.must = must;
        this.should = should;
    }

    public static SearchQuery composeAndQuery(Collection<SearchQuery> queries) {
        return new BooleanQuery(queries, Collections.emptySet());
    }

    public static SearchQuery orQuery(SearchQuery... queries) {
        return new BooleanQuery(Collections.emptySet(), Arrays.asList(queries));
    }

    @Override
    public boolean matches(SearchResult document) {
        return must.stream().allMatch(q -> q.matches(document))
                && (should.isEmpty() || should.stream().anyMatch(q -> q.matches(document)));
    }
}
