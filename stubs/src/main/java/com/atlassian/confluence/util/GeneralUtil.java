// Stand-in for Confluence's general utilities.
package com.atlassian.confluence.util;

import com.atlassian.confluence.core.ConfluenceActionSupport;

public class GeneralUtil {

    public static ConfluenceActionSupport newWiredConfluenceActionSupport() {
        // Not autowired here, unlike in Confluence.
        return new ConfluenceActionSupport();
    }
}
