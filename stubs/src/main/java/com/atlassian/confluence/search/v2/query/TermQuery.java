// Stand-in for Confluence's term query: a field that holds exactly the term.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchQuery;
import com.atlassian.confluence.search.v2.SearchResult;

public class TermQuery implements SearchQuery {

    private final String fieldName;

    private final String term;

    public TermQuery(String fieldName, String term) {
        this.fieldName = fieldName;
        this.term = term;
    }

    @Override
    public boolean matches(SearchResult document) {
        return term.equals(document.getField(fieldName));
    }
}
