// Stand-in for Confluence's page.
package com.atlassian.confluence.pages;

import java.util.Date;
import java.util.Map;

public class Page extends AbstractPage {

    public Page(long id, String spaceKey, String title, String body, Date lastModificationDate,
                Map<String, String> indexFields) {
        super(id, spaceKey, title, body, lastModificationDate, indexFields);
    }
}
