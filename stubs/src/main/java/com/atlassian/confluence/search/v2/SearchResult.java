// Stand-in for Confluence's search result: one indexed document.
package com.atlassian.confluence.search.v2;

import bucket.core.persistence.hibernate.HibernateHandle;

import java.util.Date;
import java.util.Map;

/**
 * A class over a fixed field map here; in Confluence, SearchResult is an interface.
 */
public class SearchResult {

    public static final String TYPE = "type";

    public static final String SPACE_KEY = "spacekey";

    public static final String TITLE = "title";

    public static final String URL_PATH = "urlPath";

    private final HibernateHandle handle;

    private final Date lastModificationDate;

    private final Map<String, String> fields;

    public SearchResult(HibernateHandle handle, Date lastModificationDate, Map<String, String> fields) {
        this.handle = handle;
        this.lastModificationDate = lastModificationDate;
        this.fields = fields;
    }

    public Object getHandle() {
        return handle;
    }

    public String getField(String name) {
        return fields.get(name);
    }

    public String getDisplayTitle() {
        return fields.get(TITLE);
    }

    public String getUrlPath() {
        return fields.get(URL_PATH);
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }
}
