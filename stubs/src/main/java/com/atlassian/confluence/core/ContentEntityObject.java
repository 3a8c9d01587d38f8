// Stand-in for Confluence's content entity: an id; the host keeps no drafts.
package com.atlassian.confluence.core;

public class ContentEntityObject {

    private final long id;

    public ContentEntityObject(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public boolean isDraft() {
        return false;
    }
}
