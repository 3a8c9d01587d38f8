// Stand-in for Confluence's query by content type.
package com.atlassian.confluence.search.v2.query;

import com.atlassian.confluence.search.service.ContentTypeEnum;
import com.atlassian.confluence.search.v2.SearchResult;

public class ContentTypeQuery extends TermQuery {

    /**
     * One type only; Confluence also accepts several.
     */
    public ContentTypeQuery(ContentTypeEnum contentType) {
        super(SearchResult.TYPE, contentType.getRepresentation());
    }
}
