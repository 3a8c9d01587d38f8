// Stand-in for Confluence's conversion context of a page.
package com.atlassian.confluence.content.render.xhtml;

import com.atlassian.confluence.renderer.PageContext;

public class DefaultConversionContext implements ConversionContext {

    /**
     * The page context is dropped here; Confluence's keeps it.
     */
    public DefaultConversionContext(PageContext pageContext) {
    }
}
