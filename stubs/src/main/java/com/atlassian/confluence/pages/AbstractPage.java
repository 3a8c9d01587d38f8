// Stand-in for Confluence's page: its space, title, body, modification date and the extra fields the host indexes.
package com.atlassian.confluence.pages;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.renderer.PageContext;

import java.util.Date;
import java.util.Map;

public abstract class AbstractPage extends ContentEntityObject {

    private final String spaceKey;

    private final String title;

    private final String body;

    private final Date lastModificationDate;

    private final Map<String, String> indexFields;

    protected AbstractPage(long id, String spaceKey, String title, String body, Date lastModificationDate,
                           Map<String, String> indexFields) {
        super(id);
        this.spaceKey = spaceKey;
        this.title = title;
        this.body = body;
        this.lastModificationDate = lastModificationDate;
        this.indexFields = indexFields;
    }

    public String getSpaceKey() {
        return spaceKey;
    }

    public String getTitle() {
        return title;
    }

    public String getBodyAsString() {
        return body;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public Map<String, String> getIndexFields() {
        return indexFields;
    }

    /**
     * This stub returns an empty context, unlike Confluence, whose page context is built from the
     * page itself.
     */
    public PageContext toPageContext() {
        return new PageContext();
    }
}
