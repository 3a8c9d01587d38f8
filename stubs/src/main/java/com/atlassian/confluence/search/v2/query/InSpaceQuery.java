// Stand-in for Confluence's query by space.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.v2.SearchResult;

public class InSpaceQuery extends TermQuery {

    public InSpaceQuery(String spaceKey) {
        super(SearchResult.SPACE_KEY, spaceKey);
    }
}
