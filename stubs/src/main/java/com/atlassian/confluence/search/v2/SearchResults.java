// Stand-in for Confluence's search results.
package com.atlassian.confluence.search.v2;

import java.util.Iterator;
import java.util.List;

/**
 * Only iteration here; Confluence's results also report counts.
 */
public class SearchResults implements Iterable<SearchResult> {

    private final List<SearchResult> results;

    public SearchResults(List<SearchResult> results) {
        this.results = results;
    }

    @Override
    public Iterator<SearchResult> iterator() {
        return results.iterator();
    }
}
