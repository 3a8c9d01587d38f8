// Stand-in for Confluence's search query: whether an indexed document matches it.
package com.atlassian.confluence.search.v2;

public interface SearchQuery {

    boolean matches(SearchResult document);
}
