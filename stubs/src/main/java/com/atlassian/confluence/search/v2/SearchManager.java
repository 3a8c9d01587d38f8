// Stand-in for Confluence's search manager: filters the indexed documents by the query, sorted by modification date.
package com.atlassian.confluence.search.v2;

import com.atlassian.confluence.search.ConfluenceIndexer;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class SearchManager {

    private final ConfluenceIndexer indexer;

    public SearchManager(ConfluenceIndexer indexer) {
        this.indexer = indexer;
    }

    public SearchResults search(ContentSearch search) throws InvalidSearchException {
        Comparator<SearchResult> byModified = Comparator.comparing(SearchResult::getLastModificationDate);
        // Any sort orders by modification date here; Confluence uses the search's own sort.
        List<SearchResult> results = indexer.getDocuments().stream()
                .filter(search.getQuery()::matches)
                .sorted(search.getSort().getOrder() == SearchSort.Order.DESCENDING ? byModified.reversed() : byModified)
                .collect(Collectors.toList());
        return new SearchResults(results);
    }
}
