// Stand-in for Confluence's content entity manager: serves the host's pages.
package com.atlassian.confluence.core;

import com.atlassian.confluence.pages.PageManager;

public class ContentEntityManager {

    private final PageManager pageManager;

    public ContentEntityManager(PageManager pageManager) {
        this.pageManager = pageManager;
    }

    /**
     * Only pages are found here, unlike Confluence, which returns any content by id.
     */
    public ContentEntityObject getById(long id) {
        return pageManager.getPage(id);
    }
}
