// Stand-in for Confluence's page manager: the host's pages, kept in memory.
package com.atlassian.confluence.pages;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

public class PageManager {

    private final Map<Long, Page> pages = new ConcurrentSkipListMap<>();

    public void addPage(Page page) {
        pages.put(page.getId(), page);
    }

    public Collection<Page> getPages() {
        return pages.values();
    }

    public Page getPage(long id) {
        return pages.get(id);
    }
}
